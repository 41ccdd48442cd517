/*
 * Asks the system for the active network, maps it to one of the four type codes, and keeps both
 * the connected flag and that code in static fields, so isAvailable and getConnectiveType can
 * answer later without a Context. Both report false and CONNECTIVE_TYPE_NONE until
 * networkIsAvailable (or its alias isNetworkAvailable) has run once. getIPAddress is separate: it
 * reads the interfaces directly and uses no cached state.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device's network state. The last check is remembered for callers without a context. */
public class QCL_NetworkCheck {

    public static final int CONNECTIVE_TYPE_NONE = 0;
    public static final int CONNECTIVE_TYPE_OTHER = 1;
    public static final int CONNECTIVE_TYPE_WIFI = 2;
    public static final int CONNECTIVE_TYPE_MOBILE = 3;

    /**
     * Volatile so a check made on one thread is seen by readers on another thread.
     */
    private static volatile boolean sAvailable = false;
    private static volatile int sConnectiveType = CONNECTIVE_TYPE_NONE;

    public static boolean networkIsAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager or no active network counts as not connected, the same as
        // a network that exists but is not connected.
        sAvailable = info != null && info.isConnected();
        if (!sAvailable) {
            // Each failed check resets the type to NONE, so the cached type never claims Wi-Fi or
            // mobile while sAvailable is false.
            sConnectiveType = CONNECTIVE_TYPE_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            sConnectiveType = CONNECTIVE_TYPE_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            sConnectiveType = CONNECTIVE_TYPE_MOBILE;
        } else {
            // Any connected type other than Wi-Fi or mobile, such as Ethernet, lands here.
            sConnectiveType = CONNECTIVE_TYPE_OTHER;
        }
        return sAvailable;
    }

    public static boolean isNetworkAvailable(Context context) {
        return networkIsAvailable(context);
    }

    /** The result of the last check. */
    public static boolean isAvailable() {
        return sAvailable;
    }

    /** The connection type at the last check: 0 none, 1 other, 2 Wi-Fi, 3 mobile. */
    public static int getConnectiveType() {
        return sConnectiveType;
    }

    /** The device's first non-loopback IPv4 (or IPv6) address, "" if none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // A null interface list or a SocketException is caught below, so the method gives ""
            // instead of throwing.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) continue;
                    boolean isIPv4 = addr instanceof Inet4Address;
                    // The first address of the requested family wins, in the order the interfaces
                    // are listed.
                    if (useIPv4 == isIPv4) {
                        String ip = addr.getHostAddress();
                        // A scoped IPv6 address such as fe80::1%wlan0 loses its zone and becomes
                        // fe80::1; IPv4 addresses are returned unchanged.
                        int zone = ip.indexOf('%');
                        return isIPv4 || zone < 0 ? ip : ip.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }
}
