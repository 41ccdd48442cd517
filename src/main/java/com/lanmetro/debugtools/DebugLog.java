package com.lanmetro.debugtools;

import android.content.Context;
import android.util.Log;

/**
 * The app's log: each line goes to Logcat under the tag "DebugLog" while logging is enabled, and, while the
 * log reporter records, into its log file as well.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";
    /** Preference (in "qbu_preferences") that keeps the internal debug mode on. */
    public static final String PREFERENCE_NAME = "qbu_preferences";
    public static final String KEY_INTERNAL_DEBUG_MODE = "diagnostic_log_enable_internal_debug_mode";

    private static boolean enable = true;
    private static final java.util.Map<String, Long> loginTimes = new java.util.HashMap<>();

    public static void setEnable(boolean value) {
        enable = value;
    }

    public static boolean isEnableDebugMode(Context context, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_INTERNAL_DEBUG_MODE, defaultValue);
    }

    public static void log(String message) {
        if (enable) {
            Log.d(TAG, String.valueOf(message));
        }
        LogReporter.sharedInstance().record("D", String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        log(Log.getStackTraceString(throwable));
    }

    public static void logE(String message) {
        Log.e(TAG, String.valueOf(message));
        LogReporter.sharedInstance().record("E", String.valueOf(message));
    }

    public static void logLoginTimeStart(String name) {
        loginTimes.put(name, System.currentTimeMillis());
        log("[LoginTime] start " + name);
    }

    public static void logLoginTimeEnd(String name) {
        Long start = loginTimes.remove(name);
        log("[LoginTime] end " + name + (start != null ? " " + (System.currentTimeMillis() - start) + " ms" : ""));
    }

    public static void logLoginTimeInfo(String info) {
        log("[LoginTime] " + info);
    }
}
