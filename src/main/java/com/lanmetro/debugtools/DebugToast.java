package com.lanmetro.debugtools;

import android.content.Context;
import android.widget.Toast;

/** Toasts meant for developers: shown only while enabled (off unless a debug build turns them on). */
public class DebugToast {
    private static boolean enable = false;

    public static void setEnable(boolean value) {
        enable = value;
    }

    public static boolean getEnable() {
        return enable;
    }

    public static void show(Context context, String message, int duration) {
        DebugLog.log("DebugToast: " + message);
        if (enable && context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }
}
