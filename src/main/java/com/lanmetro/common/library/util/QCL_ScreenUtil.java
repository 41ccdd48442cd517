/*
 * Reads the screen size class from the current configuration and hides the soft keyboard of a
 * given window.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/** Screen size class and the soft keyboard. */
public class QCL_ScreenUtil {

    /** Configuration.SCREENLAYOUT_SIZE_SMALL ... _XLARGE. */
    public static int getScreenLayoutSize(Context context) {
        // The mask keeps only the size bits of screenLayout and drops the other layout flags.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input method service or a window token, nothing happens.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
