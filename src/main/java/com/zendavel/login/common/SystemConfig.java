/*
 * Keeps app-wide settings as static fields shared by the whole process, next to the
 * SharedPreferences key names and defaults used to persist them. Sort order and sort direction are
 * the only values this class itself reads and writes through SharedPreferences, in the
 * "qsirch_preferences" file with MODE_PRIVATE. Each setter queues its write with apply(), and each
 * getter falls back to a fixed default. Download paths are delegated to
 * QBW_ChooseFolderWithPermission, and a helper turns an integer playback-resolution code into a
 * resolution string. The mutable statics are unsynchronized, so every reader sees whatever value
 * was last assigned.
 */
package com.zendavel.login.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;

public class SystemConfig {
	public static final String TAG = "[QNAP]---";
	public final static String DEBUG_TAG = "0519";
	/**
	 * Because this is a compile-time constant false, any `if (DEBUG)` block compiles to dead code;
	 * changing it requires a rebuild.
	 */
	public static final boolean DEBUG = false;
	public static int ENABLE_DEBUG_TOAST = 1;
	public static boolean ENABLE_INTERNAL_DEBUG_MODE = false;
	public static boolean ENABLE_HARDWARE_ACCELERATED = false;
	public static final String VIDEO_STATION_SHOW_ALL_RESOLUTION_VERSION_LIMIT = "2.1.4";
	public static final String VIDEO_STATION_MULTI_ZONE_VERSION_LIMIT = "2.3.0";
	
	public static final int COUNT_OF_PAGE = 50;
	public static String SETTING_VIDEO_RESOLUTION = "";
	public static String SETTING_LOCALFOLDER_SIZE = "";
	public static boolean PIN_THE_LEFT_PANEL = false;
	public static boolean HISTORY = true;
	public static boolean AUTO_LOGIN = true;
	public static boolean ENABLE_VIBRATE = true;
	public static String appUserAgentName = "";
	public static int DENSITY_DPI;
	/**
	 * Created empty at class initialization and holds zeros until something fills it with the
	 * device's metrics.
	 */
	public static DisplayMetrics DISPLAY_METRICS = new DisplayMetrics();
	public static int WINDOW_HEIGHT;
	public static int WINDOW_WIDTH;
	public static int FROM_FOLDER;
	public static boolean SUPPORT_MULTI_ZONE = true;
	public static int WEBDAV_TURNON = 0;
	
	//Database
	public static final int DATABASE_VERSION = 1;
	
	//external storage 
	public static boolean IS_EXTERNAL_STORAGE_WRITEABLE = false;
	
	//Share
	public static int ACTION_SEND;
	public static int ACTION_GET_CONTENT;

	/**
	 * resetUserSetting restores this and the next field to exactly these initial values, 1 and 0.
	 */
	public static int SORT_BY_VALUE = 1;
	public static int SORT_DIRECTION_VALUE = 0;
	
	public static int UPLOAD_WRITE_RULE = 1;
	public static int DOWNLOAD_WRITE_RULE = 0;
	public static int MOVE_WRITE_RULE = 0;
	
	public static int SMART_COLLECTION_TYPE = 1;
	public static int VIDEO_COLLECTION_TYPE = 0;
	
	//folder fragment
	public static int SORT_BY_VALUE_FOLDER = 1;
	public static int SORT_DIRECTION_VALUE_FOLDER = 1;
	public static int FILTER_BY_TYPE = 0;
	
	//Collection
	public static int COLLECTION_SORT_DIRECTION_VALUE = 0;
	public static int COLLECTION_SORT_BY_VALUE = 1;
	
	//sharePreferences Config
	public static final String PREFERENCES_NAME = "qsirch_preferences";
	/**
	 * The sort keys below live in the PREFERENCES_NAME file and are the ones used by
	 * setSortByOrder, getSortByOrder, setSortDirection and getSortDirection.
	 */
	public static final String PREFERENCES_SORT_BY_ORDER = "sort_order";
	public static final String PREFERENCES_SORT_BY_DIRECTION = "sort_by";

