/*
 * Drives the UpdateDialog activity under Robolectric through intents built from its extras:
 * message text, button count, package name, APK URL and folder, colour theme and save_timestamp.
 * Each test starts the activity, takes the latest shown dialog and checks views, stored
 * preferences, notifications and started activities. The tests cover button visibility and theme
 * colours, missing extras, the language preference, the close and back paths, the Play Store link,
 * and the handling of a finished or failed APK download.
 */
package com.lorvito.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    private final Context app = RuntimeEnvironment.getApplication();

    // FileProvider keeps its roots per authority in a static cache, while each test gets a new files folder
    @Before
    public void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection must lift the access check before reading the static
        // map.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Package-visible and static so UpdateFromAPKTest builds its dialogs the same way.
     */
    static Intent intent(int btn_count, String apk_url, String app_folder) {
        return new Intent(RuntimeEnvironment.getApplication(), UpdateDialog.class)
                .putExtra("dlg_message", "Version 2 is out")
                .putExtra("btn_count", btn_count)
                .putExtra("package_name", "com.app.realtimetracker")
                .putExtra("apk_url", apk_url)
                .putExtra("app_folder", app_folder);
    }

    private UpdateDialog start(Intent intent) {
        // setup runs create, start and resume, so the dialog is already showing when this returns.
        return Robolectric.buildActivity(UpdateDialog.class, intent).setup().get();
    }

    private static int visibility(Dialog dlg, int id) {
        return dlg.findViewById(id).getVisibility();
    }

    @Test
    public void showsMessageButtonsAndTheme() {
        start(intent(3, "", "").putExtra("color_theme", Constants.THEME_WHITE));
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        TextView text = dlg.findViewById(R.id.dlg_text);
        assertEquals("Version 2 is out", text.getText().toString());
        assertEquals(View.VISIBLE, visibility(dlg, R.id.update_from_play));
        assertEquals(View.VISIBLE, visibility(dlg, R.id.update_from_apk));
        assertEquals(View.VISIBLE, visibility(dlg, R.id.close_dlg));
        // The theme colour is read from the background of the message text's parent view.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) ((View) text.getParent()).getBackground()).getColor());

        // Without color_theme the dialog uses the dark background 0xFF202020, and count 1 leaves
        // only the close button.
        start(intent(1, "", ""));
        dlg = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, visibility(dlg, R.id.update_from_play));
        assertEquals(View.INVISIBLE, visibility(dlg, R.id.update_from_apk));
        assertEquals(View.VISIBLE, visibility(dlg, R.id.close_dlg));
        TextView dark = dlg.findViewById(R.id.dlg_text);
        assertEquals(0xFF202020, ((ColorDrawable) ((View) dark.getParent()).getBackground()).getColor());
    }

    @Test
    public void opensWithoutExtras() {
        // Missing extras must not crash: the message is empty, the APK button is hidden and close
        // is shown.
        start(new Intent(app, UpdateDialog.class));
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals("", ((TextView) dlg.findViewById(R.id.dlg_text)).getText().toString());
        assertEquals(View.INVISIBLE, visibility(dlg, R.id.update_from_apk));
        assertEquals(View.VISIBLE, visibility(dlg, R.id.close_dlg));
    }

    private void setLanguage(String pref_language) {
        // commit writes synchronously, so the next setLocale call reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_language", pref_language).commit();
    }

    private String closeLabel() {
        // Count 1 shows only the close button, whose label reflects the current language.
        start(intent(1, "", ""));
        return ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.close_dlg)).getText().toString();
    }

    @Test
    public void languagePreferenceSetsLabels() {
        // 2 selects the second entry of the language table, ru, so the close label must come out
        // in Russian.
        setLanguage("2");
        assertEquals("Закрыть", ContextUtils.setLocale(app).getString(R.string.close_dlg));
        assertEquals("Закрыть", closeLabel());
    }

    @Test
    public void languageThatIsNotANumberIsIgnored() {
        // ru is not a number, so setLocale returns the same context object and the label keeps the
        // default English text.
        setLanguage("ru");
        assertSame(app, ContextUtils.setLocale(app));
        assertEquals("Close", closeLabel());
    }

    @Test
    public void closeSavesTimestampCancelsNotificationAndFinishes() throws Exception {
        long loaded = Constants.NEXT_UPDATE_TIME; // the process has run for a while before the dialog closes
        Thread.sleep(5);
        // Taken before the click, so a timestamp set to close time plus one day is at least closed
        // + 86400000 ms.
        long closed = System.currentTimeMillis();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An update notification is posted first so the test can see that closing cancels it.
        nm.notify(Constants.NOTIFICATION_FOR_UPDATE, new Notification());
        UpdateDialog activity = start(intent(1, "", "").putExtra("save_timestamp", true));
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.close_dlg).performClick();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong(Constants.UPDATE_TIMESTAMP, 0)
                >= closed + 24 * 60 * 60 * 1000);
        assertEquals(0, shadowOf(nm).size());
        assertFalse(dlg.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyDismissesAndCloseWithoutSaveTimestampStoresNothing() {
        // onKeyDown is called directly with a back event; the dialog must be dismissed afterwards.
        start(intent(1, "", "")).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clicking close on the dismissed dialog still runs its listener; without save_timestamp
        // no UPDATE_TIMESTAMP key is written.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_dlg).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(Constants.UPDATE_TIMESTAMP));
    }

    @Test
    public void updateFromPlayOpensMarket() {
        UpdateDialog activity = start(intent(3, "", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.update_from_play).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The Play button opens the market details URI built from the package_name extra.
        assertEquals("market://details?id=com.app.realtimetracker", started.getDataString());
    }

    @Test
    public void finishedDownloadOpensInstallerAndFailedOneIsDeleted() throws Exception {
        File folder = new File(app.getFilesDir(), "apk");
        folder.mkdirs();
        File apk = new File(folder, "app.apk");
        // An empty file is placed where the download would save app.apk, the last segment of the
        // URL.
        apk.createNewFile();
        UpdateDialog activity = start(intent(2, "http://127.0.0.1/files/app.apk", folder.getPath()));

        // State 1 must open the system installer on a FileProvider content URI and keep the file.
        activity.download_process_finish(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started.getAction());
        assertEquals("content://com.app.realtimetracker.fileprovider/files/apk/app.apk", started.getDataString());
        assertTrue(apk.exists());

        // State 2 deletes the file named by the URL's last segment in app_folder.
        activity.download_process_finish(2);
        assertFalse(apk.exists());
    }
}
