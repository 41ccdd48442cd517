/*
 * Wraps one logged-in system session. The constructor pulls the session id, admin flag, qtoken and
 * emergency try counters out of a login answer and fills a SYSSystemInfo, which later answers can
 * refresh through updateSystemInfo. Every request goes through mServer.sendCommand, and appRequest
 * adds a check that the answer's auth-passed tag is "1", so each package and volume call either
 * gets a checked answer or throws QtsHttpException. Package calls update the caller's
 * SYSAppCenterQPKGEntry in place, and the volume and pool lists are both read from the volume-info
 * request through volumeRows.
 */
package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The NAS's system service as one login answer described it (session id, account, firmware, model), and the
 * system requests made with that session: app packages, volumes, logout.
 */
public class QtsHttpSystem {

    private final QtsHttpServer mServer;
    /**
     * Sent with every request of this session; it is read once from the login answer and never
     * changes.
     */
    private final String mSid;
    private final String mIsAdmin;
    private final String mQtoken;
    private final String mEmergencyTryCount;
    private final String mEmergencyTryLimit;
    /**
     * The same instance is handed out by getSystemInfo and changed in place by updateSystemInfo,
     * so holders see later refreshes.
     */
    private final SYSSystemInfo mSystemInfo = new SYSSystemInfo();

    /** Reads an authLogin.cgi answer (XML). */
    public QtsHttpSystem(QtsHttpServer server, String xml) {
        mServer = server;
        mSid = QtsHttpServer.getTag(xml, "authSid");
        mIsAdmin = QtsHttpServer.getTag(xml, "isAdmin");
        mQtoken = QtsHttpServer.getTag(xml, "qtoken");
        mEmergencyTryCount = QtsHttpServer.getTag(xml, "emergency_try_count");
        mEmergencyTryLimit = QtsHttpServer.getTag(xml, "emergency_try_limit");
        // Runs after the final fields are set, because updateSystemInfo reads mIsAdmin for the
        // admin flag.
        updateSystemInfo(xml);
    }

    /** Takes the system fields of an answer (a login or a system-info answer); fields it lacks stay. */
    public void updateSystemInfo(String xml) {
        SYSSystemInfo i = mSystemInfo;
        i.setModelName(keep(xml, HTTPRequestConfig.SYSTEM_SYSTEMINFO_RETURNKEY_MODEL_NAME, i.getModelName()));
        i.setDisplayModelName(keep(xml, HTTPRequestConfig.SYSTEM_SYSTEMINFO_RETURNKEY_DISPLAY_MODEL_NAME, i.getDisplayModelName()));
        i.setInternalModelName(keep(xml, "internalModelName", i.getInternalModelName()));
        i.setDeviceHostName(keep(xml, HTTPRequestConfig.SYSTEM_SYSTEMINFO_RETURNKEY_SERVER_NAME, i.getDeviceHostName()));
        i.setFirmwareVersion(keep(xml, HTTPRequestConfig.SYSTEM_SYSTEMINFO_RETURNKEY_FIRMWARE_VERSION, i.getFirmwareVersion()));
        i.setFirmwareBuild(keep(xml, HTTPRequestConfig.SYSTEM_SYSTEMINFO_RETURNKEY_FIRMWARE_BUILD, i.getFirmwareBuild()));
        i.setPlatform(keep(xml, HTTPRequestConfig.SYSTEM_SYSTEMINFO_RETURNKEY_PLATFORM, i.getPlatform()));
        i.setCuid(keep(xml, "cuid", i.getCuid()));
        i.setUserId(keep(xml, "userId", i.getUserId()));
        i.setAppVersion(keep(xml, "appVersion", i.getAppVersion()));
        i.setRtTranscode(keep(xml, "rtTranscode", i.getRtTranscode()));
        i.setQsync(keep(xml, "qsync", i.getQsync()));
        i.setWritable(keep(xml, "writable", i.getWritable()));
        i.setUserHome(keep(xml, "userHome", i.getUserHome()));
        // HAL travels as "1"/"0" text, so the current boolean is turned into that text for keep to
        // fall back on; for example, a missing HAL tag with isHAL() true yields "1" and stays
        // true.
        i.setHAL("1".equals(keep(xml, "HAL", i.isHAL() ? "1" : "0")));
        // The current bit set is passed as decimal text so that an empty tag leaves it unchanged
        // after the round trip through parseLong.
        i.setFunctionBit(Long.parseLong(keep(xml, "functionBit", Long.toString(i.getFunctionBit()))));
        // Always taken from the login answer's isAdmin and not from xml, so a later system-info
        // answer cannot change it.
        i.setAdmin("1".equals(mIsAdmin));
    }

