/*
 * Stores one saved NAS as mostly string, int and boolean fields whose defaults are non-null,
 * except status. Parcelling is done by reflection: fields() lists every instance field,
 * writeToParcel writes each value in that order, and readFromParcel reads them back in the same
 * order, so a new field is carried without extra parcel code. The copy constructor and CREATOR
 * both rebuild objects through that path. Login code records the address/port pairs it has tried
 * in alreadyTryList and the working address in the lastConnect fields, and it clears both through
 * the clean and reset methods.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A saved NAS: what the user typed (host, account, SSL, ports) and what earlier logins learnt about it
 * (addresses, ports, firmware, cuid, last working connection). "0"/"1" strings stand for booleans where the
 * server list table keeps them so.
 */
public class QCL_Server implements Parcelable {

    /**
     * Not touched by setServerInfo; only setUniqueID or parcelling changes it.
     */
    private String uniqueID = "";
    private String name = "";
    private String host = "";
    private String username = "";
    private String password = "";
    private String rememberPassword = "1";
    private String ssl = "0";
    private String port = "";
    private String systemPort = "8080";
    private String systemSSLPort = "443";
    /**
     * Each local address is keyed to itself, as converStringToIPList builds it.
     */
    private HashMap<String, String> localIP = new HashMap<>();
    private String mycloudnas = "";
    private ArrayList<String> ddnsList = new ArrayList<>();
    private String externalIP = "";
    private String loginRefresh = "";
    private boolean enableAutoUpload = false;
    private String photoAutoUploadPath = "";
    private String nasUid = "";
    private String fwVersion = "";
    private String mac0 = "";
    /**
     * These ports stay at -1 until a setter or setServerInfo stores a value.
     */
    private int internalHttpPort = -1;
    private int internalHttpsPort = -1;
    private int externalHttpPort = -1;
    private int externalHttpsPort = -1;
    private String lastConnectAddr = "";
    private String lastConnectPort = "";
    private int lastConnectType = -1;
    /**
     * Maps an address to the last port tried on it, so trying a second port on the same address
     * replaces the first entry.
     */
    private HashMap<String, String> alreadyTryList = new HashMap<>();
    private ArrayList<String> connectList = new ArrayList<>();
    private boolean useAutoPort = true;
    private String userInputInternalPort = "";
    private String userInputExternalPort = "";
    private int hostUseInputPortMode = 0;
    private String platform = "";
    private String modelName = "";
    private String internalModelName = "";
    private String displayModelName = "";
    private boolean isQGenie = false;
    private boolean isGuestLogin = false;
    private boolean unknownDomainIP = false;
    private boolean userHome = false;
    private boolean qsyncFolderEnable = false;
    private boolean sslCertificatePass = false;
    private boolean hasSSLLoginPass = false;
    private boolean tryDefaultPort = false;
    private boolean isConfigured = true;
    private boolean tvRemoteServer = false;
    private boolean tvRemoteByAuto = false;
    private boolean sameNasConfirmSuccess = false;
    private String qtoken = "";
    private String cuid = "";
    private String qid = "";
    private String deviceId = "";
    private String vlinkId = "";
    private int cloudDeviceBelongType = -1;
    private String mappedLocalPort = "";
    /**
     * This is the only field that starts as null; writeValue and readValue carry the null through
     * a parcel.
     */
    private String status = null;
    private String nasAuthSid = "";
    private int totalFileCount = 0;
    private long nowIndexedFileCount = 0;
    /**
     * Set when the object is built, but the copy constructor overwrites it with the original's
     * value.
     */
    private long modifiedTime = System.currentTimeMillis();

    public QCL_Server() {
    }

    /** A full copy: lists and maps are not shared with the original. */
    public QCL_Server(QCL_Server server) {
        // Field initializers run first, then readFromParcel overwrites every instance field with
        // the values written from server. The copy therefore keeps the original's modifiedTime,
        // and its lists and maps are new objects built by readValue.
        Parcel p = Parcel.obtain();
        server.writeToParcel(p, 0);
        // Writing leaves the position at the end of the data, so it must be rewound or the reads
        // would start past everything written.
        p.setDataPosition(0);
        readFromParcel(p);
        // The parcel goes back to the pool once reading is done and is not used again here.
        p.recycle();
    }

