/*
 * Defines integer codes for login and station-access outcomes, for checks of a server URL, and for
 * one TLS error, all as static final constants that are compiled into the code of their callers.
 * The class has no instances, state or methods: one part of the program returns a value and
 * another compares it with == or a switch. Every value in the class is distinct, which a switch
 * needs, since duplicate case labels do not compile. The numbers overlap the command result codes,
 * for example 81 and 112, so an int must be read against the set that produced it.
 */
package com.lanmetro.common.library.definevalue;

/**
 * 與登入相關的定義值
 * */
public class QCL_LoginResult {

	/**
	 * Zero is used only for success. Every other code is non-zero, including
	 * LOGIN_SUCCESS_BUT_CUID_NOT_THE_SAME at 263 and LOGIN_LICENSE_PASS at 148, so a check against
	 * zero alone does not count those two as success.
	 */
	public final static int LOGIN_SUCCESS = 0;
	/**
	 * Values are spread over several blocks (0 to 153, 256 to 264, 512 and 513, 769 to 774) and
	 * are not listed in order. Before adding a code, search the full list, including the URL
	 * status block.
	 */
	public final static int LOGIN_SUCCESS_BUT_CUID_NOT_THE_SAME = 263;
	public final static int LOGIN_CANCELLED = 6;
	public final static int LOGIN_NO_NETWORK = 1;
	public final static int LOGIN_CONNECT_TO_SERVER_FAILED = 2;
	public final static int LOGIN_CONNECT_TO_SERVER_FAILED_TUTK_EOFEXCEPTION = 5;
	public final static int LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD = 3;
	/**
	 * The _NO_CUID variant is at 256, far from its base code 3, so a range check such as result <
	 * 256 splits the two.
	 */
	public final static int LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD_NO_CUID = 256;
	public final static int LOGIN_NAS_NOT_FOUND = 8;
	public final static int LOGIN_MAC0_ERROR = 12;
	public final static int LOGIN_NAS_FW_ERROR = 11;
	public final static int LOGIN_USER_NOT_FOUND = 9;
	public final static int LOGIN_SHOW_SELECT_DLG = 10;
	public final static int LOGIN_CHECK_MAC0_FAILED = 7;
	public final static int LOGIN_SETREQUEST_EOFEXCEPTION = 4;
	public final static int LOGIN_FILE_STATION_NOT_ENABLE_ADMIN = 13;
	public final static int LOGIN_FILE_STATION_NOT_ENABLE_NO_ADMIN = 14;
	public final static int LOGIN_FILE_STATION_NO_PERMISSION = 15;
	public final static int LOGIN_PHOTO_STATION_PERMISSION_DENY = 16;
	public final static int LOGIN_PHOTO_STATION_NOT_ENABLE_ADMIN = 17;
	public final static int LOGIN_PHOTO_STATION_NOT_ENABLE_NO_ADMIN = 18;
	public final static int LOGIN_PHOTO_STATION_NO_PERMISSION = 19;
	public final static int LOGIN_MUSIC_STATION_NOT_ENABLE_ADMIN = 20;
	public final static int LOGIN_MUSIC_STATION_NOT_ENABLE_NO_ADMIN = 21;
	public final static int LOGIN_MUSIC_STATION_NO_PERMISSION = 22;
	public final static int LOGIN_WEB_SERVER_NOT_ENABLE_ADMIN = 23;
	public final static int LOGIN_WEB_SERVER_NOT_ENABLE_NO_ADMIN = 24;
	public final static int LOGIN_NOT_SUPPORT_MAX_APPVERSION = 25;
	public final static int LOGIN_CERTIFICATE_EXCEPTION = 41;
	public final static int LOGIN_CONNECT_TIMEOUT = 48;
	public final static int LOGIN_NEED_TWO_STEP_VERIFICATION = 49;
	public final static int LOGIN_TWO_STEP_VERIFICATION_HAVE_REACHED_MAXIMUM = 50;
	/**
	 * This two-step code is 103, right after the Qsync codes 99 to 102, and not next to the other
	 * two-step codes 49, 50 and 86. A range test over the Qsync block must therefore stop at 102.
	 */
	public final static int LOGIN_CONNECT_TO_SERVER_FAILED_TWO_STEP = 103;
	public final static int LOGIN_HOME_FOLDER_DISABLED = 55;
	public final static int LOGIN_QSYNC_STATION_NOT_ENABLE_ADMIN = 51;
	public final static int LOGIN_NOT_QSYNC_USER = 52;
	public final static int LOGIN_USER_NOT_EXIST = 53;
	public final static int LOGIN_QSYNC_INIT_FAILURE = 54;
	public final static int LOGIN_QSYNC_DEVICE_BLOCKED = 56;
	public final static int LOGIN_QSYNC_DEVICE_WIPED = 57;
	public final static int LOGIN_FORCE_HTTPS_REDIRECT = 58;
	public final static int LOGIN_CONNECT_TO_SERVER_FAILED_CONTINUE = 62;
	public final static int LOGIN_APP_VERSION_NOT_COMPATIBLE_WITH_THE_FIRMWARE = 59;
	public final static int LOGIN_NAS_ACCOUNT_AUTHENTICATION_FAILED = 60;
	public final static int LOGIN_NAS_FIRMWARE_NOT_COMPATIBLE_WITH_APP_VERSION = 61;
	public final static int LOGIN_WAITING_STATION_ENABLE = 63;
	public final static int LOGIN_VIDEO_STATION_NOT_ENABLE_ADMIN = 32;
	public final static int LOGIN_VIDEO_STATION_NOT_ENABLE_NO_ADMIN = 33;
	public final static int LOGIN_VIDEO_STATION_NO_PERMISSION = 34;
	public final static int LOGIN_PHOTO_STATION_NOT_INSTALL = 36;
	public final static int LOGIN_VIDEO_STATION_NOT_INSTALL = 35;
	public final static int LOGIN_MUSIC_STATION_NOT_INSTALL = 37;
	public final static int LOGIN_DOWNLOAD_STATION_NO_PERMISSION = 42;
	public final static int LOGIN_FILE_STATION_NOT_ENABLE = 144;
	public final static int LOGIN_FILE_STATION_NOT_INSTALL = 145;
	public final static int LOGIN_DOWNLOAD_STATION_NOT_INSTALL = 43;
	public final static int LOGIN_MEDIALIB_NOT_ENABLE = 72;
	public final static int LOGIN_ES_NAS_FW_ERROR = 73;
	public final static int LOGIN_NEED_STATION_RELOGIN = 74;
	/**
	 * The generic station codes 112 to 120 reuse numbers that the command result set also uses for
	 * 112 to 118. If a command result is passed through unchanged as a login result, its meaning
	 * changes: EVENT_FORCE_SSL_REDIRECT, 112, would read as LOGIN_STATION_NOT_ENABLE_ADMIN.
	 */
	public final static int LOGIN_STATION_NOT_ENABLE_ADMIN = 112;
	public final static int LOGIN_STATION_NOT_ENABLE_NO_ADMIN = 113;
	public final static int LOGIN_STATION_NO_PERMISSION = 114;
	public final static int LOGIN_STATION_NOT_INSTALL = 115;
	public final static int LOGIN_STATION_NOT_ENABLE_OR_INSTALL = 116;
	public final static int LOGIN_STATION_INSTALLING = 117;
	public final static int LOGIN_STATION_INSTALL_FAILED = 118;
	public final static int LOGIN_STATION_ENABLE_FAILED = 119;
	public final static int LOGIN_STATION_NO_CONTENT_RESOURCE_ADDED = 120;
	public final static int LOGIN_DEVICE_NOT_SUPPORT = 769;
	public final static int LOGIN_DEVICE_APPCENTER_ERROR = 770;
	/**
	 * The Qsirch permission code is 44, between the download codes, while the Qsirch license code
	 * is 772 in the device block, so no single range holds both.
	 */
	public final static int LOGIN_QSIRCH_NO_PERMISSION = 44;
	public final static int LOGIN_QSIRCH_NO_LICENSE = 772;
	public final static int LOGIN_NO_SYSTEM_SESSION = 512;
	public final static int LOGIN_FAIL_REMEMBER_PASSWORD_OFF = 513;
	public final static int LOGIN_QSYNC_STATION_ENABLING = 102;
	public final static int LOGIN_QSYNC_STATION_NOT_ENABLE_NO_ADMIN = 101;
	public final static int LOGIN_QSYNC_STATION_NOT_INSTALL = 100;
	public final static int LOGIN_QSYNC_STATION_INSTALLING = 99;
	public final static int LOGIN_DOWNLOAD_STATION_INSTALLING = 88;
	public final static int LOGIN_QMAIL_AGENT_INSTALLING = 89;
	public final static int LOGIN_QMAIL_AGENT_NOT_ENABLE_ADMIN = 83;
	public final static int LOGIN_QMAIL_AGENT_NOT_ENABLE_NO_ADMIN = 82;
	public final static int LOGIN_QMAIL_AGENT_NOT_INSTALL = 81;
	public final static int LOGIN_VIDEO_STATION_INSTALLING = 87;
	public final static int LOGIN_DOWNLOAD_STATION_NOT_ENABLE_ADMIN = 84;
	public final static int LOGIN_DOWNLOAD_STATION_NOT_ENABLE_NO_ADMIN = 85;
	public final static int LOGIN_CONFIRM_NEED_TWO_STEP_VERIFICATION = 86;
	public final static int LOGIN_STATION_NOT_ENABLE = 38;
	public final static int LOGIN_QGENIE_GUEST_NO_PERMISSION = 39;
	public final static int LOGIN_PHOTO_STATION_INSTALLING = 97;
	public final static int LOGIN_MUSIC_STATION_INSTALLING = 98;
	public final static int LOGIN_QMANAGER_NO_PERMISSION = 40;

