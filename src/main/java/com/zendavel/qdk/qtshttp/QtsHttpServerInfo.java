package com.zendavel.qdk.qtshttp;

/** Where and as whom to log in to a NAS. */
public class QtsHttpServerInfo {

    final String host;
    final String username;
    final String password;
    final boolean ssl;
    final String referringDomain;
    final String serverId;
    final boolean sslCertificatePass;
    boolean remember;
    String qtoken = "";

    public QtsHttpServerInfo(String host, String username, String password, boolean ssl, String referringDomain,
                             String serverId, boolean sslCertificatePass) {
        this(host, username, password, ssl, referringDomain, serverId, sslCertificatePass, false);
    }

    public QtsHttpServerInfo(String host, String username, String password, boolean ssl, String referringDomain,
                             String serverId, boolean sslCertificatePass, boolean allowInvalidHttpParam) {
        this.host = host;
        this.username = username;
        this.password = password;
        this.ssl = ssl;
        this.referringDomain = referringDomain;
        this.serverId = serverId;
        this.sslCertificatePass = sslCertificatePass;
    }

    /** Asks the NAS for a login token (qtoken) that later logins use instead of the password. */
    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public void setQtoken(String qtoken) {
        this.qtoken = qtoken;
    }
}
