/*
 * Downloads an APK on a background DownloadFileThread and installs it through a PackageInstaller
 * session. downloadApk registers this object as the thread's delegate. download_process_finish
 * then rebuilds the local path from the first DownloadParam and, on state 1, streams the file into
 * a session. The session commits with a broadcast PendingIntent whose result reaches
 * InstallStatusReceiver, which starts the user confirmation or relaunches the app. context is used
 * on every path, while activity, authority and apk_url are used only by the download and install
 * path.
 */
package com.lorvito.updater;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.lib.downloadfile.DownloadFileThread;
import com.lib.downloadfile.DownloadParam;
import com.lib.downloadfile.DownloadTaskComplete;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class UpdateFromAPK implements DownloadTaskComplete {
    private final Context context;
    private Activity activity;
    private final String authority;
    private String Tag = "UpdateFromAPK";
    /**
     * download_process_finish reads only element 0 of this list. It describes the file actually
     * downloaded only when the caller passes the same list to downloadApk, as UpdateDialog does.
     */
    private ArrayList<DownloadParam> apk_url;

    public UpdateFromAPK(Context ctx, String auth, ArrayList<DownloadParam> apk_url, Activity activity) {
        this.context = ctx;
        this.authority = auth;
        this.apk_url = apk_url;
        this.activity = activity;
    }

    /**
     * Starts the download asynchronously and returns at once. The result arrives later through
     * download_process_finish.
     */
    public void downloadApk(ArrayList<DownloadParam> apk_url) {
        DownloadFileThread dft = new DownloadFileThread(
                context,
                apk_url,
                context.getString(R.string.progress_caption),
                activity,
                true,
                2);
        dft.delegate = this;
        dft.start();
    }

    /**
     * Expects the full path of a finished download. It copies the file into a new full-install
     * session and commits it, leaving the outcome to InstallStatusReceiver.
     */
    private void installApk(String filepath) {
        File apkFile = new File(filepath);
        FileProvider.getUriForFile(context, authority, apkFile);
        PackageInstaller pi = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        try {
            int sessionId = pi.createSession(params);
            PackageInstaller.Session session = pi.openSession(sessionId);
            // The entry name only labels the stream within the session, and length -1 means the
            // size is unknown. Both streams close when this block ends, before fsync runs.
            try (OutputStream out = session.openWrite("package", 0, -1); InputStream in = new FileInputStream(apkFile)) {
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 only at end of file, so the loop copies every chunk, up to 1024
                // bytes at a time.
                while ((read = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // A failed copy abandons the session so no partial package stays staged.
                e.printStackTrace();
                session.abandon();
                return;
            }
            try {
                // fsync flushes the written bytes before commit. Using sessionId as the request
                // code gives each session its own PendingIntent.
                session.fsync(null);
                Intent intent = new Intent(context, InstallStatusReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_MUTABLE);
                IntentSender intentSender = pendingIntent.getIntentSender();
                // commit returns immediately, and the install status is delivered later to
                // InstallStatusReceiver.
                session.commit(intentSender);
                session.close();
            } catch (IOException e) {
                e.printStackTrace();
                session.abandon();
            }
        } catch (IOException e) {
            // Reached when the session cannot be created or opened, in which case nothing is
            // installed.
            e.printStackTrace();
        }
    }

    public void updateShortcut() {
        // Runs only from API 26. updateShortcuts changes an already published shortcut with the id
        // update_shortcut and does not add a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            ShortcutInfo shortcut = new ShortcutInfo
                    .Builder(context, "update_shortcut")
                    .setShortLabel("Обновление")
                    .setLongLabel("Обновление приложения")
                    .setIcon(Icon.createWithResource(context, android.R.drawable.ic_menu_upload))
                    .setIntent(new Intent(Intent.ACTION_MAIN))
                    .build();
            shortcutManager.updateShortcuts(Collections.singletonList(shortcut));
        }
    }

    public void launchNewVersion() {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, in
        // which case nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void download_process_finish(int state) {
        DownloadParam dp = apk_url.get(0);
        String filename = "";
        try {
            int last_index = dp.get_url().lastIndexOf("/");
            filename = dp.get_url().substring(last_index + 1);
        } catch (IndexOutOfBoundsException ooe) {
            Logger.e(Tag, "", ooe, true);
        } catch (NullPointerException npe) {
            Logger.e(Tag, "", npe, true);
        }

        if(state == 1) {
            installApk(dp.get_folder() + "/" + filename);
        }
    }

    // Gets the install session's status: asks the user to confirm the install, and starts the new version once it is in
    public static class InstallStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra counts as failure. Failure and every other status except the
            // two handled below are ignored.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // The system's confirmation screen is started from a receiver context, which
                // requires FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (status == PackageInstaller.STATUS_SUCCESS) {
                // launchNewVersion uses only context, so the other constructor arguments can be
                // null here.
                new UpdateFromAPK(context, null, null, null).launchNewVersion();
            }
        }
    }

}
