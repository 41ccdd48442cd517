/*
 * Keeps one shared instance whose logFile field decides whether lines are recorded: StartRecord
 * sets it and StopRecord clears it. DebugLog passes each line to record, which filters it and
 * appends it to the file. The static methods keep the enabled flag, the filter and a show-UI flag
 * in preferences. setLogReorter saves them and then starts or stops recording, while the rest
 * manage the file on disk.
 */
package com.lanmetro.debugtools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Diagnostic logging: while the reporter is enabled, the log lines whose text contains the filter are written
 * to a file in the app's files folder; the file can be cleaned or zipped for a support request.
 */
public class LogReporter {
    private static final String PREFERENCE_NAME = "qbu_log_reporter";
    private static final String KEY_ENABLED = "log_reporter_enabled";
    private static final String KEY_FILTER = "log_reporter_filter";
    private static final String KEY_SHOW_UI = "log_reporter_show_ui";
    private static final String LOG_FILE = "diagnostic.log";

    /**
     * Created eagerly, so sharedInstance never returns null and DebugLog can call record before
     * any setup.
     */
    private static final LogReporter instance = new LogReporter();
    /**
     * null means not recording; when set, it always points to the same diagnostic.log in the files
     * folder.
     */
    private File logFile;
    private String filter;

    public static LogReporter sharedInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), LOG_FILE);
    }

    /**
     * Synchronized with record, so a line is never written with a half-updated file or filter.
     */
    public synchronized void StartRecord(Context context, String logFilter) {
        logFile = file(context);
        filter = logFilter;
    }

    public synchronized void StopRecord() {
        logFile = null;
    }

    synchronized void record(String level, String message) {
        // With a null or empty filter, every line is kept. Otherwise only lines containing the
        // filter are kept, except errors. For example, with filter "login", a D line "upload done"
        // is skipped, but an E line "upload failed" is written.
        if (logFile == null || (filter != null && !filter.isEmpty() && !message.contains(filter) && !"E".equals(level))) {
            return;
        }
        // The file is opened in append mode for each line, and an IOException is swallowed, so
        // logging never throws into the caller.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + level + " " + message + "\n");
        } catch (IOException ignored) {
        }
    }

    /**
     * String.valueOf turns a null filter into "null", which then matches only a stored "null".
     * Both the flag and an equal filter are needed.
     */
    public static boolean isLogReorterEnabled(Context context, String logFilter) {
        SharedPreferences p = prefs(context);
        return p.getBoolean(KEY_ENABLED, false) && String.valueOf(logFilter).equals(p.getString(KEY_FILTER, ""));
    }

    public static boolean getLogReorterEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void setLogReorter(Context context, boolean enabled) {
        // Keeps the stored filter, so toggling recording on or off does not lose it.
        setLogReorter(context, enabled, prefs(context).getString(KEY_FILTER, ""));
    }

    public static void setLogReorter(Context context, boolean enabled, String logFilter) {
        // The filter is saved even when disabling. The show-UI flag is set on enabling and left
        // unchanged on disabling, so only closeLogReportUI clears it.
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).putString(KEY_FILTER, logFilter)
                .putBoolean(KEY_SHOW_UI, enabled || prefs(context).getBoolean(KEY_SHOW_UI, false)).apply();
        if (enabled) {
            // The application context is passed so the reporter does not hold on to an Activity.
            sharedInstance().StartRecord(context.getApplicationContext(), logFilter);
        } else {
            sharedInstance().StopRecord();
        }
    }

    public static boolean isShowLogReportUI(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_UI, false);
    }

    public static void closeLogReportUI(Context context) {
        prefs(context).edit().putBoolean(KEY_SHOW_UI, false).apply();
    }

    public static boolean isExistLoggerFile(Context context) {
        File f = file(context);
        // An empty file counts as having no log.
        return f.exists() && f.length() > 0;
    }

    public static void cleanLoggerFile(Context context) {
        // Recording is not stopped, so the next recorded line creates the file again.
        file(context).delete();
    }

    /** Zips the log file into the cache folder and returns its Uri, or null when there is no log. */
    public static Uri zipLogger(Activity activity) {
        File log = file(activity);
        // Only existence is checked, so an empty log still gives a zip with one empty entry.
        if (!log.exists()) {
            return null;
        }
        // A fixed name, so each call overwrites the previous zip.
        File zip = new File(activity.getCacheDir(), "diagnostic_log.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             InputStream in = new FileInputStream(log)) {
            out.putNextEntry(new ZipEntry(LOG_FILE));
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the copy loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
        } catch (IOException e) {
            // On a failure, null is returned, just as when there is no log.
            return null;
        }
        return Uri.fromFile(zip);
    }
}