	public static final String PREFERENCES_CRASH_REPORT = "crash_report";
	public static final String PREFERENCES_GOOGLE_ANALYTIC = "google_analytic";
	public static final String PREFERENCES_REGION = "region";
	public static final String PREFERENCES_UPLOAD_RULE = "upload_rule";
	/**
	 * This and the next constant are the values the sort getters return when nothing has been
	 * stored yet, or after a null value was stored.
	 */
	public static final String PREFERENCES_SORT_ORDER_DEFAULT = "relevance";
	public static final String PREFERENCES_SORT_DIRECTION_DEFAULT = "asc";
	public static final String PREFERENCES_AUTO_LOGIN = "auto_login";
	public static final String PREFERENCES_NEW_COMPLETE_TASK = "new_complete_task";
	public static final String PREFERENCES_NEW_INCOMPLETE_TASK = "new_incomplete_task";
	public static final String PREFERENCES_SECOND_LAUNCH = "second_launch";
	//tutorial
	public static final String PREFERENCES_TUTORIAL = "Tutorial";
	//cache Setting
	public static final String PREFERENCES_CACHE_SETTING = "cacheSetting";
	public static final String PREFERENCES_HISTORY = "historySetting";
	public static final String PREFERENCES_APPEARANCE = "appearance";
	public static final String PREFERENCES_LOCAL_FOLDER_SIZE = "local_folder_size";
	public static final String PREFERENCES_LOCAL_FOLDER_SIZE_USED = "local_folder_size_used";
	//Browse files
	public static final String PREFERENCES_SHOW_HIDDEN_FILES = "show_hidden_files";
	public static final String PREFERENCES_FINGERPRINT_PASSCODE = "fingerprint_passcode";
	//developer options
	public static final String PREFERENCES_DEVELOPER_OPTIONS = "developer_options";
	public static final String PREFERENCES_DEBUG_TOAST = "debug_toast";
	public static final String PREFERENCES_DISPLAY_VIEW_MODE = "display_view_mode";
	// no serverlogin_page
	public static final String PREFERENCES_NO_SERVERLOGIN_PAGE = "serverlogin_page";
	//Reset tas
	public static final String PREFERENCES_RESET_TAS_AUTO_LOGIN = "reset_tas_auto_login";
	public static final String PREFERENCES_RESET_TAS_FOLDER_SIZE = "reset_tas_folder_size";
	
	//qid, SSO
	public static final String PREFERENCES_QID_SIGN_IN = "qid_signin";
	public static final String PREFERENCES_QID_ACCOUNT_LIST = "qid_account_list";
	//enable hardware accelerated
	public static final String PREFERENCES_HARDWARE_ACCELERATED = "enable_iomx";
	
	//pin the left panel
	public static final String PREFERENCES_PIN_THE_LEFT_PANEL = "pin_the_left_panel";
	
	//show ssl playback dialog
	public static final String PREFERENCES_SSL_PLAYBACK_DONT_SHOW_AGAIN = "ssl_playback_dont_show_again";
	public static final String PREFERENCES_VIDEO_QUALITY_RULE = "video_quality_rule";
	/**
	 * Starts as 2, which is VIDEO_QUALITY_RULE_ORIGINAL; valid rules are the four constants 0 to 3
	 * that follow.
	 */
	public static int VIDEO_QUALITY_RULE = 2;
	public static final int VIDEO_QUALITY_RULE_LOW = 0;
	public static final int VIDEO_QUALITY_RULE_HIGH = 1;
	public static final int VIDEO_QUALITY_RULE_ORIGINAL = 2;
	public static final int VIDEO_QUALITY_RULE_REALTIME_TRANSCODING = 3;
	
	public static final String PREFERENCES_VIEW_PHOTO_RULE = "view_photo_rule";
	/**
	 * Starts as 0, which is VIEW_PHOTO_RULE_LOW.
	 */
	public static int VIEW_PHOTO_RULE = 0;
	public static final int VIEW_PHOTO_RULE_LOW = 0;
	public static final int VIEW_PHOTO_RULE_HIGH = 1;

