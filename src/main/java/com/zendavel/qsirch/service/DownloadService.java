/*
 * Runs a bound Android service that keeps one download queue in static collections and saves each
 * item's state to a SQLite table through QCL_DownloadDatabaseManager. Downloads execute one at a
 * time on a single-thread pool. A dedicated loop thread waits on a shared lock. Each time it is
 * woken it submits the waiting item with the earliest insert time; callers wake it after changing
 * the queue, and update() wakes it when a task reports its result through the Observer callback.
 * One HandlerThread builds the pool, restores saved rows on INIT and tears everything down on
 * DEINIT, while a second runs bulk UI actions guarded by a busy flag.
 */
package com.zendavel.qsirch.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.zendavel.login.common.SystemConfig;
import com.zendavel.login.common.component.SummaryInfo;
import com.zendavel.qsirch.common.QsirchCommonResource;
import com.zendavel.qsirch.transferstatus.BackgroundTaskActivity;
import com.zendavel.qsirch.widget.TransferItem;
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The main service which is responsible for managing file download operations.
 * It handles download requests, manages the download queue, executes downloads
 * via a thread pool, and provides APIs to query and control download tasks.
 */
public class DownloadService extends Service implements Observer {

    /**
     * Default size of the thread pool used to execute download tasks concurrently.
     */
    public static final int DEFAULT_THREAD_POOL_SIZE = 1;

    /**
     * Default max pending tasks queued in the thread pool.
     */
    public static final int DEFAULT_THREAD_POOL_QUEUED_TASK_COUNT = 1;

    /**
     * Message codes for mStatusHandler. Each public bulk method sends one of these and the
     * handler's switch maps it to the matching action method. They only need to differ from one
     * another, because INIT and DEINIT go to a different handler.
     */
    private static final int STATUS_START_ALL_INCOMPLETED_TASKS = 0;
    private static final int STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS = 1;
    private static final int STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS = 2;
    private static final int STATUS_STOP_ALL_TASKS = 3;
    private static final int STATUS_PAUSE_ALL_TASKS = 4;
    private static final int STATUS_REMOVE_ALL_COMPLETED_TASKS = 5;
    private static final int STATUS_DOWNLOAD_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY = 6;
    private static final int STATUS_REMOVE_ALL_TASKS = 7;
    private static final int STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS = 8;
    private static final int STATUS_REMOVE_ALL_SERVER_TASKS = 9;
    private static final int STATUS_CANCEL_ALL_RUNNING_TASKS = 10;
    private static final int STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G = 11;

    /**
     * Handler message type to initialize the thread pool.
     */
    public static final int INIT = 0;

    /**
     * Handler message type to shutdown and deinitialize the thread pool.
     */
    public static final int DEINIT = 1;

    /**
     * Monitor shared by the queue loop and notifyTaskManagerThread: the loop waits on it after
     * each pass and notifyAll releases it. Being static, one lock serves every instance of the
     * service in the process.
     */
    private static volatile Object mManageThreadLock = new Object(); // control lock
    /**
     * Single-thread executor created on INIT and shut down on DEINIT. It is null until INIT has
     * run, so manageDownloadQueue and startItem need INIT to have completed first.
     */
    private static ThreadPoolExecutor mThreadPool = null;
    /**
     * Every queued item in the order it was added, completed ones included. Iterators work on
     * copy-on-write snapshots, so a removal on one thread does not break another thread's
     * iteration.
     */
    private static CopyOnWriteArrayList mDownloadList = new CopyOnWriteArrayList(new ArrayList<TransferItem>());
    /**
     * Maps each item in mDownloadList to its task. Most readers skip items that have no entry
     * here. Lookups rely on TransferItem's equals and hashCode.
     */
    private static ConcurrentHashMap<TransferItem, QsirchDownloadTask> mTransferVideoItemToTaskMap = new ConcurrentHashMap<TransferItem, QsirchDownloadTask>();
    /**
     * Items whose task has been submitted and not yet reported, cancelled or removed.
     * manageDownloadQueue starts a new item only while this map holds fewer than
     * DEFAULT_THREAD_POOL_SIZE entries, which is 1.
     */
    private static ConcurrentHashMap<TransferItem, QsirchDownloadTask> mActiveTaskMap = new ConcurrentHashMap<TransferItem, QsirchDownloadTask>();
    /**
     * Future of each submitted task, kept so the task can be interrupted with cancel(true).
     * Entries are removed together with the matching mActiveTaskMap entry.
     */
    private static ConcurrentHashMap<QsirchDownloadTask, Future<QsirchTaskResult>> mActiveFutureTaskMap = new ConcurrentHashMap<QsirchDownloadTask, Future<QsirchTaskResult>>();
    /**
     * Thread running ManageThreadPoolRunnable. DEINIT interrupts it, which makes wait() throw and
     * ends the loop.
     */
    private static Thread mProcessDownloadListThread = null;
    public static int NF_ID = 2;
    /**
     * Counts cached by notificationInfo and read by getDownloadStatusInfo and isWorking.
     */
    private static int mTotal = 0;
    private static int mCompleted = 0;
    private static int mFailed = 0;
    private static int mWaiting = 0;
    private static int mIncomplete = 0;
    private static float mTransferRate = 0;
    /**
     * Index into QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS. Each
     * auto retry advances it up to the last entry. Adding an item resets it to 0, so the first
     * interval applies again.
     */
    private static int mRetryThresholdIndex = 0;
    /**
     * False while INIT is loading saved rows and after DEINIT. The queue loop skips
     * manageDownloadQueue while it is false.
     */
    private static boolean mIsInitialized = false;
    private static boolean mShowNotification = false;
    /**
     * Set by stopCurrentRunningTaskAndThread to stop the loop from starting new items. INIT,
     * DEINIT and startAllIncompletedNotStopTasksAndThread clear it.
     */
    private static boolean mIsAppPauseThread = false;
    /**
     * Looper for mHandler, which handles INIT and DEINIT and also carries the delayed auto-retry
     * wake-ups.
     */
    private static HandlerThread mHandlerThread = null;
    private static Handler mHandler = null;
    /**
     * Looper for mStatusHandler, which runs bulk actions one message at a time, in the order they
     * were sent.
     */
    private static HandlerThread mStatusHandlerThread = null;
    private static Handler mStatusHandler = null;

    /**
     * update() calls this on every successful download, once the transfer screen has set it.
     */
    private BackgroundTaskActivity.UpdateTaskNotifyDot mUpdateTaskNotifyDot;

    /**
     * Stored per service instance, unlike the static queue state. A new instance therefore starts
     * without a callback until one is set again.
     */
    public void setUpdateNotifyDotCallback(BackgroundTaskActivity.UpdateTaskNotifyDot callback) {
        this.mUpdateTaskNotifyDot = callback;
    }

    /**
     * Writes the static flag, so every instance shares the value. INIT later sets it true and
     * DEINIT sets it false, replacing whatever was set here.
     */
    public void setShowNotification(boolean mShowNotification) {
        DownloadService.mShowNotification = mShowNotification;
    }

    /**
     * Body of the queue thread. Each pass first tries to start one item and then blocks until
     * notifyTaskManagerThread is called. Because the check comes before the wait, the first pass
     * after the thread starts already looks at the queue. Any exception ends the loop for good,
     * including the InterruptedException caused by DEINIT's interrupt; the next INIT starts a
     * fresh thread.
     */
    private final Runnable ManageThreadPoolRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (true) {
                    // If the Handler thread is initialized (which is
                    // launched when service is created), then
                    // execute the action, else do nothing.
                    if (mIsInitialized && !mIsAppPauseThread) {
                        manageDownloadQueue();
                    }
                    synchronized (mManageThreadLock) {
                        DebugLog.log("[QNAP]---mManageThreadLock.wait(): " + mManageThreadLock);
                        mManageThreadLock.wait();
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };

    /**
     * Wakes the queue loop. Methods that can make an item startable call this after updating
     * state. The lock is held because notifyAll requires the caller to own the monitor.
     */
    public void notifyTaskManagerThread() {
        synchronized (mManageThreadLock) {
            DebugLog.log("[QNAP]---mManageThreadLock.notifyAll(): " + mManageThreadLock);
            mManageThreadLock.notifyAll();
        }
    }

    /**
     * Wrapper that lets notifyTaskManagerThread be posted on mHandler with a delay.
     * manageDownloadQueue schedules it for the next auto retry and removes pending copies first,
     * so only one is queued.
     */
    private final Runnable NotifyManageThreadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                notifyTaskManagerThread();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };

    /**
     * True while any item has a status other than 2 or 6, so failed, paused and stopped items
     * count too. It uses the counts from the last notificationInfo call.
     */
    public synchronized boolean isWorking() {
        return mIncomplete > 0;
    }

    /**
     * Fetches the current list of download tasks including status and progress
     * information for display in the UI.
     *
     * @return A list of {@link TransferItem} objects representing all
     * items currently in the download queue.
     */
    public ArrayList<TransferItem> getDownloadList(boolean isIncomplete){
        // A true argument returns the completed items sorted by complete time: status 2, set by
        // update() on SUCCESS, and status 6, set on SKIPPED. A false argument returns every other
        // item sorted by insert time. Items with no task in the map are left out either way.
        ArrayList<TransferItem> returnList = new ArrayList<>();
        if(mDownloadList != null && mDownloadList.size() > 0) {
            ArrayList<TransferItem> tmpCompleteItemList = new ArrayList<TransferItem>();
            ArrayList<TransferItem> tmpIncompleteItemList = new ArrayList<TransferItem>();
            for (Iterator itr = mDownloadList.listIterator(); itr.hasNext(); ) {
                TransferItem item = (TransferItem) itr.next();
                QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                if(task != null) {
                    if (isIncomplete) {
                        if (item.mTransferStatus == 2) {
                            // A completed item reports its full size as transferred: the task's
                            // total length when it is known, otherwise the size stored on the
                            // item. For example, a total of 0 and a file size of 4096 give 4096.
                            task.setTransferedFileLengthInBytes(
                                    task.getTotalFileLengthBytes() != 0 ?
                                            task.getTotalFileLengthBytes() : item.getFileSize());
                            tmpCompleteItemList.add(item);
                        } else if (item.mTransferStatus == 6) {
                            // A skipped item transferred nothing, so its byte count is set to 0.
                            task.setTransferedFileLengthInBytes(0);
                            tmpCompleteItemList.add(item);
                        }
                    } else if (item.mTransferStatus != 2 &&
                            item.mTransferStatus != 6) {
                        tmpIncompleteItemList.add(item);
                    }
                }
            }

            if (isIncomplete){
                Collections.sort(tmpCompleteItemList, new CompleteTimeComparator());
                returnList.addAll(tmpCompleteItemList);
            }
            else{
                Collections.sort(tmpIncompleteItemList, new InsertTimeComparator());
                returnList.addAll(tmpIncompleteItemList);
            }
        }
        return returnList;
    }