    /**
     * Returns the tag's value, or old when that value is empty; for example, an empty firmware tag
     * keeps the previous firmware version.
     */
    private static String keep(String xml, String tag, String old) {
        String v = QtsHttpServer.getTag(xml, tag);
        return v.isEmpty() ? old : v;
    }

    public String getSid() {
        return mSid;
    }

    /** "1" for an administrator. */
    public String getIsAdmin() {
        return mIsAdmin;
    }

    /** The login token the NAS gave when asked to remember the login ("" otherwise). */
    public String getQtoken() {
        return mQtoken;
    }

    public String getCuid() {
        return mSystemInfo.getCuid();
    }

    public String getFWversion() {
        return mSystemInfo.getFirmwareVersion();
    }

    public String getModelName() {
        return mSystemInfo.getModelName();
    }

    public String getDisPlayModelName() {
        return mSystemInfo.getDisplayModelName();
    }

    public String getEmergencyTryCount() {
        return mEmergencyTryCount;
    }

    public String getEmergencyTryLimit() {
        return mEmergencyTryLimit;
    }

    public SYSSystemInfo getSystemInfo() {
        return mSystemInfo;
    }

    /** Ends the session on the NAS. */
    public void logout() {
        try {
            // Any failure is swallowed, so logout returns normally whether or not the NAS ended
            // the session.
            mServer.sendCommand(HTTPRequestConfig.SYSTEM_BASE + "authLogin.cgi?logout=1&sid=%s", mSid);
        } catch (QtsHttpException ignored) {
        }
    }

    /** The package's present state on the NAS (installed, enabled, queue/download/install progress). */
    public SYSAppCenterQPKGEntry getQPKGStatus(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        String xml = appRequest(HTTPRequestConfig.COMMAND_SYSTEM_GET_QPKG_STATUS, mSid);
        // Cleared first so that a package absent from the answer reads as not installed, not
        // enabled, with status NULL.
        entry.installed = false;
        entry.enabled = false;
        entry.qpkgStatus = SYSDefineValue.APP_CENTER_QPKG_STATUS_NULL;
        // Items are matched by package name with no break, so if several items share the name, the
        // last one's values remain.
        for (String item : QtsHttpServer.getItems(xml, "item")) {
            if (!QtsHttpServer.getTag(item, HTTPRequestConfig.SYSTEM_GET_QPKG_STATUS_RETURNKEY_NAME).equals(entry.getQpkgName()))
                continue;
            entry.installed = "1".equals(QtsHttpServer.getTag(item, HTTPRequestConfig.SYSTEM_GET_QPKG_STATUS_RETURNKEY_INSTALLED));
            entry.enabled = "1".equals(QtsHttpServer.getTag(item, HTTPRequestConfig.SYSTEM_GET_QPKG_STATUS_RETURNKEY_ENABLE));
            // A status that does not parse becomes UNKNOWN and a percent that does not parse
            // becomes -1; the entry's percent getters show it only in the download or install
            // state.
            entry.qpkgStatus = toInt(QtsHttpServer.getTag(item, HTTPRequestConfig.SYSTEM_GET_QPKG_STATUS_RETURNKEY_STATUS), SYSDefineValue.APP_CENTER_QPKG_STATUS_UNKNOWN);
            entry.percent = toInt(QtsHttpServer.getTag(item, HTTPRequestConfig.SYSTEM_GET_QPKG_STATUS_RETURNKEY_DOWNLOAD_PERCENT), -1);
        }
        return entry;
    }

