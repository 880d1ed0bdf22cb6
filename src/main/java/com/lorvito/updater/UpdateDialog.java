/*
 * Shows the update prompt as a panel-styled Dialog over an otherwise bare activity. The launching
 * intent's extras configure everything: message text, button count, colour theme, package name,
 * download folder and APK URL. The Play button opens the store page for package_name. The APK
 * button hands the single-item apk_url list to UpdateFromAPK, which downloads the file. Closing
 * through the close button or the dialog's back key runs close_window, which may store the next
 * check time in default SharedPreferences, removes the update notification and finishes.
 * download_process_finish installs or deletes the downloaded file, depending on the state it
 * receives.
 */
package com.lorvito.updater;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lib.downloadfile.DownloadParam;
import com.lib.downloadfile.DownloadTaskComplete;
import com.lib.logger.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class UpdateDialog extends Activity implements DownloadTaskComplete {
    private static final String Tag = "ChangesDlg";

    /**
     * Set from the intent in onCreate and read later by the Play button to build the store link,
     * so it must be filled before the dialog is shown.
     */
    private String package_name = "";
    private long file_size = 0;
    /**
     * When true, closing through close_window writes the next check time. It stays false when the
     * bundle is null or the extra is absent.
     */
    private boolean save_timestamp_onclose = false;

    private Dialog dlg = null;
    private SharedPreferences settings;
    private SharedPreferences.Editor settings_editor;
    /**
     * Holds exactly one DownloadParam built in onCreate. Both the download and
     * download_process_finish read element 0.
     */
    private ArrayList<DownloadParam> apk_url;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is overridden only when pref_language exists. The value is stored as a
        // string, so it is parsed here, and a non-numeric value is caught and ignored, which keeps
        // the current locale.
        if (PreferenceManager.getDefaultSharedPreferences(this).contains("pref_language")) {
            try {
                int choice = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_language", "1"));

                // Values 1 to 4 select en, ru, es and et. Any other positive value keeps en, and
                // zero or a negative value skips the override entirely.
                if (choice > 0) {
                    String lang = "en";
                    switch (choice) {
                        case 1: lang = "en"; break;
                        case 2: lang = "ru"; break;
                        case 3: lang = "es"; break;
                        case 4: lang = "et"; break;
                    }
                    Locale locale = new Locale(lang);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                }
            } catch (NumberFormatException nfe) {
            }
        }

        // b stays null when the intent has no extras. Every read below then throws
        // NullPointerException, which is caught, so each variable keeps its initial default.
        Bundle b = null;
        try {
            b = getIntent().getExtras();
        } catch (NullPointerException npe) {
            Logger.e(Tag, "", npe, false);
        }

        String text = "";
        try {
            text = b.getString("dlg_message");
        } catch (NullPointerException npe) {
            Logger.e(Tag, "", npe, false);
        }

        // The default of 1 survives only when the bundle itself is null. If the bundle exists but
        // lacks btn_count, getInt returns 0, which matches neither branch below and leaves all
        // buttons visible.
        int btn_count = 1;
        {
            try {
                btn_count = b.getInt("btn_count");
            } catch (NullPointerException npe) {
                Logger.e(Tag, "", npe, false);
            }
        }

        {
            try {
                package_name = b.getString("package_name");
            } catch (NullPointerException npe) {
                Logger.e(Tag, "", npe, false);
            }
        }

        String app_folder = ""; // Папка для скачивания нового apk-файла
        {
            try {
                app_folder = b.getString("app_folder");
            } catch (NullPointerException npe) {
                Logger.e(Tag, "", npe, false);
            }
        }

        String apk_path = ""; // URL файла обновлённого apk
        {
            try {
                apk_path = b.getString("apk_url");
            } catch (NullPointerException npe) {
                Logger.e(Tag, "", npe, false);
            }
        }

        {
            try {
                file_size = b.getLong("file_size");
            } catch (NullPointerException npe) {
                Logger.e(Tag, "", npe, false);
            }
        }

        {
            try {
                save_timestamp_onclose = b.getBoolean("save_timestamp");
            } catch (NullPointerException npe) {
                Logger.e(Tag, "", npe, false);
            }
        }

        // A missing color_theme key yields 0, which equals THEME_BLACK, so the dark layout is the
        // fallback.
        int theme = Constants.THEME_BLACK;
        {
            try {
                theme = b.getInt("color_theme");
            } catch (NullPointerException npe) {
                Logger.e(Tag, "", npe, false);
            } catch (NumberFormatException nfe) {
                Logger.e(Tag, "", nfe, false);
            }
        }

        // URL and folder go into a one-item list because the download thread takes a list.
        // download_process_finish later rebuilds the local path from this same folder and URL.
        DownloadParam dp = new DownloadParam();
        dp.set_url(apk_path);
        dp.set_folder(app_folder);
        apk_url = new ArrayList<DownloadParam>();
        apk_url.add(dp);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // THEME_WHITE switches to the light layout. The colour block near the end of onCreate
        // adjusts the same views for that theme.
        int layout_id = R.layout.ask_dlg;
        if (theme == Constants.THEME_WHITE) {
            layout_id = R.layout.ask_dlg_white;
        }

        LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlg_layout = lInflater.inflate(layout_id, null, false);

        // The visible frame of this activity's window is the basis for the dialog size set below.
        Rect display_frame = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(display_frame);

        // Theme_Panel with a transparent window background means only the inflated layout's own
        // drawing is visible.
        dlg = new Dialog(this, android.R.style.Theme_Panel);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dlg.setContentView(dlg_layout);

        int orientation = getResources().getConfiguration().orientation;
        Logger.i(Tag, String.valueOf(orientation), false);

        // Both sizes derive from the frame width. In landscape a 2000-pixel frame gives 1400 by
        // 1000, and in portrait a 1080-pixel frame gives a 972 by 972 square. Any other
        // orientation value leaves the window's default layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.i(Tag, "landscape", false);
            dlg.getWindow().setLayout((int)(display_frame.width() * 0.7f), (int)(display_frame.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int)(display_frame.width() * 0.9f), (int)(display_frame.width() * 0.9f));
            Logger.i(Tag, "portrait", false);
        }

        TextView dlg_text = dlg.findViewById(R.id.dlg_text);
        dlg_text.setText(text);
        Button close_btn = dlg.findViewById(R.id.close_dlg);
        close_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                close_window();
            }
        });

        View view_devider1 = dlg.findViewById(R.id.view_devider1);
        View view_devider2 = dlg.findViewById(R.id.view_devider2);
        Button update_from_play = dlg.findViewById(R.id.update_from_play);
        Button update_from_apk = dlg.findViewById(R.id.update_from_apk);

        // With one button only Close remains. With two, the APK button and its divider also show.
        // Any other count shows all four views. INVISIBLE keeps the space of the hidden views, so
        // the layout does not shift.
        if (btn_count == 1) {
            update_from_play.setVisibility(View.INVISIBLE);
            update_from_apk.setVisibility(View.INVISIBLE);
            view_devider1.setVisibility(View.INVISIBLE);
            view_devider2.setVisibility(View.INVISIBLE);
        } else if (btn_count == 2) {
            update_from_play.setVisibility(View.INVISIBLE);
            view_devider1.setVisibility(View.INVISIBLE);
        }

        update_from_play.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the store listing for package_name through the market URI scheme.
                Intent update_app = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + package_name));
                startActivity(update_app);
            }
        });

        update_from_apk.setOnClickListener(v -> {
            // Each click creates a new UpdateFromAPK that shares this activity's apk_url list.
            // That object sets itself as the download's delegate, so its own
            // download_process_finish receives the result.
            UpdateFromAPK updFromAPK = new UpdateFromAPK(this, "com.app.realtimetracker.fileprovider", apk_url, this);
            updFromAPK.updateShortcut();
            updFromAPK.downloadApk(apk_url);
        });

        // Back on the dialog runs close_window, so the timestamp and notification steps apply.
        // Returning false still lets the dialog handle the key itself.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    close_window();
                return false;
            }
        });

        if (theme == Constants.THEME_WHITE) {
            view_devider1.setBackgroundColor(Color.rgb(150, 150, 150));
            view_devider2.setBackgroundColor(Color.rgb(150, 150, 150));
            dlg_text.setTextColor(Color.BLACK);
            close_btn.setTextColor(Color.BLACK);
            update_from_play.setTextColor(Color.BLACK);
            update_from_apk.setTextColor(Color.BLACK);
        }

        // Cancelable keeps back working on the dialog, while disabling outside touches means only
        // the buttons and back close it.
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Does nothing unless the launching intent set save_timestamp. For example, a close at T ms
     * stores T + 86,400,000. commit writes synchronously, so the value is saved before finish
     * runs.
     */
    private void save_timestamp() {
        if (save_timestamp_onclose) {
            long timestamp = System.currentTimeMillis() + 24 * 60 * 60 * 1000; // the next check, a day after this close
            Logger.i(Tag, "next update check: " + new SimpleDateFormat("dd.MM.yyyy").format(timestamp), true);
            settings_editor.putLong(Constants.UPDATE_TIMESTAMP, timestamp);
            settings_editor.commit();
        }
    }

    /**
     * Order matters here. The timestamp is written before finish, the update notification is
     * cancelled, and the dialog is dismissed before the activity finishes so its window does not
     * stay attached.
     */
    private void close_window() {
        save_timestamp();
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Constants.NOTIFICATION_FOR_UPDATE);
        if (dlg != null)
            dlg.dismiss();
        finish();
    }

    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Dismissing here keeps the dialog's window from outliving the activity, which Android would
     * report as a leaked window.
     */
    @Override
    protected void onDestroy() {
        if (dlg != null)
            dlg.dismiss();
        super.onDestroy();
    }

    /**
     * A back key delivered to the activity closes the dialog and activity directly, without the
     * timestamp and notification steps of close_window. The key is still passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(Tag, "onKeyDown", false);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dlg != null)
                dlg.dismiss();
            finish();
        }

        Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reuses the first download entry to locate the file. The name is the URL text after its last
     * slash, so a URL ending /app.apk gives app.apk, and a URL with no slash gives the whole
     * string. A null URL is logged and leaves the name empty.
     */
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

        // State 1 starts installation of the downloaded file, state 2 deletes it, and any other
        // state does nothing.
        if(state == 1) {
            File file = new File(dp.get_folder() + "/" + filename);
            try {
                // From API 24, exposing a file URI to another app throws. So a FileProvider
                // content URI with a read grant is used, under the authority package name plus
                // .fileprovider, which must match a declared provider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } else {
                    // Older versions accept a plain file URI with the APK MIME type.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(state == 2) {
            File file = new File(dp.get_folder() + "/" + filename);
            if (file.exists())
                file.delete();
        }
    }
}
