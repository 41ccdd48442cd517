/*
 * Serves as the shared SQLiteOpenHelper for a family of apps: it builds a fixed set of core tables
 * plus optional tables chosen by the resolved package name, both when a file is created and every
 * time it is opened. Table creation uses CREATE TABLE IF NOT EXISTS in both onCreate and onOpen,
 * so a file that lacks a table gains it on the next open, while changes to existing tables go
 * through QCL_GlobalValueDatabase in onUpgrade. The overridden getters and close take one static
 * lock, and the create and open callbacks take it again from inside those getters. The getters
 * retry a failed open once and may return null. The two static methods map the resolved package to
 * a file name and version of the kind the constructor takes.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses share the static lock and the package-based table choice. The package name is read
 * once in the constructor and decides which optional tables onCreate and onOpen build for the life
 * of the instance.
 */
public class QCL_SQLiteDatabaseManager extends SQLiteOpenHelper {

    /**
     * Prefix for the retry messages that the two database getters write to the debug log.
     */
    private static final String TAG = "QCL_SQLiteDatabaseManager - ";
    /**
     * File names handed to SQLiteOpenHelper, one of which getDefaultDatabaseName picks per
     * package. Changing a value makes the helper open a new, empty file under the new name rather
     * than rename the old one.
     */
    public static final String DATABASENAME_QNAP = "qnap_db";
    public static final String DATABASENAME_QFILE = "qfile_universal_db";
    public static final String DATABASENAME_QFILEHD = "qfilehd_db";
    public static final String DATABASENAME_QMANAGER = "qmanager_universal_db";
    public static final String DATABASENAME_QMANAGER_FUJITSU = "fujitsunasmanager_universal_db";
    public static final String DATABASENAME_QMANAGER_GENERIC = "nassystemmanager_universal_db";
    public static final String DATABASENAME_QPHOTO = "qhoto_db";
    /**
     * DATABASENAME_QPHOTO and DATABASENAME_QUMAGIE hold the same string, so the two packages that
     * map to them use the same file name and the same schema.
     */
    public static final String DATABASENAME_QUMAGIE = "qhoto_db";
    public static final String DATABASENAME_QMANAGERHD = "qmanagerhd_db";
    public static final String DATABASENAME_QPHOTOHD = "qhotohd_db";
    public static final String DATABASENAME_QMUSIC = "qmusic_db";
    public static final String DATABASENAME_QMUSICHD = "qmusichd_db";
    public static final String DATABASENAME_QVIDEO = "qvideo_db";
    public static final String DATABASENAME_QSYNC = "qsync_db";
    public static final String DATABASENAME_QFILE_FUJITSU = "fujitsunasexplorer_universal_db";
    public static final String DATABASENAME_QFILE_GENERIC = "nasfileexplorer_universal_db";
    public static final String DATABASENAME_QMAIL = "qmail_db";
    public static final String DATABASENAME_QMEDIA = "qmedia_db";
    public static final String DATABASENAME_QMEDIA_TV = "qmedia_tv_db";
    public static final String DATABASENAME_QGET = "QG_db";
    public static final String DATABASENAME_QVR = "qvr_db";
    public static final String DATABASENAME_QULALA = "qulala_db";
    public static final String DATABASENAME_QSIRCH = "qsirch_db";
    public static final String DATABASENAME_KOICAST = "koicast_db";
    public static final String DATABASENAME_SYNCED_VIEW = "synced_view_db";
    /**
     * Schema versions for SQLiteOpenHelper. getDefaultDatabaseVersion returns DATABASEVERSION_QGET
     * only for the DATABASENAME_QGET file and DATABASEVERSION_QNAP for every other file. Raising a
     * value makes the helper call onUpgrade on the next open of a file stored at a lower version.
     */
    public static final int DATABASEVERSION_QNAP = 4;
    public static final int DATABASEVERSION_QMAIL = 4;
    public static final int DATABASEVERSION_QGET = 13;

    /**
     * Kept for the package checks in the create and open callbacks, and passed to the upgrade
     * helper in onUpgrade.
     */
    protected Context mContext;
    /**
     * Resolved package name that picks the optional tables. The empty default is replaced in the
     * constructor before any database can be opened, because the SQLiteOpenHelper constructor does
     * not open the file.
     */
    private String mAppPackageName = "";

