/*
 * Keeps process-wide static state for the app's screens (operation and display modes, search and
 * collection flags, the selected session) and transfer counters, and adds helpers for downloads.
 * bindToDownloadService first starts DownloadService and then binds to it with a
 * DownloadServiceBinder. That binder caches the service instance in sDownloadService when the
 * connection comes up, so getDownloadService returns null until then and again after a disconnect.
 * Download counters are written together by setDownloadInfo and read back through the getters.
 * checkAvailableSize compares a file size with the free space in the download folder, capped by a
 * preference limit. Every field is static, so all callers share one copy.
 */
package com.zendavel.qsirch.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.StatFs;

import com.zendavel.login.common.SystemConfig;
import com.zendavel.qsirch.service.DownloadService;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.widget.TransferItem;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class QsirchCommonResource {
    /**
     * Mutable mode holders, unlike the final constants below; any class can reassign them at any
     * time.
     */
    public static int CURRENT_OPERACTION_MODE = 0;
    public static int CURRENT_HIGHLIGHT_SELECT_MENU = 0;
    public static int IN_ACTION_MODE = 0;
    /**
     * Several constants share values across groups (SHARE_VIDEOS_MODE and ACTION_VIDEO are both 0,
     * SERVER_NAME_MODE and SPOTLIGHT_MODE are both -1, and PRIVATE_COLLECTION_MODE equals
     * HAS_MINI_PLAYER_MODE), so a value only has meaning within its own group.
     */
    public static final int SHARE_VIDEOS_MODE = 0;
    public static final int ACTION_VIDEO = 0;
    public static final int ACTION_SEARCH = 1;
    public static final int ACTION_UPLOAD = 2;
    public static final int SERVER_NAME_MODE = -1;
    public static final int SPOTLIGHT_MODE = -1;
    public static final int NO_MINI_PLAYER_MODE = 0;
    public static final int HAS_MINI_PLAYER_MODE = 1;
    public static final int FULLSCREEN_PLAY_MODE = 2;
    public static final int PRIVATE_COLLECTION_MODE = 1;
    public static final int QSYNC_MODE = 2;
    public static final int VIDEO_COLLECTION_MODE = 3;
    public static final int SMART_COLLECTION_MODE = 4;
    public static final int RECENTLY_IMPORT_MODE = 5;
    public static final int RECENTLY_TAKEN_MODE = 6;
    public static final int TRASH_CAN_MODE = 7;
    public static final int LOGOUT_MODE = 8;
    public static final int TRANSFER_STATUS_MODE = 9;
    public static final int DOWNLOADER_FOLDER_MODE = 10;
    public static final int SETTING_MODE = 11;

    public static final int DISPLAY_GRIDVIEW = 0;
    public static final int DISPLAY_LISTVIEW = 1;
    public static final int DISPLAY_TIMELINEVIEW = 2;
    public static final int DISPLAY_FOLDERVIEW = 3;
    public static final int DISPLAY_COLLECTION = 4;

    /**
     * Policy values are strings, not ints, so they match NOW_SELECT_POLICY only by string
     * comparison; NOW_SELECT_POLICY starts as "0", the same as PUBLIC_POLICY.
     */
    public static final String PUBLIC_POLICY = "0";
    public static final String PRIVATE_COLLECTION_POLICY = "1";
    public static final String QSYNC_POLICY = "2";

    /**
     * These type names are not final, so any code can reassign them for every later reader.
     */
    public static String FOLDER_TYPE = "Folder";
    public static String PHOTO_TYPE = "image";
    public static String VIDEO_TYPE = "video";
    public static String AUDIO_TYPE = "audio";
    public static String DOCUMENT_TYPE = "document";
    public static String ARCHIVE_TYPE = "archive";
    public static final String FILELIST_VIDEOINFO_RTT_SUPPORT = "rtt_support";
    public static final String FILELIST_VIDEOINFO_MP4_240   = "mp4_240";
    public static final String FILELIST_VIDEOINFO_MP4_360   = "mp4_360";
    public static final String FILELIST_VIDEOINFO_MP4_720   = "mp4_720";
    public static final String FILELIST_VIDEOINFO_FLV_720   = "flv_720";

    /**
     * The maps start empty, and nothing in this class fills them.
     */
    public static HashMap<String,String> AUDIO_TYPE_LIST = new HashMap<>();
    public static HashMap<String,String> PHOTO_TYPE_LIST = new HashMap<>();
    public static HashMap<String,String> VIDEO_TYPE_LIST = new HashMap<>();
    public static HashMap<String,String> DOCUMENT_TYPE_LIST = new HashMap<>();
    public static HashMap<String,String> CHROMECAST_SUPPORT_VIDEO_TYPE_LIST = new HashMap<>();
    public static String NOW_SELECT_POLICY = "0";
    public static int NOW_DISPLAY_MODE = DISPLAY_TIMELINEVIEW;
    public static final int SEARCH_VIDEO = 0;
    public static final int SEARCH_COLLECTION = 1;
    public static final int SEARCH_VIDEO_IN_COLLECTION = 2;
    public static int SEARCH_MODE_VALUE = SEARCH_VIDEO;
    public static boolean isDrawerOpen = false;
    public static boolean shouldVisible = false;
    public static boolean CHANGE_MENU_EVENT = false;
    public static boolean shouldDateFilterVisible = false;
    public static boolean REFRESHING_STATUS = false;
    public static boolean NOW_IN_SEARCH_MODE = false;
    public static boolean NOW_IN_COLLECTION_SEARCH_MODE = false;
    public static boolean NOW_IN_COLLECTION_VIDEO_SEARCH_MODE = false;
    public static boolean NOW_ENTER_COLLECTION_VIDEO_ITEM = false;
    public static boolean NOW_ADD_COLLECTION_ACTION = false;
    public static boolean NOW_EDIT_COLLECTION_ACTION = false;
    private static AlertDialog isTheSameNASAlertDlg = null;
    public static String SEARCH_KEYWORD = "";
    public static String CURRENT_COLLECTION_ID = "";
    public static String CURRENT_COLLECTION_NAME = "";
    public static QCL_Session selectedSession = null;
    public static int MAIN_PAGE_PLAYER_MODE = NO_MINI_PLAYER_MODE;
    public static boolean HAS_LEFT_DRAWER_CONTAINER = false;
    public static boolean IS_PLAYER_ACTIVITY_MODE = false;

    /**
     * Counts are held as the strings passed to setDownloadInfo and are returned unparsed by the
     * getters; "0" is the starting value for each.
     */
    private static String mDownloadTotalCount = "0";
    private static String mDownloadCompletedCount = "0";
    private static String mDownloadFailedCount = "0";
    private static String mDownloadIncompleteCount = "0";
    private static int mDownloadDisplayCompleteCount = 0;

    private static String mUploadTotalCount = "0";
    private static String mUploadCompletedCount = "0";
    private static String mUploadFailedCount = "0";
    private static String mUploadIncompleteCount = "0";
    private static int mUploadDisplayCompleteCount = 0;

    private static String mAutoPhotoUploadTotalCount = "0";
    private static String mAutoPhotoUploadCompletedCount = "0";
    private static String mAutoPhotoUploadIncompleteCount = "0";
    private static float mAutoPhotoUploadAverageSpeed = 0;

    /**
     * Counts up with no reset or upper bound in this class.
     */
    public static void increaseDownloadDisplayCompleteCount(){
        mDownloadDisplayCompleteCount++;
    }
    /**
     * Replaces all four download counts in one call; values are stored as given with no parsing or
     * checks, so a null goes straight to the getters.
     */
    public static void setDownloadInfo(String downloadTotalCount,String downloadCompletedCount, String downloadFailedCount, String downloadIncompleteCount){
        mDownloadTotalCount = downloadTotalCount;
        mDownloadCompletedCount = downloadCompletedCount;
        mDownloadFailedCount = downloadFailedCount;
        mDownloadIncompleteCount = downloadIncompleteCount;
    }
    public static final int NOTIFICATION_TRANSFER_SUMMARY_ID = 555555;
    public static final String ACTION_QID_LOGIN             = "qidlogin";
    public static final String ACTION_LOGOUT                = "logout";
    public static final String ACTION_SHOW_NOTIFICATION     = "show_notification";
    public static final String ACTION_CANCEL_NOTIFICATION   = "cancel_notification";
    public static final String ACTION_OTHER_APP_NOTIFICATION   = "com.qanp.qvideo.action.otherapp";
    public static final String ACTION_TRY_TUTK   = "connecttutk";

    /**
     * Set only by DownloadServiceBinder's connection callbacks; null before the first connection
     * and after a disconnect.
     */
    private static DownloadService sDownloadService = null;
    private static DownloadServiceToken mDownloadServiceToken = null;
    private static Context mContext = null;
    private static Intent mCurrentDownloadServiceIntent = null;
    private static LinkedList<String> currentFolderPath = null;

    /**
     * Holds the connection for each successful bind, keyed by the ContextWrapper made in that
     * bind, which is also the wrapper the returned DownloadServiceToken holds.
     */
    private static HashMap<Context, DownloadServiceBinder> sDownloadServiceConnectionMap = new HashMap<Context, DownloadServiceBinder>();

    public static void deleteTempDownloadFile(Context context, TransferItem item){
        // The temporary name is dest path + filename + ".download" with no separator added; for
        // example, "/dl/" and "a.mp4" give "/dl/a.mp4.download", so the dest path must already end
        // with a separator.
        QCL_File downloadingTmpFile = new QCL_File(context, item.getDownloadDestPath() +item.getFilename()+".download");
        // Deletes only if the file exists; the result of delete is ignored.
        if(downloadingTmpFile.exists()){
            downloadingTmpFile.delete();
        }
    }

    public static DownloadService getDownloadService(){
        return sDownloadService;
    }

    public static void startDownloadService(Activity context){
        mDownloadServiceToken = bindToDownloadService(context.getApplicationContext());
        mContext = context;
    }

    public static DownloadServiceToken bindToDownloadService(Context context)
    {
        return bindToDownloadService(context, null);
    }

    /*-
     * Start and bind to the DownloadService
     */
    public static DownloadServiceToken bindToDownloadService(Context context, ServiceConnection callback)
    {
        // Prefers the application context so the binding does not depend on one activity's
        // lifetime; falls back to the given context when that is null.
        Context realActivity = context.getApplicationContext();

        if (realActivity == null)
        {
            realActivity = context;
        }

        mContext = context;

        ContextWrapper cw = new ContextWrapper(realActivity);

        // Starting the service before binding matters: the bind below passes flags 0 (no
        // BIND_AUTO_CREATE), so the bind alone would not create the service. The start intent is
        // kept in mCurrentDownloadServiceIntent.
        cw.startService(mCurrentDownloadServiceIntent = new Intent(cw,  DownloadService.class));

        DownloadServiceBinder downloadServiceBinder = new DownloadServiceBinder(callback);

        if (cw.bindService((new Intent()).setClass(cw,  DownloadService.class), downloadServiceBinder, 0))
        {
            sDownloadServiceConnectionMap.put(cw, downloadServiceBinder);

           return new DownloadServiceToken(cw);
        }

        // On failure the service has still been started, but no connection is stored and null is
        // returned, so callers must check for null.
        DebugLog.logE("Failed to bind to service");

        return null;
    }


    public static class DownloadServiceToken
    {
        ContextWrapper mWrappedContext;

        DownloadServiceToken(ContextWrapper context)
        {
            mWrappedContext = context;
        }
    }

    private static class DownloadServiceBinder implements ServiceConnection
    {
        ServiceConnection mCallback;

        DownloadServiceBinder(ServiceConnection callback)
        {
            mCallback = callback;
        }


        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works only when the binder is DownloadService.DownloadServiceBinder, as it
            // is for an in-process service.
            sDownloadService = ((DownloadService.DownloadServiceBinder)service).getService();

            // The cached service is set before the caller's callback runs, so the callback can
            // already use getDownloadService.
            if (mCallback != null)
            {
                mCallback.onServiceConnected(className, service);
            }
        }

        public void onServiceDisconnected(ComponentName className)
        {

            if (mCallback != null)
            {
                mCallback.onServiceDisconnected(className);
            }
            // Cleared only after the caller's callback, so that callback still sees the old
            // instance through getDownloadService.
            sDownloadService = null;
        }

    }


    /**
     * Joins the path elements in list order with no separator; for example, ["/a", "/b"] gives
     * "/a/b". A null or empty list gives "".
     */
    public static String getCurrentFolderPath() {
        if(currentFolderPath ==null) return "";
        String currentFolderPathAdderss = "";
        Iterator<String> ir = currentFolderPath.iterator();
        while (ir.hasNext()) {
            String currentPathElements  = ir.next();
            currentFolderPathAdderss = currentFolderPathAdderss+currentPathElements;
        }
        return currentFolderPathAdderss;
    }

    public static String getDownloadIncompleteCount() {
        return mDownloadIncompleteCount;
    }

    public static String getDownloadCompletedCount() {
        return mDownloadCompletedCount;
    }

    public static String getDownloadTotalCount() {
        return mDownloadTotalCount;
    }

    /**
     * Returns true when the download folder does not exist, without checking space. A preference
     * value that is not numeric makes Long.parseLong throw NumberFormatException out of this
     * method.
     */
    public static boolean checkAvailableSize(Context context, long fileSize){
        boolean result = false;
        QCL_File localPath = new QCL_File(context, SystemConfig.getDownloadPath(context));
        if(localPath.exists()){
            SharedPreferences shared = context.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE);
            long total = Long.parseLong(shared.getString("local_folder_size", "524288000"));
            StatFs fs = new StatFs(localPath.getPath());
            // Both factors are cast to long before multiplying to avoid int overflow; for example,
            // 1,000,000 blocks × 4096 bytes = 4,096,000,000, which is more than an int can hold.
            long available =  (long)fs.getAvailableBlocks() * (long)fs.getBlockSize();
            // a configured folder size limit caps the free space
            if(total!=0){
                // A limit of 0 means no cap; otherwise the smaller of the limit and the real free
                // space is used.
                if(total<available)
                    available = total;
            }
            long pathSize = 0;
            // If sizing the folder fails, pathSize stays 0 and the check falls back to fileSize
            // alone.
            try {
                pathSize = SimpleUtils.getFileSize(localPath);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            // Counts bytes already in the folder against the budget. For example, a limit of 1000
            // with 5000 free gives available 1000; with pathSize 700 and fileSize 400, 1100 > 1000
            // returns false. When available is 0, the result is always true.
            if( fileSize + pathSize > available  && available != 0){
                DebugLog.log("[QNAP]---size: "+fileSize+", pathSize: "+pathSize+", available: "+available);
                result = false;
            }else {
                result = true;
            }

        }else {
            result = true;
        }
        return result;
    }
}
