/*
 * Hands out one shared cloud-account controller per application context, built on first request
 * under the class lock.
 */
package com.zendavel.login.common;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;

/** The app's one cloud-account controller. */
public class QidControllerManager {

    private static QBW_QidController sQidController;
    private static Context sAppContext;

    public static synchronized QBW_QidController getInstance(Context context) {
        // A different application context, compared by reference, replaces both the stored context
        // and the controller.
        if (sQidController == null || sAppContext != context.getApplicationContext()) {
            sAppContext = context.getApplicationContext();
            sQidController = new QBW_QidController(sAppContext);
        }
        return sQidController;
    }
}
