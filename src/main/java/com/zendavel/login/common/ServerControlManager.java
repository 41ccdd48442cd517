/*
 * Hands out one shared server controller per application context, built on first request under the
 * class lock.
 */
package com.zendavel.login.common;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;

/** The app's one server controller. */
public class ServerControlManager {

    private static QBW_ServerController sServerController;
    private static Context sAppContext;

    public static synchronized QBW_ServerController getInstance(Context context) {
        // When the caller's application context is a different object from the stored one, the
        // stored context and the controller are both replaced.
        if (sServerController == null || sAppContext != context.getApplicationContext()) {
            sAppContext = context.getApplicationContext();
            sServerController = new QBW_ServerController(sAppContext);
        }
        return sServerController;
    }
}
