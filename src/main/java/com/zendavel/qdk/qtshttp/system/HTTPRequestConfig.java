/*
 * Holds format-string templates for device CGI requests and the key names used to read fields out
 * of their responses. Every URL template starts with "://" and then host and port placeholders, so
 * a caller adds a scheme in front and passes host and port first, then the command's own values in
 * the order they appear. The key constants are plain strings grouped by request, and some groups
 * reuse the same string.
 */
package com.zendavel.qdk.qtshttp.system;

public class HTTPRequestConfig {

    public static final String SYSTEM = "://%s:%s/";
    /**
     * Commands built on this inherit both leading placeholders and the "cgi-bin/" path segment.
     */
    public static final String SYSTEM_BASE = SYSTEM + "cgi-bin/";

    /* url command */
    public static final String COMMAND_SYSTEM_GET_VOLUME_INFO = SYSTEM_BASE + "disk/disk_manage.cgi?store=localVolumeInfo&func=extra_get&Volume_Info=1&qpkg_list=2&volumeID=0&sid=%s";
    /**
     * The arguments are host, port, sid. The other query values are fixed in the string, so only
     * the session id varies.
     */
    public static final String COMMAND_SYSTEM_GET_QPKG_RSS = SYSTEM_BASE + "application/appRequest.cgi?action=getRemoteRSS&apply=9&lang=eng&subfunc=qpkg&sid=%s";
    /**
     * This is built on SYSTEM rather than SYSTEM_BASE, so the path sits at the server root and not
     * under cgi-bin. The arguments are host, port, sid.
     */
    public static final String COMMAND_SYSTEM_GET_QPKG_INSTALL_INFO = SYSTEM + "RSS/rssdoc/qpkgcenter_eng.xml?sid=%s";
    /**
     * The arguments are host, port, sid. Compare apply=10 here with apply=8 for install and
     * apply=3 for enable on the same endpoint.
     */
    public static final String COMMAND_SYSTEM_GET_QPKG_STATUS = SYSTEM_BASE + "application/appRequest.cgi?subfunc=qpkg&apply=10&sid=%s";
    /**
     * This takes five arguments in order: host, port, location, qname, sid. A missing argument
     * makes String.format throw MissingFormatArgumentException.
     */
    public static final String COMMAND_SYSTEM_INSTALL_QPKG =
            SYSTEM_BASE + "application/appRequest.cgi?subfunc=qpkg&apply=8&location=%s&qname=%s&isZip=1&sid=%s";
    /**
     * This is the same request as the one above with vol_id inserted between qname and sid, so it
     * takes six arguments: host, port, location, qname, volume id, sid.
     */
    public static final String COMMAND_SYSTEM_INSTALL_QPKG_WITH_VOLUME =
            SYSTEM_BASE + "application/appRequest.cgi?subfunc=qpkg&apply=8&location=%s&qname=%s&vol_id=%s&isZip=1&sid=%s";
    /**
     * The arguments are host, port, qname, sid.
     */
    public static final String COMMAND_SYSTEM_ENABLE_QPKG = SYSTEM_BASE + "application/appRequest.cgi?subfunc=qpkg&apply=3&qname=%s&sid=%s";
    /**
     * The arguments are host, port, the getstatus value, then sid.
     */
    public static final String COMMAND_SYSTEM_GET_FIRM_UPDATE_STATUS = SYSTEM_BASE + "sys/sysRequest.cgi?subfunc=firm_update&apply=1&getstatus=%s&sid=%s";
    /**
     * The arguments are host, port, update_check_time, then sid.
     */
    public static final String COMMAND_SYSTEM_GET_FIRM_UPDATING = SYSTEM_BASE + "sys/sysRequest.cgi?subfunc=firm_update&dnsresolve=1&liveupdate=1&beta=1&update_check_time=%s&sid=%s";
    /**
     * This takes only host, port and sid.
     */
    public static final String COMMAND_SYSTEM_GET_FIRM_UPDATE_DOREBOOT = SYSTEM_BASE + "sys/sysRequest.cgi?subfunc=firm_update&dnsresolve=1&sid=%s";