    /** Starts installing the package (on the given volume, or the NAS's default one when empty). */
    public boolean installQPKG(SYSAppCenterQPKGEntry entry, String volume, QtsHttpCancelController cancel) throws QtsHttpException {
        // A null or empty volume selects the request without a volume; both forms pass an empty
        // string ahead of the package name.
        if (volume == null || volume.isEmpty())
            appRequest(HTTPRequestConfig.COMMAND_SYSTEM_INSTALL_QPKG, "", entry.getQpkgName(), mSid);
        else
            appRequest(HTTPRequestConfig.COMMAND_SYSTEM_INSTALL_QPKG_WITH_VOLUME, "", entry.getQpkgName(), volume, mSid);
        // Returns true whenever the request is accepted; a refusal or failure arrives instead as a
        // QtsHttpException from appRequest.
        return true;
    }

    public boolean enableQPKG(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        appRequest(HTTPRequestConfig.COMMAND_SYSTEM_ENABLE_QPKG, entry.getQpkgName(), mSid);
        return true;
    }

    /** Storage pools hold the volumes on NAS with that file system (function bit). */
    public boolean isZfsSupport() {
        return mSystemInfo.isSupport(SYSSystemInfo.FUNC_BIT_QTS_HERO);
    }

    public ArrayList<SYSVolumeInfo> getVolumeInfo(QtsHttpCancelController cancel) throws QtsHttpException {
        ArrayList<SYSVolumeInfo> list = new ArrayList<>();
        // Each row becomes one SYSVolumeInfo; a status that is not an integer becomes
        // VOLUME_STATUS_UNKNOWN.
        for (String row : volumeRows())
            list.add(new SYSVolumeInfo(QtsHttpServer.getTag(row, HTTPRequestConfig.SYSTEM_VOLUME_INFO_RETURNKEY_VOLUME_NO),
                    QtsHttpServer.getTag(row, HTTPRequestConfig.SYSTEM_VOLUME_INFO_RETURNKEY_VOLUME_LABEL),
                    toInt(QtsHttpServer.getTag(row, HTTPRequestConfig.SYSTEM_VOLUME_INFO_RETURNKEY_VOLUME_STATUS), SYSDefineValue.VOLUME_STATUS_UNKNOWN)));
        return list;
    }

    public ArrayList<StorageSnapshotsPoolInfo> getStorageSnapshotsPoolInfoList(QtsHttpCancelController cancel) throws QtsHttpException {
        // LinkedHashSet drops repeated pool ids but keeps the order in which they were first seen;
        // for example, rows in pools 1, 1, 2 give two entries, 1 then 2.
        LinkedHashSet<String> pools = new LinkedHashSet<>();
        for (String row : volumeRows())
            pools.add(QtsHttpServer.getTag(row, HTTPRequestConfig.SYSTEM_VOLUME_INFO_RETURNKEY_POOL_ID));
        ArrayList<StorageSnapshotsPoolInfo> list = new ArrayList<>();
        for (String pool : pools)
            list.add(new StorageSnapshotsPoolInfo(pool));
        return list;
    }

    /**
     * Each call makes its own volume-info request, so the volume list and the pool list each cost
     * one round trip.
     */
    private ArrayList<String> volumeRows() throws QtsHttpException {
        return QtsHttpServer.getItems(appRequest(HTTPRequestConfig.COMMAND_SYSTEM_GET_VOLUME_INFO, mSid),
                HTTPRequestConfig.SYSTEM_VOLUME_INFO_RETURNKEY_VOLUME_ROW);
    }

    /** A request on this session; the NAS answers authPassed 0 when the session is gone or the user may not do it. */
    private String appRequest(String command, Object... args) throws QtsHttpException {
        String xml = mServer.sendCommand(command, args);
        // Only an exact "1" passes; any other value, including an empty one, throws.
        if (!"1".equals(QtsHttpServer.getTag(xml, HTTPRequestConfig.APP_REQUEST_RETURNKEY_AUTH_PASSED)))
            throw new QtsHttpException("request refused by the NAS");
        return xml;
    }

    /**
     * Trims before parsing, so " 5 " gives 5; any text that Integer.parseInt rejects gives def.
     */
    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
