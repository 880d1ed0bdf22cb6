/*
 * Writes log entries to logcat and, when save is true, also appends them to log.txt in
 * java.io.tmpdir with a timestamp and a level letter.
 */
package com.lib.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    private static final String LOG_FILE = "log.txt";

    public static void v(String tag, String message, boolean save) {
        Log.v(tag, message);
        if (save)
            save_to_file("V", tag, message);
    }

    public static void i(String tag, String message, boolean save) {
        Log.i(tag, message);
        if (save)
            save_to_file("I", tag, message);
    }

    public static void e(String tag, String message, Throwable tr, boolean save) {
        Log.e(tag, message, tr);
        // The file entry gets the stack trace on the lines after the message, while logcat
        // receives the Throwable directly.
        if (save)
            save_to_file("E", tag, message + "\n" + Log.getStackTraceString(tr));
    }

    // Appends the entry to the log file in the app's temporary folder (java.io.tmpdir is the cache folder on Android)
    private static synchronized void save_to_file(String level, String tag, String message) {
        File file = new File(System.getProperty("java.io.tmpdir"), LOG_FILE);
        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
        // Opened in append mode so entries accumulate; the static synchronized method keeps
        // concurrent calls from interleaving lines.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(date + " " + level + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            // A write failure goes only to logcat, not back through save_to_file.
            Log.e(tag, "", e);
        }
    }
}
