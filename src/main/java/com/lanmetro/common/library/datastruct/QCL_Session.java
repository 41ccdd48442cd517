/*
 * Holds what one successful login to a NAS produced: the address and port that answered, the
 * session ids, the URL scheme, firmware and platform details, and an open key-to-value map for
 * anything else. The long constructor turns the server's "0"/"1" SSL switch into a scheme string
 * and starts systemSid equal to sid; setSid and setSystemSid can later move the two apart. The
 * copy constructor copies each field but shares the QCL_Server object, and the values inside
 * extraInfo, with the source.
 */
package com.lanmetro.common.library.datastruct;

import java.util.HashMap;

/**
 * One logged-in connection to a NAS: the address and port that answered, the session id, and what the login
 * learnt. getSSL() is the URL scheme ("https://" or "http://").
 */
public class QCL_Session {

    /**
     * Null until setServer is called; neither the no-argument nor the long constructor fills it.
     */
    private QCL_Server server;
    private String serverName = "";
    private String serverHost = "";
    private String username = "";
    private String password = "";
    private boolean isAdmin = false;
    private String sid = "";
    private String systemSid = "";
    private String port = "";
    /**
     * Defaults to plain http, the same value the long constructor picks for any switch other than
     * "1".
     */
    private String ssl = "http://";
    private String firmwareVersion = "";
    private String deviceIP = "";
    private String platform = "";
    private String xForwardIp = "";
    private String qsirchVer = "";
    private int loginMethod = 0;
    private long verifiedPeriod = 0;
    private String serverUserID = "";
    private String nasAppVersion = "";
    private boolean rtTranscode = false;
    private String writable = "";
    private int connectiveType = -1;
    private String vlinkId = "";
    private int myQNAPcloudLinkVersion = 0;
    private int myQNAPcloudLinkConnectType = 0;
    private HashMap<String, Object> extraInfo = new HashMap<>();

    public QCL_Session() {
    }

    public QCL_Session(QCL_Session s) {
        // The same QCL_Server instance is shared, so changes to the server show through both
        // sessions.
        server = s.server;
        serverName = s.serverName;
        serverHost = s.serverHost;
        username = s.username;
        password = s.password;
        isAdmin = s.isAdmin;
        sid = s.sid;
        systemSid = s.systemSid;
        port = s.port;
        ssl = s.ssl;
        firmwareVersion = s.firmwareVersion;
        deviceIP = s.deviceIP;
        platform = s.platform;
        xForwardIp = s.xForwardIp;
        qsirchVer = s.qsirchVer;
        loginMethod = s.loginMethod;
        verifiedPeriod = s.verifiedPeriod;
        serverUserID = s.serverUserID;
        nasAppVersion = s.nasAppVersion;
        rtTranscode = s.rtTranscode;
        writable = s.writable;
        connectiveType = s.connectiveType;
        vlinkId = s.vlinkId;
        myQNAPcloudLinkVersion = s.myQNAPcloudLinkVersion;
        myQNAPcloudLinkConnectType = s.myQNAPcloudLinkConnectType;
        // A new map, so keys added to the copy do not reach the source; the value objects
        // themselves are still shared.
        extraInfo = new HashMap<>(s.extraInfo);
    }

    /** ssl is the server's "0"/"1" switch. */
    public QCL_Session(String serverName, String serverHost, String username, String password, boolean isAdmin, String sid,
                       String port, String ssl, String firmwareVersion, String deviceIP, String platform) {
        this.serverName = serverName;
        this.serverHost = serverHost;
        this.username = username;
        this.password = password;
        this.isAdmin = isAdmin;
        this.sid = sid;
        // Both ids start out equal after this constructor.
        this.systemSid = sid;
        this.port = port;
        this.ssl = "1".equals(ssl) ? "https://" : "http://";
        this.firmwareVersion = firmwareVersion;
        this.deviceIP = deviceIP;
        this.platform = platform;
    }

    public QCL_Server getServer() { return server; }
    public void setServer(QCL_Server server) { this.server = server; }
    public String getServerName() { return serverName; }
    public String getServerHost() { return serverHost; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public boolean isAdmin() { return isAdmin; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getSystemSid() { return systemSid; }
    public void setSystemSid(String systemSid) { this.systemSid = systemSid; }
    public String getPort() { return port; }

    public int getPortInt() {
        try {
            // For example, "8080" gives 8080, while "", "abc" or null give -1, because parseInt
            // throws NumberFormatException for null as well.
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getSSL() { return ssl; }
    public void setSSL(String ssl) { this.ssl = ssl; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public String getDeviceIP() { return deviceIP; }
    public String getPlatform() { return platform; }
    public void setmPlatform(String platform) { this.platform = platform; }
    public String getXForwardIp() { return xForwardIp; }
    public void setXForwardIp(String xForwardIp) { this.xForwardIp = xForwardIp; }
    public String getQsirchVer() { return qsirchVer; }
    public void setQsirchVer(String qsirchVer) { this.qsirchVer = qsirchVer; }
    public int getLoginMethod() { return loginMethod; }
    public void setLoginMethod(int loginMethod) { this.loginMethod = loginMethod; }
    public long getVerifiedPeriod() { return verifiedPeriod; }
    public void setVerifiedPeriod(long verifiedPeriod) { this.verifiedPeriod = verifiedPeriod; }
    public String getServerUserID() { return serverUserID; }
    public void setServerUserID(String id) { serverUserID = id; }
    public String getNASAppVersion() { return nasAppVersion; }
    public void setNASAppVersion(String version) { nasAppVersion = version; }
    public boolean isRtTranscode() { return rtTranscode; }
    public void setRtTranscode(boolean rtTranscode) { this.rtTranscode = rtTranscode; }
    public String getWritable() { return writable; }
    public void setWritable(String writable) { this.writable = writable; }
    public int getConnectiveType() { return connectiveType; }
    public void setConnectiveType(int type) { connectiveType = type; }
    public String getVlinkId() { return vlinkId; }
    public void setVlinkId(String vlinkId) { this.vlinkId = vlinkId; }
    public void setMyQNAPcloudLinkVersion(int version) { myQNAPcloudLinkVersion = version; }
    public void setMyQNAPcloudLinkConnectType(int type) { myQNAPcloudLinkConnectType = type; }
    /**
     * Returns null both when the key is absent and when null was stored under it.
     */
    public Object getExtraInfo(String key) { return extraInfo.get(key); }
    public void setExtraInfo(String key, Object value) { extraInfo.put(key, value); }
}