	public static final String PREFERENCES_VIDEO_RESOLUTION = "video_resolution";

	public static final String PREFERENCES_WIFI_ONLY = "wifi_only";
	/**
	 * Not final despite the DEFAULT_VALUE name, so the value can be reassigned at runtime.
	 */
	public static boolean PREFERENCES_WIFI_ONLY_DEFAULT_VALUE = false;
	
	public static final String PREFERENCES_SHOW_TRANSFER_STATUS_NOTIFICATION = "show_transfer_status_notification";
	public static final boolean PREFERENCES_SHOW_TRANSFER_STATUS_NOTIFICATION_DEFAULT_VALUE = true;
	
	//download path
	public static final String PREFERENCES_DOWNLOAD_FOLDER_PATH = "download_folder_path";
	public static final String PREFERENCES_LOCAL_FOLDER_PATH = "local_folder_path";
	/**
	 * Held as a string of bytes: 500 × 1024 × 1024 = 524288000.
	 */
	public static final String PREFERENCES_LOCAL_FOLDER_SIZE_VALUE = "524288000"; //500MB
	
	//video hd rule
	public static final String PREFERENCES_VIDEO_PLAYBACK_RESOLUTION = "video_playback_resolution";
	/**
	 * These six strings are the only non-empty results getVideoPlaybackResolutionString can
	 * return.
	 */
	public static final String VIDEO_RESOLUTION_STRING_DEFAULT = "default";
	public static final String VIDEO_RESOLUTION_STRING_1080P = "1080p";
	public static final String VIDEO_RESOLUTION_STRING_720P = "720p";
	public static final String VIDEO_RESOLUTION_STRING_480P = "480p";
	public static final String VIDEO_RESOLUTION_STRING_360P = "360p";
	public static final String VIDEO_RESOLUTION_STRING_240P = "240p";
	
	//Video playback page
	public static String VIDEO_PLAYBACK_RESOLUTION_VALUE = VIDEO_RESOLUTION_STRING_DEFAULT;

	/**
	 * Integer resolution codes 0 to 7; getVideoPlaybackResolutionString maps ORIGINAL, AUTO and
	 * ASK_ANYTIMES all to "default", and the rest to their matching p string.
	 */
	public static final int VIDEO_PLAYBACK_RESOLUTION_ORIGINAL = 0;
	public static final int VIDEO_PLAYBACK_RESOLUTION_240P = 1;
	public static final int VIDEO_PLAYBACK_RESOLUTION_360P = 2;
	public static final int VIDEO_PLAYBACK_RESOLUTION_480P = 3;
	public static final int VIDEO_PLAYBACK_RESOLUTION_720P = 4;
	public static final int VIDEO_PLAYBACK_RESOLUTION_1080P = 5;
	public static final int VIDEO_PLAYBACK_RESOLUTION_AUTO = 6;
	public static final int VIDEO_PLAYBACK_RESOLUTION_ASK_ANYTIMES = 7;

	public static final String PREFERENCES_ALWAYS_ASK_VIDEO_PLAYBACK_RESOLUTION = "always_ask";
	public static final String PREFERENCES_REMEMBER_VIDEO_PLAYBACK_RESOLUTION = "remember_video_playback_resolution";
	public static boolean ENABLE_REAL_TIME_TRANSCODE = false;
	public static final String PREFERENCES_SHOW_HIGH_QUALITY_VIDEO_MESSAGE = "show_high_quality_video_message";
	public static final String PREFERENCES_SHOW_TRANSCODE_MESSAGE = "show_real_time_transcode_message";
	public static final String PREFERENCES_SHOW_OPEN_VIDEO_MESSAGE = "show_open_video_message";
	
	//UploadList     
	public static final String PREFERENCES_UPLOAD_LIST = "PreferencesUploadList"; 
	public static final String PREFERENCES_UPLOAD_LIST_NAME = "PreferencesUploadListName";
	public static final String PREFERENCES_UPLOAD_LIST_CONTENT = "PreferencesUploadListContent";
	public static final String PREFERENCES_UPLOAD_LIST_PATH = "PreferencesUploadListPath";
	//browser
	public static final String PREFERENCES_DOWNLOAD_RULE = "download_rule";