    /**
     * One lock for every instance of this class and its subclasses, so opens and closes of
     * different files also wait on each other. Java monitors are re-entrant, which lets onCreate
     * and onOpen take it again when the helper calls them from inside getReadableDatabase or
     * getWritableDatabase on the same thread.
     */
    protected static volatile Object mDatabaseLock = new Object();

    /**
     * Passes name, factory and version straight to SQLiteOpenHelper. No file is opened here, so a
     * problem with the file, name or version only surfaces on the first getter call.
     */
    public QCL_SQLiteDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
        // Cached, so onCreate and onOpen compare against this value instead of calling the utility
        // on every callback.
        mAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(context);
    }

    /**
     * The helper calls this only when the file has no schema version yet, from inside a getter
     * that already holds mDatabaseLock. It builds serverlist and AutoLogin for every package, then
     * the optional tables picked by mAppPackageName. A table added only here reaches newly created
     * files but not files that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Taken again although the calling getter already holds it. On the same thread this does
        // not block, and it keeps the statements locked if the method is ever reached another way.
        synchronized (mDatabaseLock) {
            // Main server table. unique_id is UNIQUE, so a second row with the same value is
            // rejected or replaced, depending on the conflict mode the caller uses. Every column
            // marked not null without a DEFAULT, such as cloud_device_type or password_ui_shown,
            // must be supplied on insert. Only cloud_access_permission, func_bit and host_type
            // have defaults.
            db.execSQL("CREATE TABLE if not exists serverlist (_id INTEGER primary key autoincrement, " +
                    "unique_id text not null UNIQUE, " +
                    "pair_id text, " +
                    "name text not null, " +
                    "hostip text not null, " +
                    "internetip text, " +
                    "localip text, " +
                    "mycloudnas text, " +
                    "ddns text, " +
                    "login_id text, " +
                    "login_password text, " +
                    "remember_password BOOLEAN not null," +
                    "ssl_login BOOLEAN not null," +
                    "port INTEGER not null," +
                    "system_port INTEGER not null," +
                    "system_ssl_port INTEGER not null," +
                    "web_port INTEGER not null," +
                    "web_ssl_port INTEGER not null," +
                    "time_used DATETIME not null," +
                    "webdav_port text, " +
                    "login_refresh text, " +
                    "song_cache_number text, " +
                    "photo_auto_upload_path text, " +
                    "nas_uid text, " +
                    "fw_version text, " +
                    "fw_number text, " +
                    "fw_build text, " +
                    "mac0 text, " +
                    "mac_list text, " +
                    "internal_http_port text, " +
                    "internal_https_port text, " +
                    "external_http_port text, " +
                    "external_https_port text, " +
                    "last_connect_address text, " +
                    "last_connect_port text, " +
                    "already_try_address_list text, " +
                    "connect_list text, " +
                    "last_connect_type text, " +
                    "remember_login_first_priority text, " +
                    "use_auto_port BOOLEAN not null," +
                    "user_input_internal_port text, " +
                    "user_input_external_port text, " +
                    "user_input_port_mode INTEGER not null," +
                    "model_name text, " +
                    "internal_model_name text, " +
                    "display_model_name text, " +
                    "is_qgenie BOOLEAN not null," +
                    "is_guest_login BOOLEAN not null," +
                    "login_first_priority text, " +
                    "unknown_domainip BOOLEAN not null, " +
                    "system_cmd_process_failed BOOLEAN not null, " +
                    "user_home BOOLEAN not null, " +
                    "qsync BOOLEAN not null, " +
                    "qsync_folder BOOLEAN not null, " +
                    "qsync_ver text, " +
                    "ssl_certificate_stored BOOLEAN not null, " +
                    "pair_status INTEGER not null, " +
                    "unpair_status INTEGER not null, " +
                    "need_to_update_pair_at_next_login BOOLEAN not null, " +
                    "qtoken text, " +
                    "group_uid text," +
                    "tv_remote_devices BOOLEAN, " +
                    "is_openin_nas BOOLEAN not null, " +
                    "openin_upload_path text, " +
                    "has_ssl_login_pass BOOLEAN not null, " +
                    "NasUserUid text, " +
                    "is_newserver BOOLEAN not null, " +
                    "is_support_sleep_mode BOOLEAN not null, " +
                    "is_check_file_system_not_show_again BOOLEAN, " +
                    "is_monitorfolder_nas BOOLEAN not null, " +
                    "monitorfolder_upload_path text, " +
                    "monitorfolder_upload_displaypath text, " +
                    "photo_auto_upload_displaypath text, " +
                    "openin_upload_displaypath text, " +
                    "cloud_qid text, " +
                    "cloud_device_id text, " +
                    "cloud_device_type INTEGER not null, " +
                    "cloud_access_token text, " +
                    "cloud_refresh_token text, " +
                    "cloud_access_permission text DEFAULT '1', " +
                    "func_bit INTEGER DEFAULT 0, " +
                    "cuid text, " +
                    "recycle BOOLEAN, " +
                    "metadata BLOB, " +
                    "try_default_port BOOLEAN not null, " +
                    "is_qts_hero_server BOOLEAN not null, " +
                    "host_type INTEGER DEFAULT 0, " +
                    "oauth_access_token text, " +
                    "oauth_refresh_token text, " +
                    "oauth_token_type text, " +
                    "is_logged_out BOOLEAN not null, " +
                    "login_first_priority_address text, " +
                    "password_ui_shown BOOLEAN not null, " +
                    "organization_id text, " +
                    "organization_name text " +
                    ");");
            // AutoLoginID is unique, so each id can appear in at most one row, and time_used is
            // required.
            db.execSQL("CREATE TABLE if not exists AutoLogin (_id INTEGER primary key autoincrement, " +
                    "AutoLoginID text not null unique, " +
                    "time_used DATETIME not null);");
            // This test is separate from the if/else chain below, so one package can receive
            // MonitorServer and the profile table and view as well as one of the later groups. The
            // first comparison uses the cached resolved name, while the other two read
            // mContext.getPackageName() directly.
            if (mAppPackageName.equalsIgnoreCase("com.zendavel.qsync") || mContext.getPackageName().equalsIgnoreCase("com.zendavel.qfile.pro") || mContext.getPackageName().equalsIgnoreCase("com.zendavel.qfile")) {
                // Follows the early part of the serverlist layout, but unique_id is not UNIQUE, so
                // several rows may share a value. It stops at openin_upload_displaypath and has no
                // fw_number, fw_build, is_check_file_system_not_show_again, cloud, token, metadata
                // or organization columns. An insert that names those columns fails on this table.
                db.execSQL("CREATE TABLE if not exists MonitorServer (_id INTEGER primary key autoincrement, " +
                        "unique_id text not null, " +
                        "pair_id text, " +
                        "name text not null, " +
                        "hostip text not null, " +
                        "internetip text, " +
                        "localip text, " +
                        "mycloudnas text, " +
                        "ddns text, " +
                        "login_id text, " +
                        "login_password text, " +
                        "remember_password BOOLEAN not null," +
                        "ssl_login BOOLEAN not null," +
                        "port INTEGER not null," +
                        "system_port INTEGER not null," +
                        "system_ssl_port INTEGER not null," +
                        "web_port INTEGER not null," +
                        "web_ssl_port INTEGER not null," +
                        "time_used DATETIME not null," +
                        "webdav_port text, " +
                        "login_refresh text, " +
                        "song_cache_number text, " +
                        "photo_auto_upload_path text, " +
                        "nas_uid text, " +
                        "fw_version text, " +
                        "mac0 text, " +
                        "mac_list text, " +
                        "internal_http_port text, " +
                        "internal_https_port text, " +
                        "external_http_port text, " +
                        "external_https_port text, " +
                        "last_connect_address text, " +
                        "last_connect_port text, " +
                        "already_try_address_list text, " +
                        "connect_list text, " +
                        "last_connect_type text, " +
                        "remember_login_first_priority text, " +
                        "use_auto_port BOOLEAN not null," +
                        "user_input_internal_port text, " +
                        "user_input_external_port text, " +
                        "user_input_port_mode INTEGER not null," +
                        "model_name text, " +
                        "internal_model_name text, " +
                        "display_model_name text, " +
                        "is_qgenie BOOLEAN not null," +
                        "is_guest_login BOOLEAN not null," +
                        "login_first_priority text, " +
                        "unknown_domainip BOOLEAN not null, " +
                        "system_cmd_process_failed BOOLEAN not null, " +
                        "user_home BOOLEAN not null, " +
                        "qsync BOOLEAN not null, " +
                        "qsync_folder BOOLEAN not null, " +
                        "qsync_ver text, " +
                        "ssl_certificate_stored BOOLEAN not null, " +
                        "pair_status INTEGER not null, " +
                        "unpair_status INTEGER not null, " +
                        "need_to_update_pair_at_next_login BOOLEAN not null, " +
                        "qtoken text, " +
                        "group_uid text," +
                        "tv_remote_devices BOOLEAN, " +
                        "is_openin_nas BOOLEAN not null, " +
                        "openin_upload_path text, " +
                        "has_ssl_login_pass BOOLEAN not null, " +
                        "NasUserUid text, " +
                        "is_newserver BOOLEAN not null, " +
                        "is_support_sleep_mode BOOLEAN not null, " +
                        "is_monitorfolder_nas BOOLEAN not null, " +
                        "monitorfolder_upload_path text, " +
                        "monitorfolder_upload_displaypath text, " +
                        "photo_auto_upload_displaypath text, " +
                        "openin_upload_displaypath text " +
                        ");");

                // Both statements come from QCL_ServerProfileListDatabase and run only for the
                // packages matched by the test above. The table statement runs before the view
                // statement.
                db.execSQL(QCL_ServerProfileListDatabase.CREATE_TABLE_SQL);
                db.execSQL(QCL_ServerProfileListDatabase.CREATE_VIEW_SQL);
            }
            // Only the first matching branch of this chain runs, so each package gets at most one
            // of these table groups.
            if (mAppPackageName.equalsIgnoreCase("com.zendavel.qfile") || mAppPackageName.equalsIgnoreCase("com.zendavel.qfilev3")) {
                // Only time_used and display_name are required. bucket_id and album_id may be
                // null, and no column is unique, so the same album can appear more than once.
                db.execSQL("CREATE TABLE if not exists autouploadalbumtable (_id INTEGER primary key autoincrement, " +
                        "time_used DATETIME not null, " +
                        "display_name text not null, " +
                        "bucket_id text, " +
                        "album_id text" +
                        ");");

                // QsyncServer is built only in onCreate. The matching branch in onOpen leaves it
                // out, so an existing file that lacks this table does not gain it when opened.
                db.execSQL("CREATE TABLE if not exists QsyncServer (_id INTEGER primary key autoincrement, " +
                        "QsyncServerID text not null, " +
                        "time_used DATETIME not null);");
                // Each row pairs a server_uniqueid and file_name with two timestamps stored as
                // text, nas_file_time and cache_file_time, and all four are required. No
                // constraint stops two rows for the same server and file.
                db.execSQL("CREATE TABLE if not exists cachefilelist (_id INTEGER primary key autoincrement, " +
                        "server_uniqueid text not null, file_name text not null, nas_file_time text not null, cache_file_time text not null);");
            } else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
                // Song table for the matching package. server_id, FileName, FileType, Extension
                // and time_used are required, while the tag columns such as Title, Artist and Year
                // are free text and may be null.
                db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, " +
                        "server_id text not null, " +
                        "FileName text not null, " +
                        "FileType text not null, " +
                        "Extension text not null, " +
                        "LinkID text, " +
                        "SongID text, " +
                        "ImagePath text, " +
                        "audio_playtime text, " +
                        "Title text, " +
                        "Artist text, " +
                        "Album text, " +
                        "Tracknumber text, " +
                        "Genre text," +
                        "Year text," +
                        "favorite text," +
                        "time_used DATETIME not null);");
            } else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qphoto") || mAppPackageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
                // Name and Path are both required, and neither is unique.
                db.execSQL("CREATE TABLE if not exists bgmList (_id INTEGER primary key autoincrement, " +
                        "Name text not null, " +
                        "Path text not null " +
                        ");");
            }
        }
    }


    /**
     * Runs on every successful open, after onCreate or onUpgrade when those apply, still inside
     * the getter's hold on mDatabaseLock. Re-running the IF NOT EXISTS statements gives a file any
     * listed table it lacks. It never alters a table that already exists, so a new serverlist
     * column reaches existing files only through onUpgrade.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            super.onOpen(db);
            // Same statement as the serverlist creation in onCreate. After creation the table
            // already exists, so this copy only takes effect for a file where serverlist is
            // missing. Any difference between the two copies would give such a file a different
            // layout.
            db.execSQL("CREATE TABLE if not exists serverlist (_id INTEGER primary key autoincrement, " +
                    "unique_id text not null UNIQUE, " +
                    "pair_id text, " +
                    "name text not null, " +
                    "hostip text not null, " +
                    "internetip text, " +
                    "localip text, " +
                    "mycloudnas text, " +
                    "ddns text, " +
                    "login_id text, " +
                    "login_password text, " +
                    "remember_password BOOLEAN not null," +
                    "ssl_login BOOLEAN not null," +
                    "port INTEGER not null," +
                    "system_port INTEGER not null," +
                    "system_ssl_port INTEGER not null," +
                    "web_port INTEGER not null," +
                    "web_ssl_port INTEGER not null," +
                    "time_used DATETIME not null," +
                    "webdav_port text, " +
                    "login_refresh text, " +
                    "song_cache_number text, " +
                    "photo_auto_upload_path text, " +
                    "nas_uid text, " +
                    "fw_version text, " +
                    "fw_number text, " +
                    "fw_build text, " +
                    "mac0 text, " +
                    "mac_list text, " +
                    "internal_http_port text, " +
                    "internal_https_port text, " +
                    "external_http_port text, " +
                    "external_https_port text, " +
                    "last_connect_address text, " +
                    "last_connect_port text, " +
                    "already_try_address_list text, " +
                    "connect_list text, " +
                    "last_connect_type text, " +
                    "remember_login_first_priority text, " +
                    "use_auto_port BOOLEAN not null," +
                    "user_input_internal_port text, " +
                    "user_input_external_port text, " +
                    "user_input_port_mode INTEGER not null," +
                    "model_name text, " +
                    "internal_model_name text, " +
                    "display_model_name text, " +
                    "is_qgenie BOOLEAN not null," +
                    "is_guest_login BOOLEAN not null," +
                    "login_first_priority text, " +
                    "unknown_domainip BOOLEAN not null, " +
                    "system_cmd_process_failed BOOLEAN not null, " +
                    "user_home BOOLEAN not null, " +
                    "qsync BOOLEAN not null, " +
                    "qsync_folder BOOLEAN not null, " +
                    "qsync_ver text, " +
                    "ssl_certificate_stored BOOLEAN not null, " +
                    "pair_status INTEGER not null, " +
                    "unpair_status INTEGER not null, " +
                    "need_to_update_pair_at_next_login BOOLEAN not null, " +
                    "qtoken text, " +
                    "group_uid text," +
                    "tv_remote_devices BOOLEAN, " +
                    "is_openin_nas BOOLEAN not null, " +
                    "openin_upload_path text, " +
                    "has_ssl_login_pass BOOLEAN not null, " +
                    "NasUserUid text, " +
                    "is_newserver BOOLEAN not null, " +
                    "is_support_sleep_mode BOOLEAN not null, " +
                    "is_check_file_system_not_show_again BOOLEAN, " +
                    "is_monitorfolder_nas BOOLEAN not null, " +
                    "monitorfolder_upload_path text, " +
                    "monitorfolder_upload_displaypath text, " +
                    "photo_auto_upload_displaypath text, " +
                    "openin_upload_displaypath text, " +
                    "cloud_qid text, " +
                    "cloud_device_id text, " +
                    "cloud_device_type INTEGER not null, " +
                    "cloud_access_token text, " +
                    "cloud_refresh_token text, " +
                    "cloud_access_permission text DEFAULT '1', " +
                    "func_bit INTEGER DEFAULT 0, " +
                    "cuid text, " +
                    "recycle BOOLEAN, " +
                    "metadata BLOB, " +
                    "try_default_port BOOLEAN not null, " +
                    "is_qts_hero_server BOOLEAN not null, " +
                    "host_type INTEGER DEFAULT 0, " +
                    "oauth_access_token text, " +
                    "oauth_refresh_token text, " +
                    "oauth_token_type text, " +
                    "is_logged_out BOOLEAN not null, " +
                    "login_first_priority_address text, " +
                    "password_ui_shown BOOLEAN not null, " +
                    "organization_id text, " +
                    "organization_name text " +
                    ");");

            // Same AutoLogin definition as in onCreate, so the result is the same whichever
            // callback builds the table.
            db.execSQL("CREATE TABLE if not exists AutoLogin (_id INTEGER primary key autoincrement, " +
                    "AutoLoginID text not null unique, " +
                    "time_used DATETIME not null);");

            // Same test as in onCreate: the cached resolved name first, then the context's own
            // package name twice.
            if (mAppPackageName.equalsIgnoreCase("com.zendavel.qsync") || mContext.getPackageName().equalsIgnoreCase("com.zendavel.qfile.pro") || mContext.getPackageName().equalsIgnoreCase("com.zendavel.qfile")) {
                // Copy of the onCreate MonitorServer statement, with the same non-unique unique_id
                // and the same reduced column set.
                db.execSQL("CREATE TABLE if not exists MonitorServer (_id INTEGER primary key autoincrement, " +
                        "unique_id text not null, " +
                        "pair_id text, " +
                        "name text not null, " +
                        "hostip text not null, " +
                        "internetip text, " +
                        "localip text, " +
                        "mycloudnas text, " +
                        "ddns text, " +
                        "login_id text, " +
                        "login_password text, " +
                        "remember_password BOOLEAN not null," +
                        "ssl_login BOOLEAN not null," +
                        "port INTEGER not null," +
                        "system_port INTEGER not null," +
                        "system_ssl_port INTEGER not null," +
                        "web_port INTEGER not null," +
                        "web_ssl_port INTEGER not null," +
                        "time_used DATETIME not null," +
                        "webdav_port text, " +
                        "login_refresh text, " +
                        "song_cache_number text, " +
                        "photo_auto_upload_path text, " +
                        "nas_uid text, " +
                        "fw_version text, " +
                        "mac0 text, " +
                        "mac_list text, " +
                        "internal_http_port text, " +
                        "internal_https_port text, " +
                        "external_http_port text, " +
                        "external_https_port text, " +
                        "last_connect_address text, " +
                        "last_connect_port text, " +
                        "already_try_address_list text, " +
                        "connect_list text, " +
                        "last_connect_type text, " +
                        "remember_login_first_priority text, " +
                        "use_auto_port BOOLEAN not null," +
                        "user_input_internal_port text, " +
                        "user_input_external_port text, " +
                        "user_input_port_mode INTEGER not null," +
                        "model_name text, " +
                        "internal_model_name text, " +
                        "display_model_name text, " +
                        "is_qgenie BOOLEAN not null," +
                        "is_guest_login BOOLEAN not null," +
                        "login_first_priority text, " +
                        "unknown_domainip BOOLEAN not null, " +
                        "system_cmd_process_failed BOOLEAN not null, " +
                        "user_home BOOLEAN not null, " +
                        "qsync BOOLEAN not null, " +
                        "qsync_folder BOOLEAN not null, " +
                        "qsync_ver text, " +
                        "ssl_certificate_stored BOOLEAN not null, " +
                        "pair_status INTEGER not null, " +
                        "unpair_status INTEGER not null, " +
                        "need_to_update_pair_at_next_login BOOLEAN not null, " +
                        "qtoken text, " +
                        "group_uid text," +
                        "tv_remote_devices BOOLEAN, " +
                        "is_openin_nas BOOLEAN not null, " +
                        "openin_upload_path text, " +
                        "has_ssl_login_pass BOOLEAN not null, " +
                        "NasUserUid text, " +
                        "is_newserver BOOLEAN not null, " +
                        "is_support_sleep_mode BOOLEAN not null, " +
                        "is_monitorfolder_nas BOOLEAN not null, " +
                        "monitorfolder_upload_path text, " +
                        "monitorfolder_upload_displaypath text, " +
                        "photo_auto_upload_displaypath text, " +
                        "openin_upload_displaypath text " +
                        ");");

                // Repeated here so that packages matched above get the profile table and view even
                // when their file was created without them.
                db.execSQL(QCL_ServerProfileListDatabase.CREATE_TABLE_SQL);
                db.execSQL(QCL_ServerProfileListDatabase.CREATE_VIEW_SQL);
            }
            // Unlike the matching onCreate branch, this one builds only autouploadalbumtable and
            // cachefilelist.
            if (mAppPackageName.equalsIgnoreCase("com.zendavel.qfile") || mAppPackageName.equalsIgnoreCase("com.zendavel.qfilev3")) {
                db.execSQL("CREATE TABLE if not exists autouploadalbumtable (_id INTEGER primary key autoincrement, " +
                        "time_used DATETIME not null, " +
                        "display_name text not null, " +
                        "bucket_id text, " +
                        "album_id text" +
                        ");");

                // Same cachefilelist definition as in onCreate. IF NOT EXISTS makes this a no-op
                // once the table is present.
                db.execSQL("CREATE TABLE if not exists cachefilelist (_id INTEGER primary key autoincrement, " +
                        "server_uniqueid text not null, file_name text not null, nas_file_time text not null, cache_file_time text not null);");
            } else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
                // fileinfolist is repeated from onCreate with the same columns and the same
                // required fields.
                db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, " +
                        "server_id text not null, " +
                        "FileName text not null, " +
                        "FileType text not null, " +
                        "Extension text not null, " +
                        "LinkID text, " +
                        "SongID text, " +
                        "ImagePath text, " +
                        "audio_playtime text, " +
                        "Title text, " +
                        "Artist text, " +
                        "Album text, " +
                        "Tracknumber text, " +
                        "Genre text," +
                        "Year text," +
                        "favorite text," +
                        "time_used DATETIME not null);");
            } else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qphoto") || mAppPackageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
                // bgmList is repeated from onCreate with the same two required columns.
                db.execSQL("CREATE TABLE if not exists bgmList (_id INTEGER primary key autoincrement, " +
                        "Name text not null, " +
                        "Path text not null " +
                        ");");
            }
        }
    }

    /**
     * Locks the instance first and then mDatabaseLock, the same order the getters use. Because the
     * lock is static, a close waits while another thread is inside an open on this helper or on
     * any other instance.
     */
    @Override
    public synchronized void close() {
        synchronized (mDatabaseLock) {
            // The base close shuts the helper's cached handle. A later getter call opens a fresh
            // one and runs onOpen again.
            super.close();
        }
    }

    /**
     * The helper calls this from inside a getter, so it runs under mDatabaseLock without taking
     * the lock here. The helper calls it only when the stored version is lower than the requested
     * one, so the guard below matters only for direct calls. When oldVersion is equal or higher,
     * nothing happens.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // check database version first
        if (oldVersion < newVersion) {
            // The upgrade work is done by QCL_GlobalValueDatabase. This method only passes it the
            // open handle, the context and both version numbers.
            QCL_GlobalValueDatabase tmpUpgradeDatabase = new QCL_GlobalValueDatabase();
            // A new list is made for each upgrade, so nothing carries over between two helpers or
            // two upgrades.
            ArrayList<HashMap<String, Object>> importData = new ArrayList<HashMap<String, Object>>();
            // the data collected before the upgrade is handed to the post-upgrade step
            if (tmpUpgradeDatabase.beforeUpgradeVersion(db, mContext, importData, oldVersion, newVersion)) {
                // Runs only when beforeUpgradeVersion returns true. On false the method returns,
                // and the helper still stores newVersion as the file's version, so the skipped
                // step is not attempted again on the next open.
                tmpUpgradeDatabase.afterUpgradeVersion(db, mContext, importData, oldVersion, newVersion);
            }
        }
    }

    /**
     * Locks the instance and then mDatabaseLock, and makes at most two attempts to open the file.
     * Exceptions are only logged and never leave this method. The result is null when both
     * attempts throw, so every caller must check for null before using it.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Stays null unless one of the two attempts succeeds.
        SQLiteDatabase tmpDB = null;
        synchronized (mDatabaseLock) {
            try {
                // This call may run onCreate, onUpgrade and onOpen, which take mDatabaseLock again
                // on the same thread.
                tmpDB = super.getReadableDatabase();
            } catch (Exception e) {
                DebugLog.log(e);
                String messageStr = e.getMessage();
                DebugLog.log(TAG + "Exception handle - getReadableDatabase again");
                try {
                    // Matches on the message text. If the message names
                    // DatabaseObjectNotClosedException, the helper is closed before the retry;
                    // otherwise the retry runs on the existing state. For example, a failure whose
                    // message is null skips the close and goes straight to the second attempt.
                    if (messageStr != null && messageStr.contains("DatabaseObjectNotClosedException")) {
                        super.close();
                    }
                    // This is the second and last attempt. A failure here is logged and leaves
                    // tmpDB null.
                    tmpDB = super.getReadableDatabase();
                } catch (Exception ee) {
                    DebugLog.log(ee);
                }
            }
            return tmpDB;
        }


    }

    /**
     * Same two-attempt pattern as getReadableDatabase, but asks for a writable handle. It returns
     * null when both attempts fail, so callers must check for null before writing.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase tmpDB = null;
        synchronized (mDatabaseLock) {
            try {
                tmpDB = super.getWritableDatabase();
            } catch (Exception e) {
                DebugLog.log(e);
                String messageStr = e.getMessage();
                DebugLog.log(TAG + "Exception handle - getWritableDatabase again");
                try {
                    // Closing first drops the helper's cached handle, so the retry opens the file
                    // again instead of reusing the state that failed.
                    if (messageStr != null && messageStr.contains("DatabaseObjectNotClosedException")) {
                        super.close();
                    }
                    tmpDB = super.getWritableDatabase();
                } catch (Exception ee) {
                    DebugLog.log(ee);
                }
            }
            return tmpDB;
        }
    }

    /**
     * Tests the resolved package name against the listed names in order and returns on the first
     * match. An unlisted name throws RuntimeException, so the method never returns null, and a new
     * package must be added here before it can get a default file name. Most tests ignore case,
     * but the DATABASENAME_QSIRCH branch uses equals and needs an exact match.
     */
    public static String getDefaultDatabaseName(Context context) {
        // QCL_HelperUtil is called again in each else-if, so a name that matches late costs one
        // lookup for every earlier test.
        if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic")) {// qmusic AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QMUSIC;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphoto")) {// qphoto AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QPHOTO;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo")) {// qvideo AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QVIDEO;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphotohd")) {// qphotoHD AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QPHOTOHD;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmanager")) {// qmanager AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QMANAGER;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.fujitsu.fujitsumanager")) {// fujitsu qmanager AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QMANAGER_FUJITSU;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.mynasapp.genericqmanager")) {// generic qmanager AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QMANAGER_GENERIC;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmanagerhd")) {// qmanagerHD AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QMANAGERHD;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {// qsync AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QSYNC;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qfile") || QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qfilev3")) {// qfile AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QFILE;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.fujitsu.nasexplorer")) {// fujitsu qfile AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QFILE_FUJITSU;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.mynasapp.genericqfile")) {// generic qfile AP
            return QCL_SQLiteDatabaseManager.DATABASENAME_QFILE_GENERIC;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmail")) {
            return QCL_SQLiteDatabaseManager.DATABASENAME_QMAIL;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmedia")) {
            return QCL_SQLiteDatabaseManager.DATABASENAME_QMEDIA;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmediatv")) {
            return QCL_SQLiteDatabaseManager.DATABASENAME_QMEDIA_TV;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.com.qgetpro")) {
            return QCL_SQLiteDatabaseManager.DATABASENAME_QGET;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvrproclient")) {
            return QCL_SQLiteDatabaseManager.DATABASENAME_QVR;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qulala")) {
            return QCL_SQLiteDatabaseManager.DATABASENAME_QULALA;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equals("com.zendavel.qsirch")) {
            return QCL_SQLiteDatabaseManager.DATABASENAME_QSIRCH;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.koicast")) {
            return QCL_SQLiteDatabaseManager.DATABASENAME_KOICAST;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.mobile.qumagie")) {
            return QCL_SQLiteDatabaseManager.DATABASENAME_QUMAGIE;
        } else {
            // Reached for any package name not listed above. The exception also escapes
            // getDefaultDatabaseVersion, which calls this method.
            throw new RuntimeException("You should assign default database name for your current package name !!");
        }
    }

    /**
     * Chooses the version by the resolved file name, not by package. Any package that maps to the
     * QG_db name gets 13; every other listed package gets 4. For example, com.zendavel.qmusic resolves
     * to qmusic_db, so it opens at version 4.
     */
    public static int getDefaultDatabaseVersion(Context context) {
        // Calls getDefaultDatabaseName, so an unlisted package throws here too. The resolved name
        // is compared to the DATABASENAME_QGET string without regard to case.
        if (getDefaultDatabaseName(context).equalsIgnoreCase(QCL_SQLiteDatabaseManager.DATABASENAME_QGET)) {
            return QCL_SQLiteDatabaseManager.DATABASEVERSION_QGET;
        } else {
            return QCL_SQLiteDatabaseManager.DATABASEVERSION_QNAP;
        }
    }
}
