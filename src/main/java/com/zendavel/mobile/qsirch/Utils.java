package com.zendavel.mobile.qsirch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

public class Utils {

    public static final String PREFERENCES_NAME = "qsirch_preferences";
    public static final String PREFERENCES_APPEARANCE = "appearance";

    public static final String DEFAULT_MODE_INDEX = "DEFAULT";
    public static final String LIGHT_MODE_INDEX = "LIGHT";
    public static final String DARK_MODE_INDEX = "DARK";

    /**
     * Checks whether the current mode is dark mode.
     * If the appearance value stored in SharedPreferences is not found,
     * the system setting is followed on Android Q and later, and light mode is used before that.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean checkIsDarkMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        String defaultKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? DEFAULT_MODE_INDEX : LIGHT_MODE_INDEX;
        String appearance = preferences.getString(PREFERENCES_APPEARANCE, defaultKey);

        // Only the night bits of uiMode matter, and they decide the result only when the stored
        // appearance is DEFAULT.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Matching ignores case, so "dark" also selects dark mode; "LIGHT" and any unrecognised
        // stored value fall through to light mode.
        switch (appearance.toUpperCase()) {
            case DARK_MODE_INDEX:
                return true;
            case DEFAULT_MODE_INDEX:
                return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
            default:
                return false;
        }
    }
}