    public static final String APP_REQUEST_RETURNKEY_AUTH_PASSED = "authPassed";
    /**
     * "installed" is also the value of SYSTEM_GET_QPKG_STATUS_RETURNKEY_INSTALLED, so the two
     * constants can be used for the same key.
     */
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_UPGRADED = "upgraded";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_INSTALLED = "installed";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_ENABLED = "enabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SUPPORTED = "supported";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_REMOVED = "removed";

    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SSLPORT = "sslPort";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_QKEY = "qKey";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_ID = "id";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_PORTENABLED = "portEnabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_ICONSHOWUP = "iconShowUp";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_PORT = "port";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SSLENABLED = "sslEnabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_URL = "url";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SERVICE = "service";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_ALLOWED = "allowed";

    /**
     * Keys read from the response of COMMAND_SYSTEM_GET_QPKG_STATUS.
     */
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_NAME = "name";
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_DOWNLOAD_STATUS = "downloadStatus";
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_UPDATE_STATUS = "updateStatus";
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_PLATFORM = "platform";
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_UPDATE_QPKG = "updateQPKG";
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_PROCESS_QPKG = "processQPKG";
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_INSTALLED = "installed";
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_DISPLAY_NAME = "displayName";
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_STATUS = "status";
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_INSTALL_PATH = "installPath";
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_DOWNLOAD_PERCENT = "downloadPercent";
    public static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_ENABLE = "enable";

    /**
     * Keys for install-related package entries. DISPLAY_NAME below maps to "name", the same string
     * as SYSTEM_GET_QPKG_STATUS_RETURNKEY_NAME.
     */
    public static final String SYSTEM_INSTALL_QPKG_RETURNKEY_DESCRIPTION = "description";
    public static final String SYSTEM_INSTALL_QPKG_RETURNKEY_LOCATION = "location";
    public static final String SYSTEM_INSTALL_QPKG_RETURNKEY_VOLUME_SELECT = "volumeSelect";
    public static final String SYSTEM_INSTALL_QPKG_RETURNKEY_PLATFORMID = "platformID";
    public static final String SYSTEM_INSTALL_QPKG_RETURNKEY_INTERNAL_NAME = "internalName";
    public static final String SYSTEM_INSTALL_QPKG_RETURNKEY_VERSION = "version";
    public static final String SYSTEM_INSTALL_QPKG_RETURNKEY_DISPLAY_NAME = "name";

    public static final String GET_FIRM_UPDATING_RETURN_KEY = "liveUpdateStatus";

    public static final String SYSTEM_FIRM_UPDATE_INFO_RETURNKEY_DOREBOOT = "doReboot";
    /**
     * Its value "updateStatus" is identical to SYSTEM_GET_QPKG_STATUS_RETURNKEY_UPDATE_STATUS.
     */
    public static final String SYSTEM_FIRM_UPDATE_INFO_RETURNKEY_UPDATA_STATUS = "updateStatus";
    public static final String SYSTEM_FIRM_UPDATE_INFO_RETURNKEY_DOWNLOAD_PERCENT = "downloadPercent";

    /**
     * 2 step verification
     */

    public static final String COMMAND_SEND_EMERGENCY_CODE_BY_MAIL = SYSTEM + "cgi-bin/authLogin.cgi?send_mail=1&user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1";
    /**
     * This is written as SYSTEM plus a literal "cgi-bin/", which gives the same prefix as
     * SYSTEM_BASE. The arguments are host, port, user, pwd, q_lang. The user and password travel
     * in the query string.
     */
    public static final String COMMAND_GET_SECURITY_QUESTION = SYSTEM + "cgi-bin/authLogin.cgi?get_question=1&user=%s&pwd=%s&q_lang=%s&serviceKey=1&service=1&force_to_check_2sv=1";

    /**
     * The arguments are host, port, user, pwd.
     */
    public static final String COMMAND_2_STEP_VERIFICATION_AUTHENTICATION = SYSTEM + "cgi-bin/authLogin.cgi?user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1";

