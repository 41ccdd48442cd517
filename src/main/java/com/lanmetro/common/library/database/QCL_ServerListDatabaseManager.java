/*
 * Reads and writes saved servers and the auto-login id list in the shared database, mapping each
 * serverlist row to a QCL_Server. toValues and toServer are the two halves of that mapping, and a
 * column added to one must be handled in the other, or it will either not persist or read back
 * empty. Rows are keyed by unique_id, which also links the AutoLogin table to the servers.
 * Deleting a server through delete removes its AutoLogin entry as well.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

/** The saved servers (table serverlist) and the servers to log in at launch (table AutoLogin). */
public class QCL_ServerListDatabaseManager extends QCL_SQLiteDatabaseManager {

    public static final String TABLE_SERVERLIST = "serverlist";
    public static final String TABLE_AUTOLOGIN = "AutoLogin";

    public QCL_ServerListDatabaseManager(Context context) {
        // The database name and version come from the parent class's defaults, so this helper
        // opens the same file as the other helpers built on them.
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }

    /** Most recently used first. */
    public ArrayList<QCL_Server> getServerList() {
        ArrayList<QCL_Server> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ties on time_used are broken by the newer row id, so two servers saved with the same
        // time list the later-inserted one first.
        try (Cursor c = db.query(TABLE_SERVERLIST, null, null, null, null, null, "time_used DESC, _id DESC")) {
            while (c.moveToNext()) {
                list.add(toServer(c));
            }
        }
        return list;
    }

    public void insert(QCL_Server server) {
        getWritableDatabase().insert(TABLE_SERVERLIST, null, toValues(server));
    }

    /**
     * Overwrites every mapped column of the matching row, including the fixed values toValues
     * writes, and returns the number of rows changed; 0 means no server has that id.
     */
    public int update(String uniqueID, QCL_Server server) {
        return getWritableDatabase().update(TABLE_SERVERLIST, toValues(server), "unique_id = ?", new String[]{uniqueID});
    }

    public int delete(String uniqueID) {
        // The AutoLogin entry is removed first so that no auto-login id is left pointing at a
        // deleted server. The returned count covers only serverlist rows.
        getWritableDatabase().delete(TABLE_AUTOLOGIN, "AutoLoginID = ?", new String[]{uniqueID});
        return getWritableDatabase().delete(TABLE_SERVERLIST, "unique_id = ?", new String[]{uniqueID});
    }

    public int setCloudAccessPermission(String uniqueID, boolean permitted) {
        ContentValues v = new ContentValues();
        // The flag is stored as the text "1" or "0", unlike the boolean columns toValues writes.
        v.put("cloud_access_permission", permitted ? "1" : "0");
        return getWritableDatabase().update(TABLE_SERVERLIST, v, "unique_id = ?", new String[]{uniqueID});
    }