    private static Field[] fields() {
        ArrayList<Field> fields = new ArrayList<>();
        for (Field f : QCL_Server.class.getDeclaredFields()) {
            // Static fields are skipped, which keeps CREATOR out of the parcel.
            if (Modifier.isStatic(f.getModifiers())) continue;
            // The fields are private, so get and set would throw IllegalAccessException without
            // this.
            f.setAccessible(true);
            fields.add(f);
        }
        return fields.toArray(new Field[0]);
    }

    private void readFromParcel(Parcel in) {
        try {
            // Reads in the same order writeToParcel wrote. readValue returns boxed values, and
            // Field.set unboxes them into the int, long and boolean fields.
            for (Field f : fields()) f.set(this, in.readValue(QCL_Server.class.getClassLoader()));
        } catch (IllegalAccessException e) {
            // Rethrown unchecked, so the copy constructor and CREATOR need no checked-exception
            // handling.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores the given maps and lists by reference. uniqueID, the system ports, the model and
     * cloud fields, and the boolean flags are left as they were.
     */
    public void setServerInfo(String name, String host, String username, String password, String rememberPassword,
                              String port, String ssl, HashMap<String, String> localIP, String mycloudnas,
                              ArrayList<String> ddnsList, String externalIP, String loginRefresh, boolean enableAutoUpload,
                              String photoAutoUploadPath, String nasUid, String fwVersion, String mac0,
                              int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort,
                              String lastConnectAddr, String lastConnectPort, HashMap<String, String> alreadyTryList,
                              ArrayList<String> connectList, int lastConnectType) {
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.rememberPassword = rememberPassword;
        this.port = port;
        this.ssl = ssl;
        this.localIP = localIP;
        this.mycloudnas = mycloudnas;
        this.ddnsList = ddnsList;
        this.externalIP = externalIP;
        this.loginRefresh = loginRefresh;
        this.enableAutoUpload = enableAutoUpload;
        this.photoAutoUploadPath = photoAutoUploadPath;
        this.nasUid = nasUid;
        this.fwVersion = fwVersion;
        this.mac0 = mac0;
        this.internalHttpPort = internalHttpPort;
        this.internalHttpsPort = internalHttpsPort;
        this.externalHttpPort = externalHttpPort;
        this.externalHttpsPort = externalHttpsPort;
        this.lastConnectAddr = lastConnectAddr;
        this.lastConnectPort = lastConnectPort;
        this.alreadyTryList = alreadyTryList;
        this.connectList = connectList;
        this.lastConnectType = lastConnectType;
    }

    public String getUniqueID() { return uniqueID; }
    public void setUniqueID(String uniqueID) { this.uniqueID = uniqueID; }
    /** The list screens and the database key servers by their unique id. */
    public String getID() { return uniqueID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getDoRememberPassword() { return rememberPassword; }
    public void setRememberPassword(String rememberPassword) { this.rememberPassword = rememberPassword; }
    public String getSSL() { return ssl; }
    public void setSSL(String ssl) { this.ssl = ssl; }
    /**
     * Only "1" counts; "0", "" or null give false.
     */
    public boolean isSSL() { return "1".equals(ssl); }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public String getSystemPort() { return systemPort; }
    public void setSystemPort(String systemPort) { this.systemPort = systemPort; }
    public String getSystemSSLPort() { return systemSSLPort; }
    public void setSystemSSLPort(String systemSSLPort) { this.systemSSLPort = systemSSLPort; }
    public HashMap<String, String> getLocalIP() { return localIP; }
    public void setLocalIP(HashMap<String, String> localIP) { this.localIP = localIP; }

    /** The local addresses joined by ";"; the form the server list table keeps. */
    public String getLocalIPstring() {
        // Keys come out in HashMap iteration order, not the order they were added; an empty map
        // gives "".
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> it = localIP.keySet().iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) sb.append(';');
        }
        return sb.toString();
    }

    public void setLocalIPstring(String ipList) {
        // Replaces the whole map; null or a blank string leaves an empty map.
        localIP = converStringToIPList(ipList);
    }

    public HashMap<String, String> converStringToIPList(String ipList) {
        HashMap<String, String> map = new HashMap<>();
        // For example, "a; ;b;" gives {a=a, b=b}, and a repeated address collapses to one entry.
        for (String ip : splitList(ipList)) map.put(ip, ip);
        return map;
    }

    private static ArrayList<String> splitList(String list) {
        ArrayList<String> items = new ArrayList<>();
        if (list == null) return items;
        // split drops trailing empty pieces; blank middle pieces are skipped here, and kept items
        // are trimmed.
        for (String item : list.split(";")) {
            if (!item.trim().isEmpty()) items.add(item.trim());
        }
        return items;
    }

    public String getMycloudnas() { return mycloudnas; }
    public void setMycloudnas(String mycloudnas) { this.mycloudnas = mycloudnas; }
    public ArrayList<String> getDdnsList() { return ddnsList; }
    public void setDdnsList(ArrayList<String> ddnsList) { this.ddnsList = ddnsList; }
    public String getDdnsListString() { return String.join(";", ddnsList); }
    /**
     * Uses the same splitting as the local IP string, so blank names and surrounding spaces are
     * dropped.
     */
    public void setDdnsListString(String ddns) { ddnsList = splitList(ddns); }
    public String getExternalIP() { return externalIP; }
    public void setExternalIP(String externalIP) { this.externalIP = externalIP; }
    public boolean isEnableAutoUpload() { return enableAutoUpload; }
    public String getPhotoAutoUploadPath() { return photoAutoUploadPath; }
    public void setPhotoAutoUploadPath(String path) { photoAutoUploadPath = path; }
    public String getNASUid() { return nasUid; }
    public void setNASUid(String nasUid) { this.nasUid = nasUid; }
    public String getFWversion() { return fwVersion; }
    public void setFWversoin(String fwVersion) { this.fwVersion = fwVersion; }
    public String getMAC0() { return mac0; }
    public void setMAC0(String mac0) { this.mac0 = mac0; }
    public int getInternalHttpPort() { return internalHttpPort; }
    public void setInternalHttpPort(int port) { internalHttpPort = port; }
    public int getInternalHttpsPort() { return internalHttpsPort; }
    public void setInternalHttpsPort(int port) { internalHttpsPort = port; }
    public int getExternalHttpPort() { return externalHttpPort; }
    public void setExternalHttpPort(int port) { externalHttpPort = port; }
    public int getExternalHttpsPort() { return externalHttpsPort; }
    public void setExternalHttpsPort(int port) { externalHttpsPort = port; }
    public String getLastConnectAddr() { return lastConnectAddr; }
    public void setLastConnectAddr(String addr) { lastConnectAddr = addr; }
    public String getLastConnectPort() { return lastConnectPort; }
    public void setLastConnectPort(String port) { lastConnectPort = port; }
    public int getLastConnectType() { return lastConnectType; }
    public void setLastConnectType(int type) { lastConnectType = type; }
    public HashMap<String, String> getAlreadytryList() { return alreadyTryList; }
    public ArrayList<String> getConnectList() { return connectList; }

    public boolean isAlreadyTry(String address, String port) {
        // True only when this address was last tried with exactly this port. An unknown address
        // gives null and so false. port must not be null, because equals is called on it.
        return port.equals(alreadyTryList.get(address));
    }

    public void addAlreadyTryAddress(String address, String port) {
        // Overwrites any earlier port recorded for the same address.
        alreadyTryList.put(address, port);
    }

    /**
     * Assigns a new map rather than clearing the old one, so a map obtained earlier through
     * getAlreadytryList keeps its old entries and stops seeing later additions.
     */
    public void cleanAlreadyConnectList() { alreadyTryList = new HashMap<>(); }
    public void cleanConnectList() { connectList = new ArrayList<>(); }

    public void cleanLoginRelatedList() {
        cleanAlreadyConnectList();
        cleanConnectList();
    }

    /**
     * -1 is the same value lastConnectType starts with.
     */
    public void resetLastConnectionInfo() {
        lastConnectAddr = "";
        lastConnectPort = "";
        lastConnectType = -1;
    }

    public boolean isUseAutoPort() { return useAutoPort; }
    public void setUseAutoPort(boolean useAutoPort) { this.useAutoPort = useAutoPort; }
    public String getUserInputInternalPort() { return userInputInternalPort; }
    public void setUserInputInternalPort(String port) { userInputInternalPort = port; }
    public String getUserInputExternalPort() { return userInputExternalPort; }
    public void setUserInputExternalPort(String port) { userInputExternalPort = port; }
    public int getHostUseInputPortMode() { return hostUseInputPortMode; }
    public void setHostUseInputPortMode(int mode) { hostUseInputPortMode = mode; }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = modelName; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getInternalModelName() { return internalModelName; }
    public void setInternalModelName(String name) { internalModelName = name; }
    public String getDisplayModelName() { return displayModelName; }
    public void setDisplayModelName(String displayModelName) { this.displayModelName = displayModelName; }
    public boolean isQGenie() { return isQGenie; }
    public void setIsQGenie(boolean isQGenie) { this.isQGenie = isQGenie; }
    public boolean isGuestLogin() { return isGuestLogin; }
    public void setIsGuestLogin(boolean isGuestLogin) { this.isGuestLogin = isGuestLogin; }
    public boolean isUnknownDomainIP() { return unknownDomainIP; }
    public void setUnknownDomainIP(boolean unknown) { unknownDomainIP = unknown; }
    public boolean isUserHome() { return userHome; }
    public void setUserHome(boolean userHome) { this.userHome = userHome; }
    public boolean isQsyncFolderEnable() { return qsyncFolderEnable; }
    public void setQsyncFolderEnable(boolean enable) { qsyncFolderEnable = enable; }
    public boolean isSslCertificatePass() { return sslCertificatePass; }
    public void setSslCertificatePass(boolean pass) { sslCertificatePass = pass; }
    public boolean isHasSSLLoginPass() { return hasSSLLoginPass; }
    public void setHasSSLLoginPass(boolean pass) { hasSSLLoginPass = pass; }
    public boolean isTryDefaultPort() { return tryDefaultPort; }
    public void setTryDefaultPort(boolean tryDefaultPort) { this.tryDefaultPort = tryDefaultPort; }
    public boolean getIsConfigured() { return isConfigured; }
    public void setIsConfigured(boolean configured) { isConfigured = configured; }
    public boolean isTVRemoteServer() { return tvRemoteServer; }
    public void setTVRemoteServer(boolean tvRemote) { tvRemoteServer = tvRemote; }
    public boolean isTVRemoteByAuto() { return tvRemoteByAuto; }
    public void setTVRemoteByAuto(boolean byAuto) { tvRemoteByAuto = byAuto; }
    public boolean isSameNasConfirmSuccess() { return sameNasConfirmSuccess; }
    public void setSameNasConfirmSuccess(boolean success) { sameNasConfirmSuccess = success; }
    public String getQtoken() { return qtoken; }
    public void setQtoken(String qtoken) { this.qtoken = qtoken; }
    public String getCuid() { return cuid; }
    public void setCuid(String cuid) { this.cuid = cuid; }
    public String getQid() { return qid; }
    public void setQid(String qid) { this.qid = qid; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getVlinkId() { return vlinkId; }
    public void setVlinkId(String vlinkId) { this.vlinkId = vlinkId; }
    public int getCloudDeviceBelongType() { return cloudDeviceBelongType; }
    public void setCloudDeviceBelongType(int type) { cloudDeviceBelongType = type; }

    /** Forgets the cloud account the server came from. */
    public void resetQIDInfo() {
        qid = "";
        deviceId = "";
        vlinkId = "";
        cloudDeviceBelongType = -1;
    }

    public String getMappedLocalPort() { return mappedLocalPort; }
    public void setMappedLocalPort(String port) { mappedLocalPort = port; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    /** The search service's session id on this NAS. */
    public String getNasAuthSid() { return nasAuthSid; }
    public void setNasAuthSid(String sid) { nasAuthSid = sid; }
    /** Files the search service knows, and how many of them it has indexed. */
    public int getTotalFileCount() { return totalFileCount; }
    public void setTotalFileCount(int count) { totalFileCount = count; }
    public long getNowIndexedFileCount() { return nowIndexedFileCount; }
    public void setNowIndexedFileCount(long count) { nowIndexedFileCount = count; }
    public long getModifiedTime() { return modifiedTime; }
    public void setModifiedTime(long time) { modifiedTime = time; }
    /**
     * Wall-clock milliseconds, the same source the field initializer uses.
     */
    public void updateModifiedTime() { modifiedTime = System.currentTimeMillis(); }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // writeValue tags each value with its type so that readFromParcel can rebuild it with
            // readValue; the field order must match fields() on both sides.
            for (Field f : fields()) dest.writeValue(f.get(this));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<QCL_Server> CREATOR = new Creator<QCL_Server>() {
        @Override
        public QCL_Server createFromParcel(Parcel in) {
            // Starts from defaults and then overwrites every instance field, the same path the
            // copy constructor takes.
            QCL_Server server = new QCL_Server();
            server.readFromParcel(in);
            return server;
        }

        @Override
        public QCL_Server[] newArray(int size) { return new QCL_Server[size]; }
    };
}
