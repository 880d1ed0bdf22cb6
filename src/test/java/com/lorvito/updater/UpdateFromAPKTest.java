/*
 * Runs the whole APK update path against a local HTTP server. The dialog's APK button starts
 * DownloadFileThread, the downloaded file is handed to the package installer, and installer status
 * intents lead to the confirm screen and then to PermissionActivity. setUp starts the server on a
 * free port and registers a session callback that records each successfully finished install
 * session, which the tests count. updateFrom joins the download thread and drains the main looper,
 * so every result the thread posted has run before assertions.
 */
package com.lorvito.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.lib.downloadfile.DownloadFileThread;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpdateFromAPKTest {
    private static final byte[] APK = "PK\3\4 new version".getBytes();

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Integer> finished_sessions = new ArrayList<>();
    private final AtomicInteger flaky_requests = new AtomicInteger();
    private HttpServer server;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Calls the other test class's cache reset so FileProvider sees this test's files folder.
        new UpdateDialogTest().clearFileProviderCache();
        // Port 0 lets the system pick a free port, read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean ok = path.equals("/files/app.apk")
                    || (path.equals("/files/flaky.apk") && flaky_requests.incrementAndGet() > 1);
            // Length -1 sends no body, so failures carry none, while app.apk and a recovered
            // flaky.apk announce APK.length so progress can be computed.
            exchange.sendResponseHeaders(ok ? 200 : path.equals("/files/flaky.apk") ? 500 : 404, ok ? APK.length : -1);
            if (ok)
                exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        // Not created here; download makes the folder with mkdirs.
        folder = new File(app.getFilesDir(), "update");

        app.getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback() {
            public void onCreated(int sessionId) {}
            public void onBadgingChanged(int sessionId) {}
            public void onActiveChanged(int sessionId, boolean active) {}
            public void onProgressChanged(int sessionId, float progress) {}
            // Only successful sessions are recorded, so a committed install shows up as one entry.
            public void onFinished(int sessionId, boolean success) {
                if (success)
                    finished_sessions.add(sessionId);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // Clicks "update from APK" in the dialog and waits for the download thread to hand over its result
    private UpdateDialog updateFrom(String file) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + file;
        UpdateDialog activity = Robolectric.buildActivity(UpdateDialog.class,
                UpdateDialogTest.intent(2, url, folder.getPath())).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_from_apk).performClick();
        // The thread posts its results to the main looper instead of returning them, so it is
        // joined first, for at most 10 seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DownloadFileThread)
                thread.join(10000);
        }
        // Robolectric keeps posted runnables queued until idle, which runs the progress updates,
        // the dismissal and the delegate call.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void downloadsInstallsAndLaunchesNewVersion() throws Exception {
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // A dynamic shortcut with id update_shortcut and label old lets the test see that the
        // update relabels it.
        shortcuts.addDynamicShortcuts(Collections.singletonList(new ShortcutInfo.Builder(app, "update_shortcut")
                .setShortLabel("old").setIntent(new Intent(Intent.ACTION_MAIN)).build()));

        UpdateDialog activity = updateFrom("app.apk");

        // The latest dialog is the thread's progress dialog, which must carry the caption and be
        // dismissed by now.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.progress_caption), shadowOf(progress).getTitle().toString());
        assertFalse(progress.isShowing());

        assertEquals("Обновление", shortcuts.getDynamicShortcuts().get(0).getShortLabel().toString());
        assertArrayEquals(APK, Files.readAllBytes(new File(folder, "app.apk").toPath()));
        assertEquals(1, finished_sessions.size());
        // Nothing is started yet; the installer reports back later through the session's status
        // receiver.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The installer fills the status into the session's status receiver, as the system does
        PackageInstaller.Session session = app.getPackageManager().getPackageInstaller().openSession(finished_sessions.get(0));
        // The receiver registered at commit is read from the session's shadow by reflection.
        IntentSender status_receiver = ReflectionHelpers.getField(Shadow.extract(session), "statusReceiver");
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // STATUS_PENDING_USER_ACTION must make the app start the confirmation intent carried in
        // EXTRA_INTENT.
        status_receiver.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(confirm.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // STATUS_SUCCESS must lead to a launch of PermissionActivity.
        status_receiver.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.app.rtt.permissions.PermissionActivity", launched.getComponent().getClassName());
    }

    @Test
    public void secondAttemptCompletesDownload() throws Exception {
        updateFrom("flaky.apk");
        // Two requests: the first got a 500, the second delivered the file, which was then
        // installed once.
        assertEquals(2, flaky_requests.get());
        assertArrayEquals(APK, Files.readAllBytes(new File(folder, "flaky.apk").toPath()));
        assertEquals(1, finished_sessions.size());
    }

    @Test
    public void failedDownloadInstallsNothing() throws Exception {
        UpdateDialog activity = updateFrom("missing.apk");
        // The 404 makes download return before the output file is opened, so nothing is saved, no
        // session exists and no activity starts.
        assertFalse(new File(folder, "missing.apk").exists());
        assertEquals(0, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
