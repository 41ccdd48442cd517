package com.zendavel.deviceicon.imp;

import android.app.Activity;
import android.content.Context;

/**
 * Settings of the NAS icon library: the debug mode that shows the icon test page in About.
 */
public class Setting {
    public static final String PREFERENCES_NAME = "deviceicon_setting";
    public static final String KEY_DEBUG_MODE = "nas_icon_debug_mode";

    public static void changeNASIconDebugMode(Activity activity, boolean enable) {
        if (activity == null) return;
        activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_DEBUG_MODE, enable).apply();
    }

    public static boolean isNASIconDebugMode(Context context) {
        return context != null && context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(KEY_DEBUG_MODE, false);
    }
}
