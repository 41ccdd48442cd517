package com.lanmetro.common.library.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_NASRelatedInfo;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Small helpers shared by the apps. */
public class QCL_HelperUtil {

    /** The app's package name; it picks the app's database and the app's settings in shared code. */
    public static String getVlinkAppPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /** Starts the installed app; false if it is not installed. */
    public static boolean launchApplication(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Opens the app's page in the app store (or its web page if no store app is there). */
    public static void downloadApplication(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static String getDateTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /** true when the login reply lacked some NAS facts, so the system info must be asked for. */
    public static boolean needCallSysinfoReq(QCL_NASRelatedInfo info) {
        return TextUtils.isEmpty(info.getCuid()) || TextUtils.isEmpty(info.getFwVersion())
                || TextUtils.isEmpty(info.getModelname()) || TextUtils.isEmpty(info.getDisplayModelname());
    }

    /** A NAS found on the LAN as a server to save: its name, address, ports and identity. */
    public static QCL_Server convertServerInfo(QtsUdpRemoteNAS nas) {
        QCL_Server server = new QCL_Server();
        server.setName(nas.getServerName());
        server.setHost(nas.getIpAddress());
        server.setIsConfigured(nas.isConfigured());
        boolean ssl = nas.isForceSSL();
        server.setSSL(ssl ? "1" : "0");
        server.setSystemPort(nas.getSystemPort());
        server.setSystemSSLPort(nas.getSecureSystemPort());
        server.setPort(ssl ? nas.getSecureSystemPort() : nas.getSystemPort());
        server.setInternalHttpPort(toPort(nas.getSystemPort()));
        server.setInternalHttpsPort(toPort(nas.getSecureSystemPort()));
        server.setMAC0(nas.getMacAddress());
        server.setFWversoin(nas.getFirmwareVersion());
        server.setModelName(nas.getModelName());
        server.setInternalModelName(nas.getInternalModelName());
        server.setDisplayModelName(nas.getDisplayModelName());
        server.setMycloudnas(nas.getMycloudnas());
        server.setCuid(nas.getNasCuid());
        return server;
    }

    private static int toPort(String port) {
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The TV box's own storage server as a saved server; null without one. */
    public static QCL_Server convertTASInfoToServer(QCL_BoxServerInfo info) {
        if (info == null) return null;
        QCL_Server server = new QCL_Server();
        server.setName(info.getName());
        server.setHost(info.getHost());
        server.setUsername(info.getUsername());
        server.setPassword(info.getPassword());
        server.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
        server.setTVRemoteServer(true);
        server.setTVRemoteByAuto(true);
        return server;
    }
}
