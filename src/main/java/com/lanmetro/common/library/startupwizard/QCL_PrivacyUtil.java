package com.lanmetro.common.library.startupwizard;

import android.content.Context;

/**
 * The privacy items the start-up wizard asks about (1 cloud account use, 2 crash reports), each a
 * bit of a long. An item stays at "first launch" until the user has answered it, accept or refuse.
 */
public class QCL_PrivacyUtil {
    public static final String PRIVACY_PREFERENCES_NAME = "QCL_PRIVACY_PROPERTY";
    private static final String KEY_ANSWERED = "privacy_answered";
    private static final String KEY_ACCEPTED = "privacy_accepted";

    public static boolean isAmyPrivacyFirstLaunch(Context context, long item) {
        return (context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(KEY_ANSWERED, 0L) & item) == 0;
    }

    /**
     * Marks the items answered and stores whether they were accepted.
     */
    public static void setAmyPrivacyAnswer(Context context, long items, boolean accept) {
        android.content.SharedPreferences sp = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        long accepted = sp.getLong(KEY_ACCEPTED, 0L);
        accepted = accept ? (accepted | items) : (accepted & ~items);
        sp.edit().putLong(KEY_ANSWERED, sp.getLong(KEY_ANSWERED, 0L) | items).putLong(KEY_ACCEPTED, accepted).commit();
    }

    /**
     * Records one timed client event (e.g. a cloud-link connect: category, action, start time,
     * connection type, result, message, server) in the debug log, only when the user accepted
     * crash and usage reports (item 2).
     */
    public static void addCgiAnalytics(Context context, String category, String action, long startTime, String type,
                                       String result, String message, String serverId) {
        if (context == null || (context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(KEY_ACCEPTED, 0L) & 2L) == 0) {
            return;
        }
        com.lanmetro.debugtools.DebugLog.log("[analytics] " + category + " / " + action + " " + type + " " + result + " "
                + (System.currentTimeMillis() - startTime) + " ms " + message + " server " + serverId);
    }
}
