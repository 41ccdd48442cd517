package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the device the app runs on.
 */
public class QCL_AndroidDevice {

    /**
     * True when the app store services are installed and enabled.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        if (context == null) return false;
        try {
            return context.getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