    /**
     * The security code comes before user and pwd, so the order is host, port, code, user, pwd,
     * remme. remme uses %d and must be an integer type; passing a String throws
     * IllegalFormatConversionException.
     */
    public static final String COMMAND_2_STEP_VERIFICATION_AUTHENTICATION_SECURITY_CODE
            = SYSTEM + "cgi-bin/authLogin.cgi?security_code=%s&user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1&remme=%d";

    /**
     * This matches the security-code variant but sends security_answer. remme again needs an
     * integer argument.
     */
    public static final String COMMAND_2_STEP_VERIFICATION_AUTHENTICATION_SECURITY_ANSWER
            = SYSTEM + "cgi-bin/authLogin.cgi?security_answer=%s&user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1&remme=%d";

    /**
     * qtoken takes the place of pwd, so the arguments are host, port, user, qtoken.
     */
    public static final String COMMAND_2_STEP_VERIFICATION_AUTHENTICATION_USE_QTOKEN
            = SYSTEM + "cgi-bin/authLogin.cgi?user=%s&qtoken=%s&serviceKey=1&service=1&force_to_check_2sv=1";

    /* QTS System Information */

    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_WEB_PORT = "QWebPort";
    /**
     * The key strings differ from the constant names. For example, SERVER_NAME reads "hostname"
     * and SYSTEM_PORT reads "webAccessPort", so look up the string value when matching response
     * fields.
     */
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_SECURE_WEB_PORT = "QWebSSLPort";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_SYSTEM_PORT = "webAccessPort";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_SECURE_SYSTEM_PORT = "wfmSSLPort";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_MODEL_NAME = "modelName";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_DISPLAY_MODEL_NAME = "displayModelName";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_SERVER_NAME = "hostname";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_FIRMWARE_VERSION = "version";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_FIRMWARE_BUILD = "build";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_FIRMWARE_PATCH = "patch";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_FIRMWARE_BUILD_TIME = "buildTime";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_PLATFORM = "platform";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_IS_BOOTING = "is_booting";

    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_IS_VIDEO_STATION_ENABLED = "QVideosEnabled";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_IS_DOWNLOAD_STATION_ENABLED = "QDownloadEnabled";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_IS_PHOTO_STATION_ENABLED = "QPhotosEnabled";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_IS_MUSIC_STATION_ENABLED = "QMusicsEnabled";
    /**
     * The file-station flag is read under the key "WFM2", not a name containing "File".
     */
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_IS_FILE_STATION_ENABLED = "WFM2";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_IS_SECURE_WEB_SERVICE_ENABLED = "QWebSSLEnabled";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_IS_WEB_SERVICE_ENABLED = "QWebEnabled";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_IS_SMB_FRAMEWORK = "SMBFW";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_IS_SUPPORT_DOWNLOAD_STATION_V2 = "DSV2Supported";
    public static final String SYSTEM_SYSTEMINFO_RETURNKEY_IS_SUPPORT_DOWNLOAD_STATION_V3 = "DSV3Supported";

    /* QTS System Available Disk Space */

    public static final String SYSTEM_VOLUME_INFO_RETURNKEY_VOLUME_ROW = "row";
    /**
     * Per-volume field keys. ROW above is the key of the volume entry, and these name the fields
     * inside each entry.
     */
    public static final String SYSTEM_VOLUME_INFO_RETURNKEY_VOLUME_NO = "vol_no";
    public static final String SYSTEM_VOLUME_INFO_RETURNKEY_VOLUME_LABEL = "vol_label";
    public static final String SYSTEM_VOLUME_INFO_RETURNKEY_POOL_ID = "poolID";
    public static final String SYSTEM_VOLUME_INFO_RETURNKEY_STATIC_VOLUME = "static_volume";
    public static final String SYSTEM_VOLUME_INFO_RETURNKEY_VOLUME_STATUS = "vol_status";
    public static final String SYSTEM_VOLUME_INFO_RETURNKEY_VOLUME_TYPE = "volume_type";

}