    public ArrayList<String> getAutoLoginServerIds() {
        ArrayList<String> ids = new ArrayList<>();
        // Ordered by ascending time_used, so the earliest-added auto-login server comes first.
        try (Cursor c = getReadableDatabase().query(TABLE_AUTOLOGIN, new String[]{"AutoLoginID"}, null, null, null, null, "time_used")) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    public void addAutoLoginServerId(String uniqueID) {
        ContentValues v = new ContentValues();
        v.put("AutoLoginID", uniqueID);
        v.put("time_used", System.currentTimeMillis());
        // CONFLICT_REPLACE deletes any row clashing on a unique or primary-key constraint before
        // inserting, so re-adding an id under such a constraint refreshes its time rather than
        // failing.
        getWritableDatabase().insertWithOnConflict(TABLE_AUTOLOGIN, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteAutoLoginTable() {
        getWritableDatabase().delete(TABLE_AUTOLOGIN, null, null);
    }

    /**
     * Builds the full column set for insert and update. Boolean getters are put as Booleans, which
     * SQLite stores as integers 1 and 0, and toServer reads them back with num(...) != 0.
     */
    private static ContentValues toValues(QCL_Server s) {
        ContentValues v = new ContentValues();
        v.put("unique_id", s.getUniqueID());
        v.put("name", s.getName());
        v.put("hostip", s.getHost());
        v.put("internetip", s.getExternalIP());
        v.put("localip", s.getLocalIPstring());
        v.put("mycloudnas", s.getMycloudnas());
        v.put("ddns", s.getDdnsListString());
        v.put("login_id", s.getUsername());
        v.put("login_password", s.getPassword());
        v.put("remember_password", s.getDoRememberPassword());
        v.put("ssl_login", s.getSSL());
        v.put("port", s.getPort());
        v.put("system_port", s.getSystemPort());
        v.put("system_ssl_port", s.getSystemSSLPort());
        // Columns from here on that are given constants are not taken from QCL_Server. Every
        // insert or update resets them to these values.
        v.put("web_port", 0);
        v.put("web_ssl_port", 0);
        // The server's modified time becomes time_used, which getServerList sorts on. Saving with
        // a newer time moves the server to the top of the list.
        v.put("time_used", s.getModifiedTime());
        v.put("photo_auto_upload_path", s.getPhotoAutoUploadPath());
        v.put("nas_uid", s.getNASUid());
        v.put("fw_version", s.getFWversion());
        v.put("mac0", s.getMAC0());
        v.put("internal_http_port", s.getInternalHttpPort());
        v.put("internal_https_port", s.getInternalHttpsPort());
        v.put("external_http_port", s.getExternalHttpPort());
        v.put("external_https_port", s.getExternalHttpsPort());
        v.put("last_connect_address", s.getLastConnectAddr());
        v.put("last_connect_port", s.getLastConnectPort());
        v.put("last_connect_type", s.getLastConnectType());
        // A saved server's use-auto-port flag is stored as an integer and restored with num(...)
        // != 0.
        v.put("use_auto_port", s.isUseAutoPort());
        v.put("user_input_internal_port", s.getUserInputInternalPort());
        v.put("user_input_external_port", s.getUserInputExternalPort());
        v.put("user_input_port_mode", s.getHostUseInputPortMode());
        v.put("model_name", s.getPlatform());
        v.put("display_model_name", s.getDisplayModelName());
        v.put("is_qgenie", s.isQGenie());
        v.put("is_guest_login", s.isGuestLogin());
        v.put("unknown_domainip", s.isUnknownDomainIP());
        v.put("system_cmd_process_failed", false);
        v.put("user_home", s.isUserHome());
        v.put("qsync", false);
        v.put("qsync_folder", s.isQsyncFolderEnable());
        // The column name differs from the getter: ssl_certificate_stored holds
        // isSslCertificatePass, and toServer maps it back to setSslCertificatePass.
        v.put("ssl_certificate_stored", s.isSslCertificatePass());
        v.put("pair_status", 0);
        v.put("unpair_status", 0);
        v.put("need_to_update_pair_at_next_login", false);
        v.put("qtoken", s.getQtoken());
        v.put("tv_remote_devices", s.isTVRemoteServer());
        v.put("is_openin_nas", false);
        v.put("has_ssl_login_pass", s.isHasSSLLoginPass());
        v.put("is_newserver", false);
        v.put("is_support_sleep_mode", false);
        v.put("is_monitorfolder_nas", false);
        v.put("cloud_qid", s.getQid());
        v.put("cloud_device_id", s.getDeviceId());
        v.put("cloud_device_type", s.getCloudDeviceBelongType());
        v.put("cuid", s.getCuid());
        v.put("try_default_port", s.isTryDefaultPort());
        v.put("is_qts_hero_server", false);
        v.put("is_logged_out", false);
        v.put("password_ui_shown", false);
        return v;
    }

    /**
     * Reads only the columns that map to QCL_Server; the constant-valued columns from toValues are
     * skipped. getColumnIndexOrThrow throws IllegalArgumentException if a named column is absent
     * from the row.
     */
    private static QCL_Server toServer(Cursor c) {
        QCL_Server s = new QCL_Server();
        s.setUniqueID(str(c, "unique_id"));
        s.setName(str(c, "name"));
        s.setHost(str(c, "hostip"));
        s.setExternalIP(str(c, "internetip"));
        s.setLocalIPstring(str(c, "localip"));
        s.setMycloudnas(str(c, "mycloudnas"));
        s.setDdnsListString(str(c, "ddns"));
        s.setUsername(str(c, "login_id"));
        s.setPassword(str(c, "login_password"));
        s.setRememberPassword(str(c, "remember_password"));
        s.setSSL(str(c, "ssl_login"));
        s.setPort(str(c, "port"));
        s.setSystemPort(str(c, "system_port"));
        s.setSystemSSLPort(str(c, "system_ssl_port"));
        // time_used is read as a long, because it carries the millisecond time written from
        // getModifiedTime.
        s.setModifiedTime(c.getLong(c.getColumnIndexOrThrow("time_used")));
        s.setPhotoAutoUploadPath(str(c, "photo_auto_upload_path"));
        s.setNASUid(str(c, "nas_uid"));
        s.setFWversoin(str(c, "fw_version"));
        s.setMAC0(str(c, "mac0"));
        s.setInternalHttpPort(num(c, "internal_http_port"));
        s.setInternalHttpsPort(num(c, "internal_https_port"));
        s.setExternalHttpPort(num(c, "external_http_port"));
        s.setExternalHttpsPort(num(c, "external_https_port"));
        s.setLastConnectAddr(str(c, "last_connect_address"));
        s.setLastConnectPort(str(c, "last_connect_port"));
        s.setLastConnectType(num(c, "last_connect_type"));
        // Integer flags become booleans by a non-zero test, so any non-zero stored value reads as
        // true.
        s.setUseAutoPort(num(c, "use_auto_port") != 0);
        s.setUserInputInternalPort(str(c, "user_input_internal_port"));
        s.setUserInputExternalPort(str(c, "user_input_external_port"));
        s.setHostUseInputPortMode(num(c, "user_input_port_mode"));
        s.setPlatform(str(c, "model_name"));
        s.setDisplayModelName(str(c, "display_model_name"));
        s.setIsQGenie(num(c, "is_qgenie") != 0);
        s.setIsGuestLogin(num(c, "is_guest_login") != 0);
        s.setUnknownDomainIP(num(c, "unknown_domainip") != 0);
        s.setUserHome(num(c, "user_home") != 0);
        s.setQsyncFolderEnable(num(c, "qsync_folder") != 0);
        s.setSslCertificatePass(num(c, "ssl_certificate_stored") != 0);
        s.setQtoken(str(c, "qtoken"));
        s.setTVRemoteServer(num(c, "tv_remote_devices") != 0);
        s.setHasSSLLoginPass(num(c, "has_ssl_login_pass") != 0);
        s.setQid(str(c, "cloud_qid"));
        s.setDeviceId(str(c, "cloud_device_id"));
        s.setCloudDeviceBelongType(num(c, "cloud_device_type"));
        s.setCuid(str(c, "cuid"));
        s.setTryDefaultPort(num(c, "try_default_port") != 0);
        return s;
    }

    private static String str(Cursor c, String column) {
        // A null column value becomes "", so string fields restored from the database are never
        // null.
        String value = c.getString(c.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

    private static int num(Cursor c, String column) {
        // Returns the column as an int through Cursor.getInt; used for ports, types and the stored
        // boolean flags.
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
