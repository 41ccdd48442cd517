package com.zendavel.medialibrary.utility;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * What the device's screen has around the app: an on-screen navigation bar and its height.
 */
public class AndroidDevices {
    /** True if navigation is an on-screen bar (no hardware menu or back key). */
    public static boolean hasVirtualBar(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static int getVirtualBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** A combined system and navigation bar: tablets of Android 3.x only. */
    public static boolean hasCombBar(Context context) {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Devices with a hardware back key have no navigation bar. */
    public static boolean hasNavBar() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
