/*
 * Central holder of fixed values shared across the app: package-name strings and short app-name
 * arrays, paired request/return action strings about an app download folder, numeric limits and
 * request codes, view-type and grid-column values, shortcut identifiers, plus the nested Key and
 * Category groups of string constants. Every member is static final, so nothing here is meant to
 * be built or changed at run time.
 */
package com.zendavel.qsirch.util;

public class Constants {

    /**
     * Each name in QnapApp has a matching package-string field below with the same name (Qfile
     * maps to com.zendavel.qfile, and so on); QsirchApp holds only the last entry of QnapApp.
     */
    public static final String[] QnapApp = new String[] {"Qfile", "Qmusic", "Qvideo", "Qphoto", "Qsirch"};
    public static final String[] QsirchApp = new String[] {"Qsirch"};
    public static final String Qfile = "com.zendavel.qfile";
    public static final String Qmusic = "com.zendavel.qmusic";
    public static final String Qvideo = "com.zendavel.qvideo";
    public static final String Qphoto = "com.zendavel.qphoto";
    public static final String Qsirch = "com.zendavel.qsirch";

    public static final String DOWNLOAD_FOLDER_NAME = "localfolder";
    /**
     * One outgoing string ending in getAppDownloadFolder is paired with four return strings ending
     * in returnAppDownloadFolder, one for each QnapApp entry except Qsirch.
     */
    public static final String BROADST_GET_QNAP_DOWNLOADFOLDER= "com.zendavel.mobile.qsirch.getAppDownloadFolder";
    public static final String RECEVER_GET_QFILE_DOWNLOADFOLDER= "com.zendavel.mobile.qfile.returnAppDownloadFolder";
    public static final String RECEVER_GET_QMUSIC_DOWNLOADFOLDER = "com.zendavel.mobile.qmusic.returnAppDownloadFolder";
    public static final String RECEVER_GET_QPHOTO_DOWNLOADFOLDER = "com.zendavel.mobile.qphoto.returnAppDownloadFolder";
    public static final String RECEVER_GET_QVIDEO_DOWNLOADFOLDER= "com.zendavel.mobile.qvideo.returnAppDownloadFolder";
    public static final int QUERY_LIMIT = 500;
    public static final int RECORD_LIMIT = 24;

    public static final int REQUEST_READWRITE_STORAGE = 0;

    /**
     * The two view types must stay distinct ints, since code telling line and grid layouts apart
     * can only compare these values.
     */
    public static final int LINE_VIEWTYPE = 1;
    public static final int GRID_VIEWTYPE = 2;
    /**
     * The page constant uses the prefix shortcuts_ while the three others use shortcut_, so the
     * values differ from the field names and must be matched exactly.
     */
    public static final String SHORTCUTS_PAGE = "shortcuts_page";
    public static final String SHORTCUTS_SEARCH = "shortcut_search";
    public static final String SHORTCUTS_OFFLINESEARCH = "shortcut_offlinesearch";
    public static final String SHORTCUTS_HISTORY = "shortcut_history";


    /**
     * Column counts by orientation: 4 in landscape, 2 in portrait.
     */
    public static final int GRIDVIEW_LANDSCAPE = 4;
    public static final int GRIDVIEW_PORTRAIT = 2;


    /**
     * Key strings act as names for stored or passed values; changing one makes data written under
     * the old string unreadable under the new one.
     */
    public static class Key {
        public static final String QUERY = "query";
        public static final String QID = "qid";
        public static final String FROM_MULTIPLE_SEARCH_NAS_SCREEN = "from_multiple_search_nas_screen";
        public static final String CHECKED_POSITION = "checked_position";
        public static final String TOTAL_COUNT_MAP = "total_count_map";
        public static final String NAS_COUNT = "nas_count";
        public static final String SELECT_SESSIONS = "select_sessions";
        public static final String SORT_BY = "sort_by";
        public static final String SORT_TYPE = "sort_type";
        public static final String FILTERS = "filters";
        public static final String FILTERS_REQUEST = "filters_request";
        public static final String FILTERS_STRING = "filters_string";
        public static final String FILTER_LISTENER = "filter_listener";
        public static final String CUSTOM_DATE = "custom_date";
        public static final String DATA = "data";
        public static final String RESET_SEARCH_RESULT = "reset_search_result";
    }

    /**
     * Labels mix plural and singular forms (Images, Videos versus Word, Folder), so callers should
     * use these constants rather than retype the text.
     */
    public static class Category {
        public static final String IMAGE = "Images";
        public static final String WORD = "Word";
        public static final String EXCEL = "Excel";
        public static final String POWERPOINT = "PowerPoint";
        public static final String VIDEO = "Videos";
        public static final String MUSIC = "Music";
        public static final String PDF = "PDF";
        public static final String EMAIL = "Email";
        public static final String FOLDER = "Folder";
        public static final String MICROSOFT_OFFICE_DOCUMENT = "Microsoft Office Documents";
        public static final String DOCUMENT = "Documents";
    }
}