	public final static int LOGIN_QID_EXPIRE_ERROR = 96;
	/**
	 * This login code is 129, while the matching URL status URL_STATUS_FAIL_SSL_REDIRECT_ERROR is
	 * 128 and LOGIN_FORCE_HTTPS_REDIRECT is 58. The values differ, so turning a URL status into a
	 * login result needs an explicit mapping by name.
	 */
	public final static int LOGIN_SSL_REDIRECT_ERROR = 129;

	public final static int LOGIN_VOLUME_READ_DELETABLE = 130;
	public final static int LOGIN_QSYNCPRO_VERSION_NOT_COMPATIBLE_WITH_THE_QPKG = 131;
	public final static int LOGIN_QSTCLOUD_LICENSE_INVALID = 132;
	public final static int LOGIN_HBS_BACKUPING_RESTORING = 133;
	public final static int LOGIN_NEED_SETUP_TWO_STEP_VERIFICATION = 134;
	public final static int LOGIN_QVRPRO_NOT_INSTALL = 135;
	public final static int LOGIN_QVRPRO_NOT_ENABLE = 136;

	public final static int LOGIN_QGENIE_NO_LONGER_SUPPORT = 146;

	/**
	 * The QuMagie codes are 147, 149 to 153 and 262, and LOGIN_LICENSE_PASS sits at 148 between
	 * them. A range test over 147 to 153 would therefore also catch the license-pass code.
	 */
	public final static int LOGIN_QUMAGIE_STATION_NOT_ENABLE_ADMIN = 149;
	public final static int LOGIN_QUMAGIE_STATION_NOT_ENABLE_NO_ADMIN = 150;
	public final static int LOGIN_QUMAGIE_STATION_NO_PERMISSION = 151;
	public final static int LOGIN_QUMAGIE_STATION_INSTALLING = 152;
	public final static int LOGIN_QUMAGIE_STATION_NOT_INSTALL = 153;
	public final static int LOGIN_QUMAGIE_NO_LICENSE = 147;
	public final static int LOGIN_QUMAGIE_QPKG_VERSION_ERROR = 262;

