package com.lanmetro.common.library.boxremoteserver;

import android.os.Build;

/**
 * TV boxes with a built-in storage server ("TAS" models): the app lists that server by itself. On other
 * devices there is none.
 */
public class QCL_BoxServerUtil {

    public static final String TAS_DEFAULT_MODULENAME = "TAS";
    public static final String TAS_LOCAL_HOST = "127.0.0.1";
    /** The host name the box's server is listed under. */
    public static final String TAS_HOST_NAME = "localhost";

    public static boolean isTASDevice() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().startsWith(TAS_DEFAULT_MODULENAME);
    }

    /** The box's storage server (its default account); null on other devices. */
    public static QCL_BoxServerInfo getTASServer() {
        return isTASDevice() ? new QCL_BoxServerInfo("admin", "") : null;
    }

    public static boolean isSameBoxServer(QCL_BoxServerInfo info) {
        QCL_BoxServerInfo box = getTASServer();
        return box != null && info != null && box.getUsername().equals(info.getUsername());
    }

    /** The box server's host name stands for its address; other hosts stay as they are. */
    public static String transferHostNameToIP(String host) {
        return isTASDevice() && TAS_HOST_NAME.equalsIgnoreCase(host) ? TAS_LOCAL_HOST : host;
    }
}
