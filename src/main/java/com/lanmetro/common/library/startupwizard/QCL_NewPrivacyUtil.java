package com.lanmetro.common.library.startupwizard;

import android.content.Context;

/**
 * Tells the application what the user answered on the privacy page. The answer itself is kept by
 * QCL_PrivacyUtil; this class only passes it on to the one listener the application registers.
 */
public class QCL_NewPrivacyUtil {

    public interface UserAcceptListener {
        void onUserAccept(boolean isUserAccept);
    }

    private static UserAcceptListener sListener;

    public static void setUserAcceptListener(Context context, UserAcceptListener listener) {
        sListener = listener;
    }

    /**
     * Stores the answer for the given privacy items and reports it to the listener.
     */
    public static void setUserAccept(Context context, long items, boolean accept) {
        QCL_PrivacyUtil.setAmyPrivacyAnswer(context, items, accept);
        if (sListener != null) {
            sListener.onUserAccept(accept);
        }
    }
}