	/**
	 * Only the main sort fields and FROM_FOLDER are reset. The folder and collection sort fields
	 * keep their current values.
	 */
	public static void resetUserSetting(){
		SORT_BY_VALUE = 1;
		SORT_DIRECTION_VALUE = 0;
		FROM_FOLDER = 0;
	}

	/**
	 * Returns the last value assigned to appUserAgentName, which is the empty string until
	 * something sets it.
	 */
	public static String getUserAgnetName(){
		return appUserAgentName;
	}
	
	/**
	 * Delegates with null as the second argument. getDefaultDownloadPath below does the same.
	 */
	public static String getDownloadPath(final Context context){
		return QBW_ChooseFolderWithPermission.getDownloadPath(context, null);
	}
	
	public static String getDefaultDownloadPath(final Context context){
		return QBW_ChooseFolderWithPermission.getDefaultDownloadPath(context, null);
	}

	/**
	 * Maps a code to its string by the switch below. For example, 4 gives "720p", 6 gives
	 * "default", and 8 or -1 gives "" because no branch runs.
	 */
	public static String getVideoPlaybackResolutionString(int status) {
		int resolution = status;

		String resolutionStr = "";
		// A negative code skips the switch, so the method returns the initial empty string.
		if (resolution > -1) {
			switch (resolution) {
				case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_ORIGINAL:
					resolutionStr = VIDEO_RESOLUTION_STRING_DEFAULT;
					break;
				case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_240P:
					resolutionStr = VIDEO_RESOLUTION_STRING_240P;
					break;
				case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_360P:
					resolutionStr = VIDEO_RESOLUTION_STRING_360P;
					break;
				case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_480P:
					resolutionStr = VIDEO_RESOLUTION_STRING_480P;
					break;
				case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_720P:
					resolutionStr = VIDEO_RESOLUTION_STRING_720P;
					break;
				case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_AUTO:
					// Same text as VIDEO_RESOLUTION_STRING_DEFAULT, so AUTO and ORIGINAL produce
					// identical results.
					resolutionStr = "default";
					break;
				case VIDEO_PLAYBACK_RESOLUTION_1080P:
					resolutionStr = VIDEO_RESOLUTION_STRING_1080P;
					break;
				case VIDEO_PLAYBACK_RESOLUTION_ASK_ANYTIMES:
					resolutionStr = "default";
					break;
			}

		}
		return resolutionStr;
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background, so a
	 * following getSortByOrder sees the new value even before the write finishes. Storing null
	 * removes the key, and the getter then returns the default.
	 */
	public static void setSortByOrder(final Context context, final String sortOrder) {
		SharedPreferences sh = context.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
		sh.edit().putString(SystemConfig.PREFERENCES_SORT_BY_ORDER, sortOrder).apply();
	}

	/**
	 * Returns "relevance" when the key is absent.
	 */
	public static String getSortByOrder(final Context context) {
		SharedPreferences pref = context.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
		return pref.getString(SystemConfig.PREFERENCES_SORT_BY_ORDER, SystemConfig.PREFERENCES_SORT_ORDER_DEFAULT);
	}


	/**
	 * Stores under "sort_by", not "sort_order". This key name is the one getSortDirection reads
	 * back.
	 */
	public static void setSortDirection(final Context context, final String sortDirection) {
		SharedPreferences sh = context.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
		sh.edit().putString(SystemConfig.PREFERENCES_SORT_BY_DIRECTION, sortDirection).apply();
	}

	/**
	 * Returns "asc" when the key is absent.
	 */
	public static String getSortDirection(final Context context) {
		SharedPreferences pref = context.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
		return pref.getString(SystemConfig.PREFERENCES_SORT_BY_DIRECTION, SystemConfig.PREFERENCES_SORT_DIRECTION_DEFAULT);
	}
}
