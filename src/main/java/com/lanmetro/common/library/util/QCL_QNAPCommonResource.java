package com.lanmetro.common.library.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.mobile.R;

import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/** Values and rules about NAS addresses shared by the apps' login code. */
public class QCL_QNAPCommonResource {

    public static final String SYSTEM_PORT_SSL_ON = "443";
    public static final String SYSTEM_PORT_SSL_OFF = "8080";
    /** Suffix that makes a NAS's cloud device name a host name (by region). */
    public static String MYQNAPCLOUD_FULL_PATH = ".cloudname.example";
    public static final String MYQNAPCLOUD_ALPHA_FULL_PATH = ".alpha.cloudname.example";
    private static final String MYQNAPCLOUD_GLOBAL_PATH = ".cloudname.example";
    private static final String MYQNAPCLOUD_CHINA_PATH = ".cloudname-cn.example";

    public static void updateMyqnapcloudDefString(Context context) {
        MYQNAPCLOUD_FULL_PATH = QCL_RegionUtil.isInChina(context) ? MYQNAPCLOUD_CHINA_PATH : MYQNAPCLOUD_GLOBAL_PATH;
    }

    /** A bare device name (letters, digits, '-'; not only digits) gets the cloud suffix appended. */
    public static boolean canAppendMyqnapcloud(String host) {
        return host.matches("[A-Za-z0-9-]+") && !host.matches("[0-9]+");
    }

    /** The cloud device name the server is reached by (host or saved cloud name), "" if none. */
    public static String getVlinkHostName(QCL_Server server) {
        for (String name : new String[]{server.getHost(), server.getMycloudnas()}) {
            for (String suffix : new String[]{MYQNAPCLOUD_ALPHA_FULL_PATH, MYQNAPCLOUD_GLOBAL_PATH, MYQNAPCLOUD_CHINA_PATH}) {
                if (name != null && name.toLowerCase().endsWith(suffix)) {
                    return name.substring(0, name.length() - suffix.length());
                }
            }
        }
        return "";
    }

    public static boolean checkIsMyQNAPcloud(String deviceName) {
        return !TextUtils.isEmpty(deviceName);
    }

    /** Enterprise (ES) models. */
    public static boolean isESNAS(String lowerModelName) {
        return lowerModelName != null && lowerModelName.startsWith("es");
    }

    /**
     * After a login: "" if the addresses the NAS reports (domainList) include one saved for the server, or the
     * server has none saved yet; else the question whether it still is the same NAS.
     */
    public static String checkIsSameNAS(Context context, QCL_Server server, String[] domainList) {
        if (domainList == null || domainList.length == 0) return "";
        List<String> reported = Arrays.asList(domainList);
        boolean anySaved = false;
        for (String saved : server.getLocalIP().keySet()) {
            anySaved = true;
            if (reported.contains(saved)) return "";
        }
        String[] others = {server.getMycloudnas(), server.getExternalIP()};
        for (String saved : others) {
            if (TextUtils.isEmpty(saved)) continue;
            anySaved = true;
            if (reported.contains(saved)) return "";
        }
        for (String saved : server.getDdnsList()) {
            anySaved = true;
            if (reported.contains(saved)) return "";
        }
        if (!anySaved || reported.contains(server.getHost())) return "";
        return context.getString(R.string.lc_not_same_nas_message, server.getName());
    }

    /** After a log out: forgets the session-related data, and the password if it is not to be remembered. */
    public static QCL_Server cleanSever(QCL_Server server, Context context) {
        server.cleanLoginRelatedList();
        server.setStatus(null);
        if ("0".equals(server.getDoRememberPassword())) {
            server.setPassword("");
            server.setQtoken("");
        }
        return server;
    }

    public static String getHintPortText(Context context, boolean ssl) {
        return context.getString(R.string.lc_hint_port, ssl ? SYSTEM_PORT_SSL_ON : SYSTEM_PORT_SSL_OFF);
    }

    public static String getHintServerHostText(Context context) {
        return context.getString(R.string.lc_hint_host);
    }

    /** Trust of a saved server's certificate (see CertificateHelper); hostnameVerifier null: the helper's. */
    public static void setConnectionInfo(HttpsURLConnection connection, String serverId, boolean sslCertificatePass,
                                         HostnameVerifier hostnameVerifier) {
        connection.setSSLSocketFactory(CertificateHelper.getSSLSocketFactory(serverId, sslCertificatePass));
        connection.setHostnameVerifier(hostnameVerifier != null ? hostnameVerifier : CertificateHelper.getHostnameVerifier(serverId));
    }
}