	public final static int LOGIN_QSYNC_STATION_DB_ERROR = 264;

	public final static int LOGIN_LICENSE_PASS = 148;

	/**
	 * Codes 257 to 264 come after the 256 CUID code. This block has no fixed order by feature, so
	 * 262 is a QuMagie code, 263 is a success variant and 264 is a Qsync code.
	 */
	public final static int LOGIN_QUERY_INSTALL_STATION_NO_NETWORK = 257;
	public final static int LOGIN_PRECONDITION_INVALID = 258;
	public final static int LOGIN_VERIFICATION_CODE_WITH_FORCE_QR_CODE = 259;
	public final static int LOGIN_PASSWORD_EXPIRY = 260;
	public final static int LOGIN_SECURITY_NEED_UI_INPUT = 261;

	// ----- Start : URL check status ------------------------------------------------------------
	public static final int URL_STATUS_FAIL_TIMEOUT = 66;
	public static final int URL_STATUS_FAIL_INVALID_CERTIFICATE = 65;
	public static final int URL_STATUS_SUCCESS_HAS_RESPONSE = 64;
	public static final int URL_STATUS_FAIL_RESPONSE_ERROR = 67;
	public static final int URL_STATUS_FAIL_CONNECTION_EXCEPTION = 70;
	public static final int URL_STATUS_SUCCESS_INVALID_CERTIFICATE_NAME = 68;
	public static final int URL_STATUS_SUCCESS_WHITELIST = 69;
	public static final int URL_STATUS_FAIL_SKIP = 71;
	public static final int URL_STATUS_FAIL_SSL_REDIRECT_ERROR = 128;
	/**
	 * The URL status for an unsupported TLS version is 773, and the login code below is 774. A URL
	 * status must be translated before it is returned as a login result, because comparing one
	 * against the other never matches.
	 */
	public static final int URL_STATUS_FAIL_UNSUPPORTED_TLS_VERSION = 773;
	// ----- End : URL check status ----------------------------------------------------------------

	// ----- Start : TLS function error ---------------------------------------------------------
	public static final int LOGIN_NOT_SUPPORT_TLS_VERSION = 774;
	// ----- End : TLS function error ---------------------------------------------------------
}