    /**
     * Fetches the current list of download tasks including status and progress
     * information for display in the UI.
     *
     * @return A list of {@link TransferItem} objects representing all
     * items currently in the download queue.
     */
    public ArrayList<TransferItem> getDownloadList(){
        // Builds the full display list: an in-progress header row and every non-completed item by
        // insert time, then a completed header row and the status 2 and 6 items by complete time.
        // A header is added only when its section has items. For example, 3 waiting and 2 finished
        // items give 7 rows, and 2 finished items alone give 3 rows.
        ArrayList<TransferItem> returnList = new ArrayList<>();
        if(mDownloadList != null && mDownloadList.size() > 0) {
            ArrayList<TransferItem> tmpCompleteItemList = new ArrayList<TransferItem>();
            ArrayList<TransferItem> tmpIncompleteItemList = new ArrayList<TransferItem>();
            for(Iterator itr=mDownloadList.listIterator(); itr.hasNext();) {
                TransferItem item = (TransferItem) itr.next();
                QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                if(task != null) {
                    // Applies the same byte-count adjustment as the filtered overload, so
                    // completed items show the same numbers in both lists.
                    if (item.mTransferStatus == 2 || item.mTransferStatus == 6) {
                        if (item.mTransferStatus == 2)
                            task.setTransferedFileLengthInBytes(task.getTotalFileLengthBytes() != 0 ? task.getTotalFileLengthBytes() : item.getFileSize());
                        else
                            task.setTransferedFileLengthInBytes(0);
                        tmpCompleteItemList.add(item);
                    } else {
                        tmpIncompleteItemList.add(item);
                    }
                }
            }

            Collections.sort(tmpIncompleteItemList, new InsertTimeComparator());

            Collections.sort(tmpCompleteItemList, new CompleteTimeComparator());

            // section title rows: 1 = in progress, 2 = completed
            if(tmpIncompleteItemList.size() > 0){
                // Header rows are bare TransferItems told apart only by list type. They have no
                // task and are never in mDownloadList.
                TransferItem item = new TransferItem();
                item.setListType(1);
                returnList.add(item);
            }
            returnList.addAll(tmpIncompleteItemList);

            if(tmpCompleteItemList.size() > 0) {
                TransferItem item = new TransferItem();
                item.setListType(2);
                returnList.add(item);
            }
            returnList.addAll(tmpCompleteItemList);
        }
        return returnList;
    }

