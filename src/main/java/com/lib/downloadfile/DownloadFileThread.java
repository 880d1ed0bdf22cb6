/*
 * Downloads each URL of a list into its folder on a background thread and posts one result code
 * back to the main looper. run tries every DownloadParam up to attempts times through download. It
 * then posts a runnable that dismisses the optional progress dialog and passes 1 to delegate if
 * all files arrived, or 2 if any failed. progress is created, updated and dismissed only inside
 * runnables posted to ui_handler, so every use of it runs on the main thread in posting order.
 */
package com.lib.downloadfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.lib.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadFileThread extends Thread {
    private static final String Tag = "DownloadFileThread";

    /**
     * Read on the main thread when the final result is posted; if it is still null then, the
     * result is dropped.
     */
    public DownloadTaskComplete delegate = null;

    private final Handler ui_handler;
    private final ArrayList<DownloadParam> files;
    private final String caption;
    private final Activity activity;
    private final boolean show_progress;
    private final int attempts;
    private ProgressDialog progress = null;

    public DownloadFileThread(Context context, ArrayList<DownloadParam> files, String caption, Activity activity, boolean show_progress, int attempts) {
        this.ui_handler = new Handler(context.getMainLooper());
        this.files = files;
        this.caption = caption;
        this.activity = activity;
        this.show_progress = show_progress;
        this.attempts = attempts;
    }

    @Override
    public void run() {
        if (show_progress && activity != null) {
            ui_handler.post(() -> {
                progress = new ProgressDialog(activity);
                progress.setTitle(caption);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setMax(100);
                progress.show();
            });
        }

        int state = 1;
        for (DownloadParam dp : files) {
            boolean done = false;
            // With attempts at zero or below no request is made and the file counts as failed; an
            // empty files list leaves state at 1.
            for (int attempt = 0; attempt < attempts && !done; attempt++) {
                done = download(dp);
            }
            if (!done)
                state = 2;
        }

        final int result = state;
        ui_handler.post(() -> {
            if (progress != null)
                progress.dismiss();
            if (delegate != null)
                delegate.download_process_finish(result);
        });
    }

    // Saves the file of dp.get_url() into dp.get_folder() under the URL's last path segment
    private boolean download(DownloadParam dp) {
        HttpURLConnection connection = null;
        try {
            String url = dp.get_url();
            File folder = new File(dp.get_folder());
            folder.mkdirs();
            File file = new File(folder, url.substring(url.lastIndexOf("/") + 1));

            connection = (HttpURLConnection) new URL(url).openConnection();
            // A non-200 status returns before the output file is opened, so no file is created for
            // it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.i(Tag, url + ": HTTP " + connection.getResponseCode(), true);
                return false;
            }
            // getContentLength gives -1 when the length is unknown, which skips the percentage
            // updates below.
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, read);
                    total += read;
                    if (length > 0) {
                        // Example: 4096 of 8192 bytes gives 4096*100/8192 = 50; the product is
                        // computed in long, so large files do not overflow int.
                        final int percent = (int) (total * 100 / length);
                        ui_handler.post(() -> {
                            if (progress != null)
                                progress.setProgress(percent);
                        });
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Logger.e(Tag, "", e, true);
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
