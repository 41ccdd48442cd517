/*
 * Holds what a cloud-link lookup needs for one server: the server, the listener told about login
 * status, and an Android context. Values are collected on the Builder and copied once into final
 * fields by build(), so a built configuration never changes afterwards.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.common.library.datastruct.QCL_Server;

/** What a cloud-link lookup for a server needs. */
public class QBW_VlinkInfoConfiguration {

    private final QCL_Server server;
    private final QBW_LoginStatusListener loginStatusListener;
    private final Context context;

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not reach
     * this instance. A setter never called leaves its field null, and no check is made here.
     */
    private QBW_VlinkInfoConfiguration(Builder b) {
        server = b.server;
        loginStatusListener = b.loginStatusListener;
        context = b.context;
    }

    public QCL_Server getServer() { return server; }
    public QBW_LoginStatusListener getLoginStatusListener() { return loginStatusListener; }
    public Context getContext() { return context; }

    public static class Builder {
        private QCL_Server server;
        private QBW_LoginStatusListener loginStatusListener;
        private Context context;

        public Builder setServer(QCL_Server server) { this.server = server; return this; }
        public Builder setLoginStatusListener(QBW_LoginStatusListener listener) { loginStatusListener = listener; return this; }
        public Builder setContext(Context context) { this.context = context; return this; }
        public QBW_VlinkInfoConfiguration build() { return new QBW_VlinkInfoConfiguration(this); }
    }
}