    /**
     * Matches servers by unique ID rather than by object, because each task holds its own
     * QCL_Server built when it was added. Returns false for a null server or an empty queue.
     * Returns true on the first match, and completed items count.
     */
    public synchronized boolean hasTasks(QCL_Server server) {
        if (server != null) {
            if(mDownloadList.size() > 0) {
                for(Iterator itr=mDownloadList.listIterator(); itr.hasNext();) {
                    TransferItem item = (TransferItem)itr.next();
                    QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                    if (task != null) {
                        QCL_Server targtTaskServer = task.getServer();
                        if (targtTaskServer != null && targtTaskServer.getUniqueID().equals(server.getUniqueID())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Marks the SSL certificate as accepted on every queued task that shares a server unique ID
     * with the given task, including that task itself. One acceptance then covers all of that
     * server's downloads.
     */
    public synchronized void applyTaskCertificatePass(QsirchDownloadTask task) {
        QCL_Server targtTaskServer = task.getServer();
        DebugLog.log("[QNAP]---targtTaskServer.getUniqueID(): " + targtTaskServer.getUniqueID());
        if (targtTaskServer != null) {
            if(mDownloadList.size() > 0) {
                for(Iterator itr=mDownloadList.listIterator(); itr.hasNext();) {
                    TransferItem item = (TransferItem)itr.next();
                    QsirchDownloadTask eachTask = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                    if(eachTask != null) {
                        QCL_Server eachServer = eachTask.getServer();
                        DebugLog.log("[QNAP]---eachServer.getUniqueID(): " + eachServer.getUniqueID());
                        if (eachServer != null && eachServer.getUniqueID().equals(targtTaskServer.getUniqueID())) {
                            eachTask.setSSLCertificatePass(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from the queue loop once per wake-up, with the service monitor held. It starts at
     * most one item per call, and only while the active map is below DEFAULT_THREAD_POOL_SIZE.
     * When nothing is waiting, it runs the long-interval auto retry instead.
     */
    public synchronized void manageDownloadQueue(){
        if(mDownloadList.size() > 0) {
            DebugLog.log("[QNAP]---mThreadPool.getActiveCount(): " + mThreadPool.getActiveCount());
            DebugLog.log("[QNAP]---mThreadPool.getQueue().size(): " + mThreadPool.getQueue().size());
            DebugLog.log("[QNAP]---mActiveFutureTaskMap.size(): " + mActiveFutureTaskMap.size());
            DebugLog.log("[QNAP]---mActiveTaskMap.size(): " + mActiveTaskMap.size());
            if(mActiveTaskMap.size() < DEFAULT_THREAD_POOL_SIZE) {
                TransferItem item = getFirstWaitingItem();
                // Any pending delayed wake-up is dropped before either branch runs, so at most one
                // retry timer is ever outstanding.
                if(mHandler != null) {
                    // remove pending notify calls in the message queue
                    mHandler.removeCallbacks(NotifyManageThreadRunnable);
                }
                if (item == null){
                    // Seconds since the last start or retry, from uptimeMillis, which does not
                    // count time the device spends in deep sleep.
                    float durationInSeconds = (SystemClock.uptimeMillis() - mAutoRetryStartPeriod) / 1000.0f;
                    boolean networkAvailable = QCL_NetworkCheck.networkIsAvailable(this);
                    // trigger for long interval auto retry for failed tasks
                    if(networkAvailable &&
                            durationInSeconds > QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex]){
                        // When the network is up and the current interval has passed, failed items
                        // go back to waiting and the index moves to the next interval, stopping at
                        // the last. For example, with intervals of 60 and 300 seconds and index 0,
                        // a pass 70 seconds after the last start resets the failed items and moves
                        // on to 300.
                        resetAllFailedTaskToWaiting();
                        mAutoRetryStartPeriod = SystemClock.uptimeMillis();
                        if(mRetryThresholdIndex < QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS.length - 1)
                            mRetryThresholdIndex ++;
                    }
                    // The timer is posted even when nothing has failed. While the queue has items
                    // and none is waiting, the loop therefore keeps waking at the current
                    // interval.
                    if(mHandler != null) {
                        // enqueue for running next auto retry
                        mHandler.postDelayed(
                                NotifyManageThreadRunnable,
                                QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex] * 1000);
                    }
                }
                else {
                    // Starting an item restarts the retry clock, so the interval is measured from
                    // the latest start.
                    mAutoRetryStartPeriod = SystemClock.uptimeMillis();
                    QsirchDownloadTask task = mTransferVideoItemToTaskMap.get(item);
                    if (task != null) {
                        // Both maps are filled right after submit. update() removes both entries
                        // when the task reports, which frees the slot for the next call.
                        Future<QsirchTaskResult> taskFuture = mThreadPool.submit(task);
                        mActiveFutureTaskMap.put(task, taskFuture);
                        mActiveTaskMap.put(item, task);
                    }
                }
            }
        }
    }

    /**
     * Builds the summary as strings from the counts cached by notificationInfo. The rate is the
     * average speed of the first active task found with a positive speed, or 0 when no task
     * qualifies.
     */
    public SummaryInfo getDownloadStatusInfo() {
        mTransferRate = 0;
        if(mActiveTaskMap.size() > 0) {
            Iterator<Map.Entry<TransferItem, QsirchDownloadTask>> it = mActiveTaskMap.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<TransferItem, QsirchDownloadTask> entry = it.next();
                QsirchDownloadTask taskTmp = entry.getValue();
                if (taskTmp != null) {
                    if(taskTmp.getAverageSpeed() > 0) {
                        mTransferRate = taskTmp.getAverageSpeed();
                        break;
                    }
                }
            }
        }
        return new SummaryInfo(Integer.toString(mTotal),Integer.toString(mCompleted),Integer.toString(mFailed),Integer.toString(mIncomplete), Float.toString(mTransferRate));
    }

    /**
     * Returns the waiting item (status 0) with the earliest insert time, or null when none is
     * waiting. Items without a task are ignored, so submit always receives a task.
     */
    private TransferItem getFirstWaitingItem() {
        if(mDownloadList != null && mDownloadList.size() > 0) {
            ArrayList<TransferItem> taskList = new ArrayList<TransferItem>();
            for(Iterator itr=mDownloadList.listIterator(); itr.hasNext();) {
                TransferItem item = (TransferItem)itr.next();
                QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                if (task != null) {
                    if (item.mTransferStatus == 0) {
                        long actualCompleted = task.getTransferedFileLengthInBytes();
                        task.setTransferedFileLengthInBytes(actualCompleted); // update transferred byte length in task
                        taskList.add(item);
                    }
                }
            }
            // Insert times use the zero-padded yyyy-MM-dd HH:mm:ss form, so comparing the strings
            // orders items by time. Items with no insert time count as empty and sort first.
            Collections.sort(taskList, new InsertTimeComparator());
            if(taskList.size() > 0) {
                TransferItem tmpTransferItem = taskList.get(0);
                return tmpTransferItem;
            }
        }
        return null;
    }

    /**
     * Sets items with status 3, 9 or 10 back to 0 for the next pass; update() sets these for a
     * generic failure, AUTHFAILED and FAILED_SSLCERTIFICATE. Status 7 (FAILED_WIFI_ONLY or paused)
     * and 11 (INSUFFICIENTSPACE) are left alone. The change is made in memory only, and the saved
     * row keeps the old status until the item is written again.
     */
    private void resetAllFailedTaskToWaiting() {
        for(Iterator itr=mDownloadList.listIterator(); itr.hasNext();) {
            TransferItem item = (TransferItem)itr.next();
            if (item.mTransferStatus == 3 ||
                    item.mTransferStatus == 9 ||
                    item.mTransferStatus == 10) {
                item.mTransferStatus = 0;
            }
        }
    }


    /**
     * Adds a file/folder to download queue
     *
     * @param server   download source server
     * @param item    file/folder to download
     * @param savePath system path to the destination save path
     */
    public synchronized void addDownloadItem(QCL_Server server, TransferItem item, String savePath, boolean saveToDB){
        DebugLog.log("[QNAP]---DownloadService addDownloadItem()");
        // Reads the user's settings at the moment of adding. wifi_only gives network policy 1,
        // otherwise 0. A download_rule of 1 gives SKIP_EXISTING and any other number gives
        // OVERWRITE. A non-numeric download_rule makes Integer.valueOf throw.
        boolean wifiOnly = getSharedPreferences("qsirch_preferences", MODE_PRIVATE).getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
        int overwriteRuleCode = Integer.valueOf(getSharedPreferences("qsirch_preferences", MODE_PRIVATE).getString("download_rule", "0"));
        int networkPolicy = wifiOnly ? 1 : 0;
        int overwritePolicy = overwriteRuleCode==1?QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING:QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so
        // InsertTimeComparator can compare insert times as strings.
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);  //设置时间格式  
        Date dateTemp = new Date();
        String date = simpleDateFormat.format(dateTemp);  //当前时间
        item.setInsertTime(date);
        DebugLog.log("[QNAP]---DownloadService addDownloadItem() server getUniqueID:"+server.getUniqueID());
        // The item is queued before it is written. With saveToDB false it exists only in memory
        // and is gone after DEINIT, which clears the queue.
        addDownloadItem(server, item, savePath, networkPolicy, overwritePolicy);
        if( saveToDB)
            writeFileInfoIntoDB(server, item, false,networkPolicy, overwritePolicy);
    }

    /**
     * Creates and registers the task for one item. A null server or item adds nothing, but the
     * counts are still refreshed and the queue thread is still woken.
     */
    public synchronized void addDownloadItem(QCL_Server qcl_serverInfo, TransferItem item, String savePath, int networkPolicy, int overwritePolicy){
        DebugLog.log("[QNAP]---DownloadService addDownloadItem()");
        if (qcl_serverInfo != null){
            if(item != null){
                DebugLog.log("[QNAP]---++++++++");
                QsirchDownloadTask task = new QsirchDownloadTask();
                // The task holds a new QCL_Server built from the argument rather than the caller's
                // instance.
                task.setServer(new QCL_Server(qcl_serverInfo));
                task.setFileItem(item);
                task.setContext(mAppContext);
                task.setNetworkPolicy(networkPolicy);
                task.setOverwritePolicy(overwritePolicy);
                // Registering the service as observer routes the task's result into update(),
                // which sets the final status and frees the active slot.
                task.addObserver(this);
                // The map entry goes in before the list entry, so a reader iterating the list
                // never meets this item without its task.
                mTransferVideoItemToTaskMap.put(item, task);
                mDownloadList.add(item);
                DebugLog.log("[QNAP]---mDownloadList.size(): " + mDownloadList.size());
                // A new item restarts the auto-retry backoff at the first interval.
                mRetryThresholdIndex = 0;
                DebugLog.log("[QNAP]-----------");
            }
        }
        notificationInfo(false);
        notifyTaskManagerThread();
    }

    /**
     * Deletes the temp file first, even when the item is not queued. For a queued item it then
     * removes the list entry, the task mapping and the saved row. A running task is cancelled both
     * through its own cancel() and by interrupting its Future. Once the item is off the list,
     * update() no longer finds it when the cancelled task reports.
     */
    public synchronized void removeItem(TransferItem item){
        QsirchCommonResource.deleteTempDownloadFile(mAppContext, item);
        int position = mDownloadList.indexOf(item);
        if ((position >= 0) && (position < mDownloadList.size()) && item != null) {
            mDownloadList.remove(position);
            QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.remove(item);
            if (task != null)
                deleteFileInfoFromDB(task.getServer(), item, false);
            QsirchDownloadTask taskTmp = (QsirchDownloadTask) mActiveTaskMap.remove(item);
            if (taskTmp != null) {
                Future<QsirchTaskResult> taskFuture = mActiveFutureTaskMap.remove(taskTmp);
                if(taskFuture != null) {
                    taskTmp.cancel();
                    taskFuture.cancel(true);
                }
            }
            else{
                DebugLog.log("[QNAP]---shall not happen, no task found in mActiveTaskMap!");
            }
        }
        notificationInfo(false);
    }

    /**
     * Collects the matches first and removes them afterwards, so removeItem changes the list only
     * after the scan has finished. Matching uses the unique ID of each task's server.
     */
    private synchronized void removeAllServerItems(QCL_Server server){
        ArrayList<TransferItem> deleteItemList=new ArrayList<>();
        for(Iterator itr=mDownloadList.listIterator();itr.hasNext();){
            TransferItem item=(TransferItem)itr.next();
            QsirchDownloadTask tmpTask = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
            if (tmpTask != null) {
                DebugLog.log("[QNAP]---task.getServer().getUniqueID(): " + tmpTask.getServer().getUniqueID());
                DebugLog.log("[QNAP]---server.getUniqueID(): " + server.getUniqueID());
                if (tmpTask.getServer().getUniqueID().equals(server.getUniqueID())) {
                    deleteItemList.add(item);
                }
            }
        }
        for(TransferItem item:deleteItemList){
            removeItem(item);
        }
        notificationInfo(false);
    }

    /**
     * Cancels every running task, deletes the temp files of the items that were active, then
     * empties the queue. The second pass has to run before the clear calls because it reads the
     * active map. Saved rows are not touched here; actionRemoveAllTasks deletes them afterwards.
     */
    private synchronized void removeAllItems(){
        // cancel active tasks
        for (Map.Entry<TransferItem, QsirchDownloadTask> entry : mActiveTaskMap.entrySet()) {
            QsirchDownloadTask taskTmp = entry.getValue();
            Future<QsirchTaskResult> taskFuture = mActiveFutureTaskMap.remove(taskTmp);
            if(taskFuture != null) {
                taskTmp.cancel();
                taskFuture.cancel(true);
            }
        }
        for (Map.Entry<TransferItem, QsirchDownloadTask> entry : mActiveTaskMap.entrySet()) {
            TransferItem item = entry.getKey();
            QsirchCommonResource.deleteTempDownloadFile(mAppContext, item);
        }
        mActiveTaskMap.clear();
        mActiveFutureTaskMap.clear();
        mDownloadList.clear();
        notificationInfo(false);
    }

    /**
     * Returns null for items that were never added or have been removed.
     */
    public QsirchDownloadTask getTask(TransferItem item) {
        if (mTransferVideoItemToTaskMap != null) {
            return (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
        } else {
            return null;
        }
    }

    /**
     * Restarts one item at once by submitting it straight to the pool, bypassing the active-count
     * check in manageDownloadQueue. With a single worker thread it runs after any task already
     * executing. Items that are not queued or have no task are ignored, but the counts are
     * refreshed and the loop is woken either way.
     */
    public synchronized void startItem(TransferItem item){
        int position = mDownloadList.indexOf(item);
        if ((position >= 0) && (position < mDownloadList.size()) && item != null) {
            QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
            if (task != null) {
                task.retry();
                Future<QsirchTaskResult> taskFuture = mThreadPool.submit(task);
                mActiveFutureTaskMap.put(task, taskFuture);
                mActiveTaskMap.put(item, task);
            }
        }
        notificationInfo(false);
        notifyTaskManagerThread();
    }

    /**
     * Busy flag shared by the bulk actions. Each action runs only when the flag is true, sets it
     * false while it works and true at the end. An action requested while another is running is
     * dropped, not queued.
     */
    private boolean mPrevoiusActionCompleted = true;

    /**
     * Hands the work to the status thread when that thread exists, so the call returns without
     * waiting for the database writes. Before onCreate has set the thread up, the work runs inline
     * on the caller's thread.
     */
    public synchronized void updateAllIncompletedTaskOverwritePolicy(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_DOWNLOAD_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY);
        }
        else{
            changeAllIncompletedTaskPolicy();
        }
    }

    /**
     * Re-reads download_rule and applies it to every item whose status is not 2 or 6, saving each
     * row. A running task gets the new policy on its task object but is not restarted.
     */
    private void changeAllIncompletedTaskPolicy() {
        if (mPrevoiusActionCompleted ){
            DebugLog.log("[QNAP]---changeAllIncompletedTaskPolicy()");
            mPrevoiusActionCompleted = false;
            int overwriteRuleCode = Integer.valueOf(getSharedPreferences("qsirch_preferences", MODE_PRIVATE).getString("download_rule", "0"));
            int overwritePolicy = overwriteRuleCode==1?QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING:QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                for (Iterator itr = mDownloadList.listIterator(); itr.hasNext(); ) {
                    TransferItem item = (TransferItem) itr.next();
                    if (item.mTransferStatus != 2 && item.mTransferStatus != 6) {
                        QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                        if (task != null) {
                            task.setOverwritePolicy(overwritePolicy);
                            writeFileInfoIntoDB(task.getServer(), item, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                        }
                    }
                }
            }
            notificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Moves every item whose status is not 2 or 6 to a new folder. Each such item has its active
     * task cancelled, its progress and speed reset and its row saved. With startTask true, all of
     * these items are also set to waiting and the download is restarted.
     */
    public synchronized void changeAllIncompletedTaskDownloadPath(String downloadPath, boolean startTask){
        DebugLog.log("changeAllIncompletedTaskDownloadPath()");
        ArrayList<TransferItem> startItemList = new ArrayList<TransferItem>();
        if (mDownloadList != null && mDownloadList.size() > 0) {
            for (Iterator itr = mDownloadList.listIterator(); itr.hasNext(); ) {
                TransferItem item = (TransferItem) itr.next();
                if (item.mTransferStatus != 2 && item.mTransferStatus != 6) {
                    String fileName = "";
                    // Takes the file name from the last path segment. String.split drops trailing
                    // empty strings, so /old/dir/song.mp3/ gives song.mp3. A path of only a slash
                    // splits to an empty array and leaves the name empty.
                    String[] tempStrArray = item.getDownloadDestPath().split("/");
                    if(tempStrArray != null && tempStrArray.length > 0) {
                        fileName = tempStrArray[tempStrArray.length-1];
                    }
                    // The status 4 check comes before the reset to 0 below, so startItemList still
                    // holds the items that had that status.
                    if (item.mTransferStatus == 4) {
                        startItemList.add(item);
                    }
                    if(startTask)
                        item.mTransferStatus = 0;
                    QsirchDownloadTask taskTmp = (QsirchDownloadTask) mActiveTaskMap.remove(item);
                    mActiveTaskMap.putAll(mActiveTaskMap);
                    if (taskTmp != null) {
                        // The listener is cleared before cancelling, so the cancelled task does
                        // not report through it.
                        taskTmp.setOnDownloadTaskListener(null);
                        Future<QsirchTaskResult> taskFuture = mActiveFutureTaskMap.remove(taskTmp);
                        if (taskFuture != null) {
                            taskTmp.cancel();
                            taskFuture.cancel(true);
                        }
                    }
                    else{
                        DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
                    }
                    QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                    // New path = downloadPath + file name + slash. For example, /new/ and song.mp3
                    // give /new/song.mp3/, which the split above turns back into song.mp3 on the
                    // next move.
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(downloadPath);
                    pathBuilder.append(fileName);
                    pathBuilder.append("/");
                    item.setDownloadDestPath(pathBuilder.toString());
                    if (task != null) {
                        task.setTransferedFileLengthInBytes(0);
                        task.setAverageSpeed(0);
                        writeFileInfoIntoDB(task.getServer(), item, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                    }
                }
            }
        }
        // Only the first collected item is restarted directly through startItem. The rest are
        // already at status 0 and are left to the loop, which startItem wakes.
        if(startTask) {
            if (startItemList.size() > 0) {
                startItem(startItemList.get(0));
            } else {
                notificationInfo(false);
                notifyTaskManagerThread();
            }
        }
    }


    /**
     * Same dispatch as updateAllIncompletedTaskOverwritePolicy: the status thread when it exists,
     * otherwise inline.
     */
    public synchronized void startAllIncompletedTasks(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS);
        }
        else{
            actionStartAllIncompletedTasks();
        }
    }

    /**
     * Sets every item except status 2, 6 and 4 back to waiting with zero progress and saves it,
     * then wakes the loop to start the earliest. Items with status 4 keep running, while stopped,
     * paused and failed items are all included.
     */
    private void actionStartAllIncompletedTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log("[QNAP]---actionStartAllIncompletedTasks()");
            mPrevoiusActionCompleted = false;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                for (Iterator itr = mDownloadList.listIterator(); itr.hasNext(); ) {
                    TransferItem item = (TransferItem) itr.next();
                    if (item.mTransferStatus != 2 && item.mTransferStatus != 6 && item.mTransferStatus != 4) {
                        item.mTransferStatus = 0;
                        QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                        if (task != null) {
                            task.setTransferedFileLengthInBytes(0);
                            task.setAverageSpeed(0);
                            writeFileInfoIntoDB(task.getServer(), item, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                        }
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Runs inline on the caller's thread rather than through the status handler. It clears the
     * pause flag set by stopCurrentRunningTaskAndThread. It then sets to waiting every item except
     * status 2, 6 and 5, so status 4 items are reset too, while stopped items stay stopped.
     */
    public synchronized void startAllIncompletedNotStopTasksAndThread(){
        if (mPrevoiusActionCompleted) {
            mIsAppPauseThread = false;
            mPrevoiusActionCompleted = false;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                for (Iterator itr = mDownloadList.listIterator(); itr.hasNext(); ) {
                    TransferItem item = (TransferItem) itr.next();
                    if (item.mTransferStatus != 2 && item.mTransferStatus != 6 && item.mTransferStatus != 5) {
                        item.mTransferStatus = 0;
                        QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                        if (task != null) {
                            task.setTransferedFileLengthInBytes(0);
                            task.setAverageSpeed(0);
                            writeFileInfoIntoDB(task.getServer(), item, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                        }
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Same dispatch as updateAllIncompletedTaskOverwritePolicy.
     */
    public synchronized void startAllIncompletedTasksForce3G(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G);
        }
        else{
            actionStartAllIncompletedTasksForce3G();
        }
    }

    /**
     * Uses the same selection as actionStartAllIncompletedTasks and also sets the force-3G flag on
     * each task, which actionPauseAllTasks checks before pausing. Nothing is saved to the database
     * here, so the flag and the reset status exist only in memory until the item is next written.
     */
    private void actionStartAllIncompletedTasksForce3G() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log("[QNAP]---actionStartAllIncompletedTasksForce3G()");
            mPrevoiusActionCompleted = false;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                for (Iterator itr = mDownloadList.listIterator(); itr.hasNext(); ) {
                    TransferItem item = (TransferItem) itr.next();
                    if (item.mTransferStatus != 2 && item.mTransferStatus != 6 && item.mTransferStatus != 4) {
                        item.mTransferStatus = 0;
                        QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                        if (task != null) {
                            task.setTransferedFileLengthInBytes(0);
                            task.setAverageSpeed(0);
                            task.setForce3GTransfer(true);
                        }
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Same dispatch as updateAllIncompletedTaskOverwritePolicy.
     */
    public synchronized void startAllOverwriteSkippedTasks(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS);
        }
        else{
            actionStartAllOverwriteSkippedTasks();
        }
    }

    /**
     * Resets only skipped items (status 6). Their policy is set to OVERWRITE on the task and in
     * the saved row, whatever download_rule says, so the next run uses OVERWRITE.
     */
    private void actionStartAllOverwriteSkippedTasks() {
        if (mPrevoiusActionCompleted ) {
            DebugLog.log("[QNAP]---actionStartAllOverwriteSkippedTasks()");
            mPrevoiusActionCompleted = false;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                for (Iterator itr = mDownloadList.listIterator(); itr.hasNext(); ) {
                    TransferItem item = (TransferItem) itr.next();
                    if (item.mTransferStatus == 6) {
                        item.mTransferStatus = 0;
                        QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                        if (task != null) {
                            task.setTransferedFileLengthInBytes(0);
                            task.setAverageSpeed(0);
                            task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                            writeFileInfoIntoDB(task.getServer(), item, false, task.getNetworkPolicy(), QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                        }
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Same dispatch as updateAllIncompletedTaskOverwritePolicy.
     */
    public synchronized void startAllIncompletedAndSkippedTasks(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS);
        }
        else{
            actionStartAllIncompleteAndSkippedTasks();
        }
    }

    /**
     * Resets everything except status 2 and 4, so skipped, stopped, paused and failed items all
     * restart. Each one gets the overwrite policy currently in download_rule.
     */
    private void actionStartAllIncompleteAndSkippedTasks() {
        if (mPrevoiusActionCompleted ) {
            DebugLog.log("[QNAP]---actionStartAllIncompleteAndSkippedTasks()");
            mPrevoiusActionCompleted = false;
            int overwriteRuleCode = Integer.valueOf(getSharedPreferences("qsirch_preferences", MODE_PRIVATE).getString("download_rule", "0"));
            int overwritePolicy = overwriteRuleCode==1?QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING:QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                for (Iterator itr = mDownloadList.listIterator(); itr.hasNext(); ) {
                    TransferItem item = (TransferItem) itr.next();
                    if (item.mTransferStatus != 2 && item.mTransferStatus != 4) {
                        item.mTransferStatus = 0;
                        QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                        if (task != null) {
                            task.setTransferedFileLengthInBytes(0);
                            task.setAverageSpeed(0);
                            task.setOverwritePolicy(overwritePolicy);
                            writeFileInfoIntoDB(task.getServer(), item, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                        }
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Same dispatch as updateAllIncompletedTaskOverwritePolicy.
     */
    public synchronized void startAllIncompletedWifiPausedTasks(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS);
        }
        else{
            actionStartAllIncompletedWifiPausedTasks();
        }
    }

    /**
     * Restarts items with status 7, 3, 9 or 10 under the current wifi_only setting, so a changed
     * setting takes effect on them. Status 11 and stopped items are not included.
     */
    private void actionStartAllIncompletedWifiPausedTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log("[QNAP]---actionStartAllIncompletedWifiPausedTasks()");
            mPrevoiusActionCompleted = false;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                for (Iterator itr = mDownloadList.listIterator(); itr.hasNext(); ) {
                    TransferItem item = (TransferItem) itr.next();
                    boolean wifiOnly = getSharedPreferences("qsirch_preferences", MODE_PRIVATE).getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
                    int networkPolicy = wifiOnly ? 1 : 0;
                    if (item.mTransferStatus == 7 ||
                            item.mTransferStatus == 3 ||
                            item.mTransferStatus == 9 ||
                            item.mTransferStatus == 10) {
                        item.mTransferStatus = 0;
                        QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(item);
                        if (task != null) {
                            task.setTransferedFileLengthInBytes(0);
                            task.setAverageSpeed(0);
                            task.setNetworkPolicy(networkPolicy);
                            writeFileInfoIntoDB(task.getServer(), item, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                        }
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Same dispatch as updateAllIncompletedTaskOverwritePolicy.
     */
    public synchronized void stopAllTasks(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_STOP_ALL_TASKS);
        }
        else{
            actionStopAllTasks();
        }
    }

    /**
     * Calls stopItem for each item whose status is not 2 or 6, giving each status 5 and deleting
     * its temp file. The loop is not woken, and nothing restarts on its own, because the loop
     * picks only status 0 and auto retry resets only 3, 9 and 10.
     */
    private void actionStopAllTasks() {
        if (mPrevoiusActionCompleted ) {
            DebugLog.log("[QNAP]---actionStopAllTasks()");
            mPrevoiusActionCompleted = false;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                for (Iterator itr = mDownloadList.listIterator(); itr.hasNext(); ) {
                    TransferItem item = (TransferItem) itr.next();
                    if (item.mTransferStatus != 2 && item.mTransferStatus != 6) {
                        stopItem(item);
                    }
                }
            }
            notificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Same dispatch as updateAllIncompletedTaskOverwritePolicy.
     */
    public synchronized void pauseAllTasks(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_PAUSE_ALL_TASKS);
        }
        else{
            actionPauseAllTasks();
        }
    }

    private void actionPauseAllTasks() {
        if (mPrevoiusActionCompleted ) {
            DebugLog.log("[QNAP]---actionPauseAllTasks()");
            mPrevoiusActionCompleted = false;
            if (mDownloadList != null && mDownloadList.size() > 0) {
                QCL_NetworkCheck.networkIsAvailable(this);
                for (Iterator itr = mDownloadList.listIterator(); itr.hasNext(); ) {
                    TransferItem item = (TransferItem) itr.next();
                    if (item.mTransferStatus != 2 && item.mTransferStatus != 6) {
                        QsirchDownloadTask qsirchDownloadTask = mTransferVideoItemToTaskMap.get(item);
                        // Pauses an item only when its task is not forced to 3G, the network is
                        // available and the connection type reported by QCL_NetworkCheck is not 2.
                        // pauseItem then leaves stopped items as they are.
                        if(!qsirchDownloadTask.isForce3GTransfer() && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2) {
                            pauseItem(item);
                        }
                    }
                }
            }
            notificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Same dispatch as updateAllIncompletedTaskOverwritePolicy.
     */
    public synchronized void removeAllCompletedTasks(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_COMPLETED_TASKS);
        }
        else{
            actionRemoveAllCompletedTasks();
        }
    }

    private void actionRemoveAllCompletedTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log("[QNAP]---actionRemoveAllCompletedTasks()");
            mPrevoiusActionCompleted = false;
            // Walks the list from the end, so remove(i) only shifts entries that have already been
            // visited.
            for (int i = mDownloadList.size() - 1; i >= 0; i--) {
                TransferItem item = (TransferItem) mDownloadList.get(i);
                if (item != null && (item.mTransferStatus == 2 || item.mTransferStatus == 6)) {
                    // A completed item can still have an active entry if update() has not run yet.
                    // That task is cancelled here before the item is dropped.
                    QsirchDownloadTask taskTmp = (QsirchDownloadTask) mActiveTaskMap.remove(item);
                    if (taskTmp != null) {
                        Future<QsirchTaskResult> taskFuture = mActiveFutureTaskMap.remove(taskTmp);
                        if (taskFuture != null) {
                            taskTmp.cancel();
                            taskFuture.cancel(true);
                            mTransferVideoItemToTaskMap.remove(item);
                        }
                    }
                    // The list entry and saved row are removed only when this call finds a task
                    // mapping.
                    QsirchDownloadTask task = (QsirchDownloadTask) mTransferVideoItemToTaskMap.remove(item);
                    if (task != null) {
                        mDownloadList.remove(i);
                        deleteFileInfoFromDB(task.getServer(), item, false);
                    }
                }
            }
            notificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Removes all tasks associated with the given server
     *
     * This method removes all tasks start on the given server.
     *
     * @param server The server whose tasks are to be removed
     */
    public synchronized void removeAllServerTasks(QCL_Server server) {
        // The server travels in the message's obj field. The handler ignores a message whose
        // server is null.
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            Message activityAction = Message.obtain();
            activityAction.what = STATUS_REMOVE_ALL_SERVER_TASKS;
            activityAction.obj = server;
            mStatusHandler.sendMessage(activityAction);
        } else {
            actionRemoveAllServerTasks(server);
        }
    }

    /**
     * Removes the server's queued items one by one, each row and temp file through removeItem. It
     * then deletes every remaining row with that server ID, including rows of items that were not
     * in memory.
     */
    private void actionRemoveAllServerTasks(QCL_Server server) {
        if (mPrevoiusActionCompleted) {
            DebugLog.log("[QNAP]---actionRemoveAllServerTasks()");
            mPrevoiusActionCompleted = false;
            removeAllServerItems(server);
            deleteByServerIdFromDB(server);
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Cancels all running tasks and records their state in the database.
     */
    public synchronized void cancelAllRunningTasks() {
        // Posts the cancel to the status thread when it exists, otherwise cancels inline.
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            Message activityAction = Message.obtain();
            activityAction.what = STATUS_CANCEL_ALL_RUNNING_TASKS;
            mStatusHandler.sendMessage(activityAction);
        } else {
            actionCancelAllRunningTasks();
        }
    }

    /**
     * Cancels the running tasks of the given server and pauses the queue thread.
     *
     * @param server the server whose running tasks are cancelled
     * @return true if at least one task was cancelled
     */
    public synchronized boolean stopCurrentRunningTaskAndThread(QCL_Server server) {
        // Runs inline. It copies the active keys first. For each active item of the given server
        // with status 4, it cancels the task and its Future and sets the pause flag, so the loop
        // stops starting items until the flag is cleared. The map entries are not removed here.
        boolean isCanceledSuccess = false;
        if (mPrevoiusActionCompleted ) {
            mPrevoiusActionCompleted = false;
            ArrayList<TransferItem> pauseItemList = new ArrayList<TransferItem>();
            if (mActiveTaskMap.size() > 0) {
                for (Map.Entry<TransferItem, QsirchDownloadTask> entry : mActiveTaskMap.entrySet()) {
                    if(entry != null&&entry.getKey() != null) {
                        pauseItemList.add(entry.getKey());
                    }
                }
            }
            for (TransferItem item : pauseItemList) {
                QsirchDownloadTask taskTmp = (QsirchDownloadTask) mActiveTaskMap.get(item);
                if (taskTmp != null && taskTmp.getServer().getUniqueID().equals(server.getUniqueID()) && item.mTransferStatus == 4) {
                    Future<QsirchTaskResult> taskFuture = mActiveFutureTaskMap.get(taskTmp);
                    if(taskFuture != null) {
                        taskTmp.cancel();
                        taskFuture.cancel(true);
                        mIsAppPauseThread = true;
                        isCanceledSuccess = true;
                    }
                } else {
                    DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
                }
            }
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
        return isCanceledSuccess;
    }

    /**
     * Snapshots the active items, then removes, cancels and saves each one. Statuses are not
     * changed, so each row keeps the status the item had when it was cancelled. Nothing here sets
     * the pause flag or wakes the loop.
     */
    private void actionCancelAllRunningTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log("[QNAP]---actionCancelAllRunningTasks()");
            mPrevoiusActionCompleted = false;
            ArrayList<TransferItem> cancelItemList = new ArrayList<TransferItem>();
            synchronized ( mActiveTaskMap ) {
                for (Map.Entry<TransferItem, QsirchDownloadTask> entry : mActiveTaskMap.entrySet()) {
                    if(entry != null&&entry.getKey() != null) {
                        cancelItemList.add(entry.getKey());
                    }
                }
            }
            for (TransferItem item : cancelItemList) {
                QsirchDownloadTask taskTmp = (QsirchDownloadTask) mActiveTaskMap.remove(item);
                if (taskTmp != null) {
                    Future<QsirchTaskResult> taskFuture = mActiveFutureTaskMap.remove(taskTmp);
                    if(taskFuture != null) {
                        taskTmp.cancel();
                        taskFuture.cancel(true);
                    }
                    writeFileInfoIntoDB(taskTmp.getServer(), item, false, taskTmp.getNetworkPolicy(), taskTmp.getOverwritePolicy());
                } else {
                    DebugLog.log("[QNAP]---shall not happen, no task found in mActiveTaskMap!");
                }
            }
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Same dispatch as updateAllIncompletedTaskOverwritePolicy.
     */
    public synchronized void removeAllTasks(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_TASKS);
        }
        else{
            actionRemoveAllTasks();
        }
    }

    /**
     * Clears memory first and then deletes every saved row, so the next INIT restores nothing.
     */
    private void actionRemoveAllTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log("[QNAP]---actionRemoveAllTasks()");
            mPrevoiusActionCompleted = false;
            removeAllItems();
            deleteAllFileInfoFromDB();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Marks an item stopped (status 5) after deleting its temp file, cancels its running task and
     * saves the row. The temp file is deleted even when the item is not queued. The row can be
     * written twice, once through the active task and once through the mapped task, both with the
     * same status.
     */
    public synchronized void stopItem(TransferItem item) {
        QsirchCommonResource.deleteTempDownloadFile(mAppContext, item);
        int position = mDownloadList.indexOf(item);
        if ((position >= 0) && (position < mDownloadList.size())) {
            if(item != null){
                item.mTransferStatus = 5;
                QsirchDownloadTask taskTmp = mActiveTaskMap.remove(item);
                if (taskTmp != null) {
                    Future<QsirchTaskResult> taskFuture = mActiveFutureTaskMap.remove(taskTmp);
                    if(taskFuture != null) {
                        taskTmp.cancel();
                        taskFuture.cancel(true);
                    }
                    writeFileInfoIntoDB(taskTmp.getServer(), item, false, taskTmp.getNetworkPolicy(), taskTmp.getOverwritePolicy());
                }
                else{
                    DebugLog.log("[QNAP]---shall not happen, no task found in mActiveTaskMap!");
                }
                QsirchDownloadTask task = mTransferVideoItemToTaskMap.get(item);
                if (task != null) {
                    writeFileInfoIntoDB(task.getServer(), item, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                }
            }
        }
    }

    /**
     * Pauses the given item unless it has been stopped.
     *
     * @param item TransferItem to be paused
     */
    public synchronized void pauseItem(TransferItem item) {
        // Works like stopItem but sets status 7 and does not call deleteTempDownloadFile, and a
        // stopped item (status 5) stays stopped. Status 7 is one of the states
        // actionStartAllIncompletedWifiPausedTasks restarts; resetAllFailedTaskToWaiting does not
        // touch it.
        int position = mDownloadList.indexOf(item);
        if ((position >= 0) && (position < mDownloadList.size())) {
            if(item != null && item.mTransferStatus != 5){
                item.mTransferStatus = 7;
                QsirchDownloadTask taskTmp = mActiveTaskMap.remove(item);
                if (taskTmp != null) {
                    Future<QsirchTaskResult> taskFuture = mActiveFutureTaskMap.remove(taskTmp);
                    if(taskFuture != null) {
                        taskTmp.cancel();
                        taskFuture.cancel(true);
                    }
                    writeFileInfoIntoDB(taskTmp.getServer(), item, false, taskTmp.getNetworkPolicy(), taskTmp.getOverwritePolicy());
                }
                else{
                    DebugLog.log("[QNAP]---shall not happen, no task found in mActiveTaskMap!");
                }
                QsirchDownloadTask task = mTransferVideoItemToTaskMap.get(item);
                if (task != null) {
                    writeFileInfoIntoDB(task.getServer(), item, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                }
            }
        }
    }

    /**
     * Returns null when the item is not queued or has no task.
     */
    public String getServerHost(TransferItem transferItem) {
        String strServerHost = null;
        if (mDownloadList != null) {
            int position = mDownloadList.indexOf(transferItem);
            if ((position >= 0) && (position < mDownloadList.size())) {
                if(transferItem != null){
                    QsirchDownloadTask taskTmp = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(transferItem);
                    if (taskTmp != null)
                        strServerHost = taskTmp.getServerHost();

                }
            }
        }
        return strServerHost;
    }

    /**
     * Returns null when the item is not queued or has no task.
     */
    public String getServerName(TransferItem transferItem) {
        String strServerName = null;
        if (mDownloadList != null) {
            int position = mDownloadList.indexOf(transferItem);
            if ((position >= 0) && (position < mDownloadList.size())) {
                if(transferItem != null){
                    QsirchDownloadTask taskTmp = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(transferItem);
                    if (taskTmp != null)
                        strServerName = taskTmp.getServerName();

                }
            }
        }
        return strServerName;
    }

    /**
     * Get the current progress of a  task
     *
     * @param transferItem TransferItem to check the progress
     * @return progress of the specific task, or -1 if the task
     * does not exist.
     */
    public int getProgress(TransferItem transferItem) {
        // Gives 0 for a queued item without a task, as opposed to -1 for an item that is not
        // queued.
        int progress = -1;
        if (mDownloadList != null) {
            int position = mDownloadList.indexOf(transferItem);
            if ((position >= 0) && (position < mDownloadList.size())) {
                if(transferItem != null){
                    QsirchDownloadTask taskTmp = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(transferItem);
                    if (taskTmp != null)
                        progress = taskTmp.getProgress();
                    else
                        progress = 0;
                }
            }
        }
        return progress;
    }

    /**
     * Get the average transfer speed of a task
     *
     * @param transferItem TransferItem to calculate the average transfer speed
     * @return speed of the specific task, or -1 if the task does not exist
     */
    public float getAverageSpeed(TransferItem transferItem) {
        // Gives 0 for a queued item without a task, as opposed to -1 for an item that is not
        // queued.
        float avgSpeed = -1;
        if (mDownloadList != null) {
            int position = mDownloadList.indexOf(transferItem);
            if ((position >= 0) && (position < mDownloadList.size())) {
                if(transferItem != null){
                    QsirchDownloadTask taskTmp = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(transferItem);
                    if (taskTmp != null)
                        avgSpeed = taskTmp.getAverageSpeed();
                    else
                        avgSpeed = 0;
                }
            }
        }
        return avgSpeed;
    }

    /**
     * Get the total transferred file's size in bytes
     *
     * @param transferItem TransferItem to get transferred file's size
     * @return total transferred file's size in bytes
     */
    public long getTransferedFileLengthInBytes(TransferItem transferItem) {
        // Returns 0 both for items that are not queued and for items without a task.
        long lfileLengthInBytes = 0;
        if (mDownloadList != null) {
            int position = mDownloadList.indexOf(transferItem);
            if ((position >= 0) && (position < mDownloadList.size())) {
                if(transferItem != null){
                    QsirchDownloadTask taskTmp = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(transferItem);
                    if(taskTmp!=null)
                        lfileLengthInBytes = taskTmp.getTransferedFileLengthInBytes();
                }
            }
        }
        return lfileLengthInBytes;
    }

    /**
     * Get the total file's size in byte
     *
     * @param transferItem TransferItem to get total file's size
     * @return total file's size in bytes
     */
    public long getTotalFileLengthInBytes(TransferItem transferItem) {
        // Falls back to the item's stored size only when the item has a complete time. For
        // example, a task total of 0 with a complete time set and a file size of 2048 gives 2048;
        // the same item without a complete time gives 0.
        long totalFileLengthInBytes = 0;
        if (mDownloadList != null) {
            int position = mDownloadList.indexOf(transferItem);
            if ((position >= 0) && (position < mDownloadList.size())) {
                if(transferItem != null){
                    QsirchDownloadTask taskTmp = (QsirchDownloadTask) mTransferVideoItemToTaskMap.get(transferItem);
                    if(taskTmp != null && taskTmp.getTotalFileLengthBytes() != 0){
                        totalFileLengthInBytes = taskTmp.getTotalFileLengthBytes();
                    } else if(transferItem.getCompleteTime() != null && !transferItem.getCompleteTime().isEmpty()) { // for completed tasks
                        totalFileLengthInBytes = transferItem.getFileSize();
                    }
                }
            }
        }
        return totalFileLengthInBytes;
    }

    /**
     * Returns an empty string for a null item; otherwise returns whatever the item holds, which
     * may be null.
     */
    public String getInsertTime(TransferItem transferItem) {
        String insertTime = "";
        if (transferItem != null){
                insertTime = transferItem.getInsertTime();
        }
        return insertTime;
    }


    /**
     * Orders items by insert time string, ignoring case. A null time counts as empty and sorts
     * first. If either item is null, both sides count as empty and compare as equal.
     */
    private class InsertTimeComparator implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            String string1 = "";
            String string2 = "";
            TransferItem object1 = (TransferItem) o1;
            TransferItem object2 = (TransferItem) o2;
            if(object1 != null && object2 != null){
                string1 = object1.getInsertTime();
                if (string1 == null)
                    string1 = "";
                string2 = object2.getInsertTime();
                if (string2 == null)
                    string2 = "";
            }
            return string1.toLowerCase().compareTo(string2.toLowerCase());
        }
    }

    /**
     * Same ordering as InsertTimeComparator but by complete time. update() fills that time from
     * QCL_HelperUtil.getDateTimeNow when an item completes.
     */
    private class CompleteTimeComparator implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            String string1 = "";
            String string2 = "";
            TransferItem object1 = (TransferItem) o1;
            TransferItem object2 = (TransferItem) o2;
            if(object1 != null && object2 != null){
                string1 = object1.getCompleteTime();
                if (string1 == null)
                    string1 = "";
                string2 = object2.getCompleteTime();
                if (string2 == null)
                    string2 = "";
            }
            return string1.toLowerCase().compareTo(string2.toLowerCase());
        }
    }

    /**
     * Set in onCreate to the application context. Every new task receives it, and temp-file
     * deletion uses it.
     */
    private Context mAppContext = null;
    public  boolean isDownloading = false;

    /**
     * Binder giving clients access to this service
     *
     */
    public class DownloadServiceBinder extends Binder{
        /**
         * Returns this instance directly, so clients in the same process call its public methods
         * on their own threads.
         */
        public DownloadService getService(){
            return DownloadService.this;
        }
    }

    public class MyBinder extends Binder{
        public DownloadService getService(){
            return DownloadService.this;
        }
    }

    /**
     * onBind returns this binder for every intent.
     */
    private final IBinder mBinder = new DownloadServiceBinder();
    private PendingIntent mContent = null;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Start of the current auto-retry interval in uptime milliseconds. It is set at construction,
     * on each item start and on each retry.
     */
    private long mAutoRetryStartPeriod = SystemClock.uptimeMillis();

    @Override
    public void onCreate() {
        // Creates the handler threads if needed and posts INIT, so the pool, loop thread and
        // restored queue are built on the handler thread. It then installs the status handler. An
        // exception is logged and leaves the rest of the setup undone.
        DebugLog.log("[QNAP]---onCreate() called");
        super.onCreate();
        mAppContext = getApplicationContext();
        try {
            // Handler threads live in static fields. They are created once per process and reused
            // by later service instances, each of which binds new handlers to their loopers, while
            // INIT is posted on every onCreate.
            if (mHandlerThread == null) {
                DebugLog.log("[QNAP]---onCreate() mHandler start;");
                mHandlerThread = new HandlerThread(getClass().getSimpleName()+"HandlerThread");
                mHandlerThread.start();
            }
            if (mHandlerThread != null) {
                mHandler = new Handler(mHandlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case INIT:
                                // INIT runs with the flag false, so the loop ignores the wake-ups
                                // that addDownloadItem sends while saved rows are restored. The
                                // flag is set true afterwards even if loading threw.
                                mIsInitialized = false;
                                try {
                                    // newFixedThreadPool returns a ThreadPoolExecutor, which this
                                    // cast relies on for getActiveCount and getQueue.
                                    mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);

                                    mProcessDownloadListThread = new Thread(ManageThreadPoolRunnable);
                                    mProcessDownloadListThread.start();
                                    ArrayList<QsirchDownloadTask> taskList = null;
                                    // Uses the same database name and version as every write in
                                    // this class.
                                    QCL_DownloadDatabaseManager sqlDownload = new QCL_DownloadDatabaseManager(DownloadService.this, "qsirch_db", null, 4);
                                    Cursor cursor = sqlDownload.queryAll();
                                    if(cursor != null) {
                                        taskList = queryAllDownloadTask(DownloadService.this, cursor);
                                    }
                                    sqlDownload.close();
                                    if (taskList != null) {
                                        DebugLog.log("[QNAP]---DownloadService onCreate() taskList size:" + taskList.size());
                                        for (QsirchDownloadTask task : taskList) {
                                            // Restored items go through the overload that does not
                                            // write to the database, because their rows already
                                            // exist. Their insert times come from the rows, which
                                            // keeps the saved order.
                                            addDownloadItem(task.getServer(), task.getFileItem(), task.getFileItem().getPath(),task.getNetworkPolicy(),task.getOverwritePolicy());
                                        }
                                    }
                                    mShowNotification = true;
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                }
                                mIsInitialized = true;
                                mIsAppPauseThread = false;
                                // This wake-up is what starts the first restored waiting item.
                                notifyTaskManagerThread();
                                break;
                            case DEINIT:
                                try {
                                    // Stops the loop by interrupting it, stops the pool with
                                    // shutdownNow, which interrupts running tasks, and empties all
                                    // queue state. Saved rows are left alone, so the next INIT
                                    // restores them.
                                    mIsInitialized = false;
                                    mShowNotification = false;
                                    mIsAppPauseThread = false;
                                    mProcessDownloadListThread.interrupt();
                                    mProcessDownloadListThread = null;
                                    mThreadPool.shutdownNow();
                                    mDownloadList.clear();
                                    mTransferVideoItemToTaskMap.clear();
                                    mActiveFutureTaskMap.clear();
                                    mActiveTaskMap.clear();
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
            if(mHandler != null && mHandlerThread != null) {
                DebugLog.log("[QNAP]---onCreate() mHandler.sendEmptyMessage(INIT);");
                mHandler.sendEmptyMessage(INIT);
            }
            if (mStatusHandlerThread == null) {
                mStatusHandlerThread = new HandlerThread(getClass().getSimpleName()+"StatusHandlerThread");
                mStatusHandlerThread.start();
            }
            if (mStatusHandlerThread != null) {
                // Action methods run here one message at a time. The service monitor is not held,
                // except inside the synchronized methods they call.
                mStatusHandler = new Handler(mStatusHandlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        DebugLog.log("[QNAP]---Status Handler: " + msg.what);
                        switch (msg.what) {
                            case STATUS_CANCEL_ALL_RUNNING_TASKS:
                                actionCancelAllRunningTasks();
                                break;
                            case STATUS_START_ALL_INCOMPLETED_TASKS:
                                actionStartAllIncompletedTasks();
                                break;
                            case STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS:
                                actionStartAllOverwriteSkippedTasks();
                                break;
                            case STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS:
                                actionStartAllIncompletedWifiPausedTasks();
                                break;
                            case STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G:
                                actionStartAllIncompletedTasksForce3G();
                                break;
                            case STATUS_STOP_ALL_TASKS:
                                actionStopAllTasks();
                                break;
                            case STATUS_PAUSE_ALL_TASKS:
                                actionPauseAllTasks();
                                break;
                            case STATUS_REMOVE_ALL_COMPLETED_TASKS:
                                actionRemoveAllCompletedTasks();
                                break;
                            case STATUS_REMOVE_ALL_SERVER_TASKS:
                                QCL_Server server = (QCL_Server) msg.obj;
                                if(server != null)
                                    actionRemoveAllServerTasks(server);
                                break;
                            case STATUS_DOWNLOAD_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY:
                                changeAllIncompletedTaskPolicy();
                                break;
                            case STATUS_REMOVE_ALL_TASKS:
                                actionRemoveAllTasks();
                                break;
                            case STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS:
                                actionStartAllIncompleteAndSkippedTasks();
                                break;
                        }
                    }
                };
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.log("[QNAP]---onDestroy() called");
        // Drops any pending retry wake-up and posts DEINIT. Teardown runs later on the handler
        // thread, after this method has returned.
        if(mHandler != null) {
            mHandler.removeCallbacks(NotifyManageThreadRunnable);
        }
        if(mHandler != null && mHandlerThread != null) {
            mHandler.sendEmptyMessage(DownloadService.DEINIT);
        }

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        DebugLog.log("[QNAP]---onRebind() called");
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        DebugLog.log("[QNAP]---onStart() called");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("[QNAP]---onStartCommand() called");
        // With START_NOT_STICKY, the system does not recreate the service after killing its
        // process unless new start intents are delivered.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.log("[QNAP]---onUnbind() called");
        return super.onUnbind(intent);
    }

    private void notificationInfo(boolean isDownloadDone){
        try {
            // Recounts statuses over the whole list: 2 and 6 are completed, 3, 9 and 10 are
            // failed, 0 is waiting. Incomplete is total minus completed, so it also counts failed,
            // paused, stopped and running items. For statuses 2, 6, 3, 0, 7 this gives total 5,
            // completed 2, failed 1, waiting 1 and incomplete 3. An exception is logged and leaves
            // the previous counts in place.
            int intTotal;
            int intCompleted = 0;
            int intFailed = 0;
            int intWaiting = 0;
            int size = mDownloadList.size();
            intTotal = size;
            for (int i=0; i<size; i++){
                if (((TransferItem)mDownloadList.get(i)).mTransferStatus == 2 ||
                        ((TransferItem)mDownloadList.get(i)).mTransferStatus == 6)
                        intCompleted ++;
                else if (((TransferItem)mDownloadList.get(i)).mTransferStatus == 3 ||
                        ((TransferItem)mDownloadList.get(i)).mTransferStatus == 9 ||
                        ((TransferItem)mDownloadList.get(i)).mTransferStatus == 10)
                        intFailed ++;
                else if (((TransferItem)mDownloadList.get(i)).mTransferStatus == 0)
                        intWaiting ++;
            }
            mTotal = intTotal;
            mCompleted = intCompleted;
            mFailed = intFailed;
            mWaiting = intWaiting;
            mIncomplete = mTotal-mCompleted;
            QsirchCommonResource.setDownloadInfo(Integer.toString(intTotal), Integer.toString(mCompleted), Integer.toString(mFailed), Integer.toString(mIncomplete));
        } catch (Exception e){
            DebugLog.log(e);
        }
    }

    private synchronized void writeFileInfoIntoDB(QCL_Server qcl_serverInfo, TransferItem transferItem, boolean isCompleted, int networkPolicy, int overwritePolicy){
        DebugLog.log("[QNAP]---DownloadService writeFileInfoIntoDB()");
        // Upserts the item's row. A null server logs an error and writes nothing.
        if(qcl_serverInfo == null){
            DebugLog.logE("QCL_Server is null");
            return;
        }
        DebugLog.log("[QNAP]---DownloadService writeFileInfoIntoDB() serverInfo.getUniqueID():" + qcl_serverInfo.getUniqueID());
        ContentValues values = new ContentValues();
        // Each row carries the server's connection details and login, which queryAllDownloadTask
        // reads back to rebuild the server after a restart.
        values.put("server_id", qcl_serverInfo.getUniqueID());
        values.put("server_name", qcl_serverInfo.getName());
        values.put("server_host", qcl_serverInfo.getHost());
        values.put("server_local_ip", qcl_serverInfo.getLocalIPstring());
        values.put("server_mycloudnas_name", qcl_serverInfo.getMycloudnas());
        values.put("server_ddns", qcl_serverInfo.getDdnsListString());
        values.put("server_external_ip", qcl_serverInfo.getExternalIP());
        values.put("server_port",qcl_serverInfo.getPort());
        values.put("ssl_login", qcl_serverInfo.getSSL());
        values.put("user_name", qcl_serverInfo.getUsername());
        values.put("password", qcl_serverInfo.getPassword());
        values.put("file_size",transferItem.getFileSize());
        values.put("source_file_name",transferItem.getFilename());
        // The source and destination names are both the item's file name.
        values.put("destination_file_name", transferItem.getFilename());
        values.put("from_path", transferItem.getTargetPath());
        values.put("to_path", transferItem.getDownloadDestPath());
        // Status and policies are stored as text; queryAllDownloadTask parses them back with
        // Integer.parseInt.
        values.put("task_status", Integer.toString(transferItem.mTransferStatus));
        values.put("task_action", "Download");
        values.put("content_type", "File");
        values.put("insert_time", transferItem.getInsertTime());
        values.put("modify_time", transferItem.getTime());
        Integer intNetworkPolicy = networkPolicy;
        values.put("network_policy", intNetworkPolicy.toString());
        Integer intOverwritePolicy = overwritePolicy;
        values.put("overwrite_policy", intOverwritePolicy.toString());

        values.put("image_url", transferItem.getImageUrl());
        values.put("imageloader_filename", transferItem.getImageloader_FileID());
        values.put("original_path", transferItem.getOriginalPath());
        values.put("file_id", transferItem.getFileId());
        // complete_time goes into the values only when isCompleted is true.
        if(isCompleted)
            values.put("complete_time", transferItem.getCompleteTime());

        QCL_DownloadDatabaseManager sqlDownload = new QCL_DownloadDatabaseManager(this, "qsirch_db", null, 4);
        // Rows are matched here by server ID and file name: an insert when none exists, an update
        // otherwise. deleteFileInfoFromDB deletes by server ID and original path instead.
        int count = sqlDownload.getCount(qcl_serverInfo.getUniqueID(), transferItem.getFilename());
        if(count == 0) {
            DebugLog.log("[QNAP]---DataBase sqliteDownloadlist.insert");
            sqlDownload.insert(values);
        }
        else{
            sqlDownload.update(values, qcl_serverInfo.getUniqueID(), transferItem.getFilename(), isCompleted);
        }
        sqlDownload.close();
    }

    private synchronized void deleteByServerIdFromDB(QCL_Server qcl_serverInfo){
        // Deletes every row with the server's unique ID in a single call.
        QCL_DownloadDatabaseManager sqlDownload = new QCL_DownloadDatabaseManager(this, "qsirch_db", null, 4);
        sqlDownload.delete(qcl_serverInfo.getUniqueID());
        sqlDownload.close();
    }

    private synchronized void deleteFileInfoFromDB(QCL_Server qcl_serverInfo, TransferItem transferItem, boolean isDeleteAll){
        QCL_DownloadDatabaseManager sqlDownload = new QCL_DownloadDatabaseManager(this, "qsirch_db", null, 4);
        // With isDeleteAll false, only the row matching the server ID and original path is
        // deleted. With true, every row in the table goes and the server argument is not read.
        if(!isDeleteAll) {
            sqlDownload.delete(qcl_serverInfo.getUniqueID(), transferItem.getOriginalPath());
        }
        else {
            sqlDownload.deleteAll();
        }
        sqlDownload.close();
    }

    private synchronized void deleteAllFileInfoFromDB(){
        // Empties the whole download table.
        QCL_DownloadDatabaseManager sqlDownload = new QCL_DownloadDatabaseManager(this, "qsirch_db", null, 4);
        sqlDownload.deleteAll();
        sqlDownload.close();
    }

    @Override
    public void update(Observable arg0, Object arg1) {
        // Observer callback from a QsirchDownloadTask carrying its QsirchTaskResult. It runs on
        // whichever thread the task notifies from and is not synchronized. It finds the queued
        // item equal to the result's item and sets a status from the result code unless the task
        // was cancelled. It then frees the active slot and saves the row. The finally block always
        // wakes the loop so the next waiting item can start.
        QsirchDownloadTask fileTransferer = null;
        TransferItem item = null;
        boolean isComplete = false;
        try {
            fileTransferer = (QsirchDownloadTask) arg0;
            QsirchTaskResult taskResult = (QsirchTaskResult) arg1;
            if(fileTransferer != null && taskResult != null) {
                int index = mDownloadList.indexOf(taskResult.mFileItem);
                if(index != -1 && index < mDownloadList.size()) {
                    item = (TransferItem)mDownloadList.get(index);
                    if(item != null) {
                        DebugLog.log("[QNAP]---item.getName(): " + item.getFilename());
                        boolean isCanceled = fileTransferer.isCancelled();
                        // A cancelled task keeps whatever status the canceller set, for example 5
                        // from stopItem or 7 from pauseItem.
                        if (!isCanceled) {
                            if (taskResult.getError() == QsirchTaskResult.ReturnCode.SUCCESS) {
                                item.mTransferStatus = 2;
                                // Only SUCCESS fires the callback; SKIPPED also counts as complete
                                // but does not fire it.
                                if (mUpdateTaskNotifyDot != null) mUpdateTaskNotifyDot.updateUI(1,true);
                                isComplete = true;
                            } else if(taskResult.getError() == QsirchTaskResult.ReturnCode.SKIPPED) {
                                item.mTransferStatus = 6;
                                isComplete = true;
                            } else {
                                // Every other code maps to a failure status: FAILED_WIFI_ONLY
                                // gives 7, AUTHFAILED 9, FAILED_SSLCERTIFICATE 10,
                                // INSUFFICIENTSPACE 11 and anything else 3. Of these, auto retry
                                // resets only 3, 9 and 10.
                                if(taskResult.getError() == QsirchTaskResult.ReturnCode.FAILED_WIFI_ONLY){
                                    item.mTransferStatus = 7;
                                }
                                else if (taskResult.getError() == QsirchTaskResult.ReturnCode.AUTHFAILED) {
                                    item.mTransferStatus = 9;
                                } else if (taskResult.getError() == QsirchTaskResult.ReturnCode.FAILED_SSLCERTIFICATE) {
                                    item.mTransferStatus = 10;
                                } else if (taskResult.getError() == QsirchTaskResult.ReturnCode.INSUFFICIENTSPACE) {
                                    item.mTransferStatus = 11;
                                } else {
                                    DebugLog.log("[QNAP]---item.mTransferStatus = TransferItem.DONE_FAILED");
                                    item.mTransferStatus = 3;
                                }
                            }
                        }
                        // The active entries are removed for cancelled tasks too, which frees the
                        // slot for manageDownloadQueue.
                        mActiveFutureTaskMap.remove(fileTransferer);
                        mActiveTaskMap.remove(item);
                        // The complete time is set before the write, and writeFileInfoIntoDB
                        // stores it only in this case.
                        if(isComplete)
                            item.setCompleteTime(QCL_HelperUtil.getDateTimeNow());
                        writeFileInfoIntoDB(fileTransferer.getServer(), item, isComplete, fileTransferer.getNetworkPolicy(), fileTransferer.getOverwritePolicy());
                    }
                    else{
                        DebugLog.log("[QNAP]---mDownloadList.get(index) is null! index: " + index);
                    }
                }
                else{
                    DebugLog.log("[QNAP]---mDownloadList.get(index) out of bound! index: " + index);
                }
                // isComplete stays false when the item was not found in the list, so removed items
                // never raise the completed display count.
                if(isComplete){
                    QsirchCommonResource.increaseDownloadDisplayCompleteCount();
                }
                notificationInfo(isComplete);
            }
            else{
                DebugLog.log("[QNAP]---taskFuture.get() is null!");
            }
        } catch(Exception e) {
            DebugLog.log(e);
        } finally {
            notifyTaskManagerThread();
        }
    }

    /**
     * Query and load all available QsirchDownloadTask from database
     * @param context context used to read the preferences
     * @param cursor cursor over the stored download rows; closed when done
     * @return Array list of QsirchDownloadTask
     */
    public ArrayList<QsirchDownloadTask> queryAllDownloadTask(Context context, Cursor cursor) {
        DebugLog.log("[QNAP]---QCL_DownloadDatabaseManager queryAll");
        // Turns each row into a task holding its server and item. A row with no stored policy
        // falls back to the current preferences. A null context or cursor returns an empty list
        // without reading. INIT builds new tasks from each returned task's server and item through
        // addDownloadItem.
        ArrayList<QsirchDownloadTask> items = new ArrayList<QsirchDownloadTask>();
        QsirchDownloadTask task = null;
        TransferItem transfer_item = null;
        QCL_Server qcl_serverInfo = null;
        if(context == null || cursor == null)
            return items;
        // The do-while runs only under the count check below, so an empty cursor is never read.
        cursor.moveToFirst();
        boolean wifiOnly = context.getSharedPreferences("qsirch_preferences", MODE_PRIVATE).getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
        int overwriteRuleCode = Integer.parseInt(context.getSharedPreferences("qsirch_preferences", MODE_PRIVATE).getString("download_rule", "0"));

        if (cursor.getCount() > 0) {
            do {
                String imageUrl = null;
                String imageloader_fileid = null;
                String albumId = null;
                String originalPath = null;
                String fileId = null;
                String type = null;
                int networkPolicy = wifiOnly ? 1 : 0;
                int overwritePolicy = overwriteRuleCode==1?QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING:QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;

                qcl_serverInfo = new QCL_Server();
                // Server fields come from the columns writeFileInfoIntoDB fills. Local IPs are
                // saved as one string and turned back into a list with converStringToIPList.
                qcl_serverInfo.setUniqueID(cursor.getString(cursor.getColumnIndex("server_id")));
                qcl_serverInfo.setName(cursor.getString(cursor.getColumnIndex("server_name")));
                qcl_serverInfo.setHost(cursor.getString(cursor.getColumnIndex("server_host")));
                qcl_serverInfo.setLocalIP(qcl_serverInfo.converStringToIPList(cursor.getString(cursor.getColumnIndex("server_local_ip"))));
                qcl_serverInfo.setMycloudnas(cursor.getString(cursor.getColumnIndex("server_mycloudnas_name")));
                qcl_serverInfo.setDdnsListString(cursor.getString(cursor.getColumnIndex("server_ddns")));
                qcl_serverInfo.setExternalIP(cursor.getString(cursor.getColumnIndex("server_external_ip")));
                qcl_serverInfo.setPort(cursor.getString(cursor.getColumnIndex("server_port")));
                qcl_serverInfo.setSSL(cursor.getString(cursor.getColumnIndex("ssl_login")));
                qcl_serverInfo.setUsername(cursor.getString(cursor.getColumnIndex("user_name")));
                qcl_serverInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));

                String source_file_name = cursor.getString(cursor.getColumnIndex("source_file_name"));
                String extension = "";
                // The extension is taken only when the dot is neither first nor last. For example,
                // song.MP3 gives mp3, while .bashrc and a. give an empty extension.
                int index = source_file_name.lastIndexOf('.');
                if (index>0 && index<source_file_name.length()-1) {
                    extension = source_file_name.substring(index + 1).toLowerCase();
                }
                String source_file_path = cursor.getString(cursor.getColumnIndex("from_path"));
                String destination_file_path = cursor.getString(cursor.getColumnIndex("to_path"));

                String insert_time = cursor.getString(cursor.getColumnIndex("insert_time"));
                String modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));
                String complete_time = cursor.getString(cursor.getColumnIndex("complete_time"));
                String file_size = cursor.getString(cursor.getColumnIndex("file_size"));

                String check_network_policy = cursor.getString(cursor.getColumnIndex("network_policy"));
                // A stored policy overrides the preference default for that row. A non-numeric
                // value makes parseInt throw, which aborts the whole load; INIT logs the
                // exception.
                if(check_network_policy != null)
                    networkPolicy = Integer.parseInt(check_network_policy);
                String check_overwrite_policy = cursor.getString(cursor.getColumnIndex("overwrite_policy"));
                if(check_overwrite_policy != null)
                    overwritePolicy = Integer.parseInt(check_overwrite_policy);

                imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
                imageloader_fileid = cursor.getString(cursor.getColumnIndex("imageloader_filename"));
                albumId = cursor.getString(cursor.getColumnIndex("album_id"));
                originalPath = cursor.getString(cursor.getColumnIndex("original_path"));
                fileId = cursor.getString(cursor.getColumnIndex("file_id"));
                type = cursor.getString(cursor.getColumnIndex("type"));

                transfer_item = new TransferItem();
                transfer_item.setFilename(source_file_name);
                transfer_item.setExtention(extension);
                // task_status was written as text by writeFileInfoIntoDB and is parsed back here.
                transfer_item.mTransferStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("task_status")));
                // a task that was running when the service stopped goes back to waiting
                if(transfer_item.mTransferStatus == 4) {
                    transfer_item.mTransferStatus = 0;
                }
                transfer_item.setDownloadDestPath(destination_file_path);
                transfer_item.setInsertTime(insert_time);
                transfer_item.setCompleteTime(complete_time);
                // A null or non-numeric file_size throws NumberFormatException here and aborts the
                // load.
                transfer_item.setFileSize(Long.parseLong(file_size));
                transfer_item.setImageUrl(imageUrl);
                transfer_item.setImageloader_FileID(imageloader_fileid);
                transfer_item.setOriginalPath(originalPath);
                transfer_item.setFileId(fileId);
                task = new QsirchDownloadTask();
                task.setNetworkPolicy(networkPolicy);
                task.setOverwritePolicy(overwritePolicy);
                task.setServer(qcl_serverInfo);
                task.setFileItem(transfer_item);
                items.add(task);
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        // The cursor is closed on the normal path, so the caller must not use it afterwards.
        cursor.close();
        return items;
    }
}
