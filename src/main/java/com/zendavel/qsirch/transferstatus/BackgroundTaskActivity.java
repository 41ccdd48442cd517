/*
 * Shows background transfer tasks on two pages, incomplete and completed, held in a ViewPager2
 * whose tabs are built by a TabLayoutMediator. onCreate starts acquiring a session on a worker
 * thread, binds views and the shared download service, then builds the pager and after it the
 * tabs. The service reports task changes through an UpdateTaskNotifyDot callback that is
 * registered in onResume and removed in onPause. That callback posts to a static handler, which
 * shows or hides the dot on the matching tab on the main thread. Menu entries and the per-task
 * bottom sheet open confirmation dialogs, and their OK buttons run service actions on new threads,
 * while startUpdateProgress polls a total-count label once a second until stopUpdateProgress is
 * called.
 */
package com.zendavel.qsirch.transferstatus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zendavel.login.activity.BaseActivity;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.common.QsirchCommonResource;
import com.zendavel.qsirch.fragment.CompleteBackgroundTaskFragment;
import com.zendavel.qsirch.fragment.IncompleteBackgroundTaskFragment;
import com.zendavel.qsirch.service.DownloadService;
import com.zendavel.qsirch.util.UIUtils;
import com.zendavel.qsirch.widget.TransferItem;
import com.zendavel.qsirch.widget.TransferListItem;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import openintent.filemanager.util.FileUtils;
import openintent.filemanager.util.MimeTypes;

public class BackgroundTaskActivity extends BaseActivity implements View.OnClickListener, IUpdateStatus {
    /**
     * Handed to the session manager together with selServer when initControl acquires a session.
     */
    protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    protected MimeTypes mMimeTypes;
    /**
     * Only updated by LocalItemClickListener, and only when it already holds an entry.
     */
    protected TransferItem mCurrentVideoEntry;
    private ListView mListView = null;
    private TextView mTextViewTotal = null;
    private TransferListItemAdapter mAdapter = null;
    /**
     * Shared download service from QsirchCommonResource; it can be null at creation, so onResume
     * looks it up again.
     */
    private DownloadService mService = null;
    /**
     * Loop flag for the progress-polling thread: written on the main thread, read by the worker
     * thread on each pass.
     */
    private boolean mStopUpdateProgress = false;
    /**
     * Built during construction with no Looper argument, so it runs on the looper of the thread
     * that creates the activity; it refreshes the total-count label.
     */
    private Handler mUpdateTotalHandler = new UpdateTotal(this);
    /**
     * Static so the service callback registered in onResume can reach it; each InitUI replaces it,
     * and onDestroy clears it only when this instance created it.
     */
    private static Handler mUpdateNotifyDotHandler;
    /**
     * Page indices that match the order in which initViewPager adds the fragments.
     */
    public static final int Task_Incomplete = 0;
    public static final int Task_Complete = 1;

    private ViewPager2 viewPager2;
    private TabLayout tabLayout;
    private ViewPagerAdapter viewPagerAdapter;
    private TabLayoutMediator tabLayoutMediator;

    /**
     * Assigned by the tab configuration callback in initTab; stays null until the mediator has
     * attached the tabs.
     */
    private ImageView notifyDotIncomplete;
    private ImageView notifyDotComplete;

    /**
     * Holds the activity weakly so messages still queued from the polling thread do not keep a
     * finished activity alive; the message content is never read.
     */
    private static class UpdateTotal extends Handler {
        private final WeakReference<BackgroundTaskActivity> mActivity;

        public UpdateTotal(BackgroundTaskActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Each message rebuilds the label from scratch, so messages that pile up produce the same
         * text instead of stacking.
         */
        @Override
        public void handleMessage(Message msg) {
            BackgroundTaskActivity activity = mActivity.get();
            if (activity != null) {
                if (activity.mTextViewTotal != null) {
                    // Label, comma resource and the current download count are joined, e.g. the
                    // total-task label, the separator and then 5 when five downloads are counted.
                    String text = activity.getString(R.string.str_total_task)
                            + activity.getResources().getString(R.string.comma)
                            + QsirchCommonResource.getDownloadTotalCount();

                    activity.mTextViewTotal.setText(text);
                }

            }
        }
    }

    private LinearLayout noTaskLayout;


    /**
     * Order matters: the static handler is created in InitUI before any service callback can fire,
     * and the pager needs its adapter before initTab attaches the mediator to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_backgroundtask_tabview);
        //disable back button
        setDisplayHomeAsUpEnabled(false);
        // Overwritten shortly afterwards, when InitUI sets the background-task title.
        setToolbarTitle(getString(R.string.app_name));

        // Returns immediately; the session is filled in later on a worker thread, so code that
        // runs right after this call cannot rely on mSession yet.
        initControl();
        InitUI();

        // Must come before initTab, because TabLayoutMediator reads viewPager2 and its adapter
        // when it attaches.
        initViewPager();
        initTab();

        //Initialize the screen
        UIUtils.adjustUI(findViewById(R.id.main_container));
    }

    /**
     * Binds the toolbar and views and creates the notify-dot handler on the main thread, so that
     * handler's messages are handled there.
     */
    private void InitUI(){
        initToolbar();

        setToolbarTitle(getString(R.string.str_background_task));
        
        setStatusBarColor();
        mListView = (ListView) findViewById(R.id.listView_commonlist);
        mTextViewTotal = (TextView) findViewById(R.id.textView_Total);

        // May still be null here; onResume tries again before it registers the notify-dot
        // callback.
        mService = QsirchCommonResource.getDownloadService();

        noTaskLayout = (LinearLayout) findViewById(R.id.no_task_found_layout);

        // Replaces any handler left by an earlier instance of this activity, so callbacks from the
        // service now reach this instance's tabs.
        mUpdateNotifyDotHandler = new UpdateNotifyDotHandler(this);
    }

    /**
     * Session acquisition runs off the main thread; mSession and selServer are inherited fields,
     * and the return value does not reflect whether a session was obtained.
     */
    protected boolean initControl() {
        DebugLog.log("[QNAP]---QBU_Base::initControl() called");
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSession = QBW_SessionManager.getSingletonObject().acquireSession(selServer, mCommandResultController);
            }
        }).start();
        return true;
    }

    /**
     * Both pages use the singleton fragment instances, which receive this activity as context; the
     * order of addFragment sets the page index, 0 incomplete and 1 complete, matching
     * Task_Incomplete, Task_Complete and the adapter's title array.
     */
    private void initViewPager() {

        viewPager2 = (ViewPager2) findViewById(R.id.viewpager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle());
        viewPagerAdapter.setContext(this);
        viewPagerAdapter.addFragment(IncompleteBackgroundTaskFragment.getInstance());
        viewPagerAdapter.addFragment(CompleteBackgroundTaskFragment.getInstance());

        IncompleteBackgroundTaskFragment.getInstance().setContext(this);
        CompleteBackgroundTaskFragment.getInstance().setContext(this);

        viewPager2.setAdapter(viewPagerAdapter);
    }


    private void initTab() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The configuration callback runs once per tab when the mediator populates the tabs: it
        // inflates the custom tab view, sets the title for the position and keeps the dot
        // ImageView of page 0 or page 1.
        tabLayoutMediator = new TabLayoutMediator(tabLayout,
                viewPager2,
                (tab, position) -> {
                    tab.setCustomView(R.layout.activity_task_custom_tab);
                    ((TextView)tab.getCustomView().findViewById(R.id.tv_tab)).setText(viewPagerAdapter.getTitle(position));
                    // notify dot
                    if (position == 0)
                        notifyDotIncomplete = tab.getCustomView().findViewById(R.id.iv_notify);
                    else if (position == 1)
                        notifyDotComplete = tab.getCustomView().findViewById(R.id.iv_notify);
                });
        // attach fills the tabs and runs the callback above, so the two dot fields become non-null
        // only after this call.
        tabLayoutMediator.attach();
    }


    /**
     * Valid only after initTab has attached the tabs; true shows the dot, false removes it from
     * layout with GONE.
     */
    public void showIncompleteNotifyDot(boolean show) {
        notifyDotIncomplete.setVisibility(show?View.VISIBLE:View.GONE);
    }
    public void showCompleteNotifyDot(boolean show) {
        notifyDotComplete.setVisibility(show?View.VISIBLE:View.GONE);
    }

    /**
     * Stops polling and unhooks the notify-dot callback so the service posts no tab updates while
     * the screen is paused.
     */
    @Override
    protected void onPause() {
        DebugLog.log("[QNAP]---onPause() called");
        DebugLog.log("[QNAP]---mService.setBackgroundTaskActivityActivityOn(false)");

        if (mAdapter != null)
            mAdapter.stopUpdateProgress();

        // Sets the flag only; the polling thread exits after finishing its current one-second
        // sleep.
        stopUpdateProgress();
        // The notify dot callback is registered again in onResume.
        if (mService != null)
            mService.setUpdateNotifyDotCallback(null);
        super.onPause();
    } // end onPause

    @Override
    protected void onResume() {
        DebugLog.log("[QNAP]---onResume() called");
        if (mService == null) {
            DebugLog.log("[QNAP]---Download Service == null");
            mService = QsirchCommonResource.getDownloadService();
        }
        // register notifyDot callback in service
        mService.setUpdateNotifyDotCallback(new UpdateTaskNotifyDot() {
            @Override
            public void updateUI(int page, boolean show) {
                Message msg = new Message();
                msg.arg1 = page;  // i.e. Task_Complete = 1;
                msg.arg2 = show?1:0;
                DebugLog.log("[onResume] updateUI, page= " + page +", show? "+show);
                // Reads the static handler at call time, so the message goes to whichever activity
                // instance created it most recently.
                mUpdateNotifyDotHandler.sendMessage(msg);
            }
        });

        super.onResume();
    } // end onResume

    @Override
    protected void onDestroy() {
        DebugLog.log("[QNAP]---onDestroy() called");
        // Clears the shared handler only when this instance owns it, so destroying an older
        // instance does not unhook a newer one.
        if (mUpdateNotifyDotHandler instanceof UpdateNotifyDotHandler
                && ((UpdateNotifyDotHandler) mUpdateNotifyDotHandler).isOwnedBy(this))
            mUpdateNotifyDotHandler = null;

        super.onDestroy();
    } // end onDestroy

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transfer_status_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        DebugLog.log("[QNAP]---onPrepareOptionsMenu()");
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each task entry opens a confirmation dialog; the service action runs only when OK is
     * pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.remove_all:
                showRemoveAllConfirmDB();
                return true;
            case R.id.remove_completed:
                showRemoveCompleteConfirmDB();
                return true;
            case R.id.start_all_incomplete:
                // With a network available and a connection type of 3, the stored wifi_only
                // preference (default from SystemConfig) chooses the force-3G dialog when true;
                // every other case uses the normal start dialog.
                if (QCL_NetworkCheck.networkIsAvailable( this ) && QCL_NetworkCheck.getConnectiveType( ) == 3) {
                    SharedPreferences shared = getSharedPreferences("qsirch_preferences", MODE_PRIVATE);
                    boolean sw = ( shared.getBoolean( "wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE ));

                    if (sw)
                        showStartAllForce3GConfirm();
                    else
                        showStartAllConfirmDB();
                } else
                {
                    showStartAllConfirmDB();
                }
                return true;
            case R.id.stop_all:
                showStopAllConfirmDB();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        } // end switch
    } // end onOptionsItemSelected

    /**
     * Implemented in onResume; the handler treats page 0 as the incomplete tab and any other value
     * as the completed tab.
     */
    public interface  UpdateTaskNotifyDot{
        void updateUI(int page, boolean show);
    }

    public DownloadService getDownloadService() {
        return mService;
    } // end getDownloadService

    public TransferListItemAdapter getAdapter() {
        return mAdapter;
    } // getAdapter

    public QCL_Server getSelServer() {
        return selServer;
    } // end getSelServer

    /**
     * Builds a bottom sheet of per-task actions on the visible fragment's context: the incomplete
     * fragment when it is visible, otherwise the completed fragment, with the dialog shown before
     * its buttons are wired.
     */
    @Override
    public void showSingleTaskOption(TransferListItem th) throws WindowManager.BadTokenException {
        Context fragment_context = null;
        // Get the current fragment context to create BottomSheetDialog
        if ((IncompleteBackgroundTaskFragment.getInstance()!=null)&&(IncompleteBackgroundTaskFragment.getInstance().isVisible())) {
            fragment_context = IncompleteBackgroundTaskFragment.getInstance().getFragmentContext();
        }else{
            fragment_context = CompleteBackgroundTaskFragment.getInstance().getFragmentContext();
        }
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(fragment_context, R.style.BottomSheetDialog);
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.single_task_action_bottom_sheet, null);
        bottomSheetDialog.setContentView(bottomSheetLayout);
        bottomSheetDialog.show();

        // One listener serves all four buttons and tells them apart by view id.
        CustomClickListener customClickListener = new CustomClickListener(th, bottomSheetDialog);
        // add listener to each action button
        TextView tv = bottomSheetLayout.findViewById(R.id.retry);
        tv.setOnClickListener(customClickListener);
        tv = bottomSheetLayout.findViewById(R.id.pause);
        tv.setOnClickListener(customClickListener);
        tv = bottomSheetLayout.findViewById(R.id.resume);
        tv.setOnClickListener(customClickListener);
        tv = bottomSheetLayout.findViewById(R.id.delete);
        tv.setOnClickListener(customClickListener);

        showSingleTaskOptionByStatus(th, bottomSheetLayout);
    }
    /**
     * Forwards a bottom-sheet click to the task item's own listener for that action, passing the
     * sheet's button view, then dismisses the sheet.
     */
    private class CustomClickListener implements View.OnClickListener{
        TransferListItem mTransferListItem;
        BottomSheetDialog mBottomSheetDialog;
        CustomClickListener(TransferListItem th,BottomSheetDialog bottomSheetDialog){
            mTransferListItem =th;
            mBottomSheetDialog = bottomSheetDialog;
        }


        @Override
        public void onClick(View v) {
            View.OnClickListener buttonOnClickListener = null;
            switch (v.getId()){
                case R.id.retry:
                    buttonOnClickListener = mTransferListItem.getButtonRetryOnClickListener();
                    break;
                case R.id.delete:
                    buttonOnClickListener = mTransferListItem.getBtnRemoveOnClickListener();
                    break;
                case R.id.pause:
                    buttonOnClickListener = mTransferListItem.getButtonPauseOnClickListener();
                    break;
                case R.id.resume:
                    buttonOnClickListener = mTransferListItem.getButtonPlayOnClickListener();
                    break;
            }
            // An item can lack a listener for an action; the click then only closes the sheet.
            if (buttonOnClickListener != null){
                buttonOnClickListener.onClick(v);
            }
            // Dismissal happens after the forwarded action, including when no action ran.
            mBottomSheetDialog.dismiss();
        }
    }
    // Shows the actions that fit the item's transfer status code
    private void showSingleTaskOptionByStatus(TransferListItem th, View bottomSheetLayout){
        th.setTaskOption(bottomSheetLayout);
        // Codes 1 and 4 share the transferring view, codes 3, 9, 10 and 11 share the failed view,
        // and unknown codes fall back to the waiting view.
        switch (th.getData().mTransferStatus) {
            case 0:
                th.showTaskWaitingStatus();
                break;
            case 1:
            case 4:
                th.showTaskTransferringStatus();
                break;
            case 2:
                TransferListItemAdapter adapter;
                // Which fragment is visible decides whose adapter mode picks the success view:
                // mode 1 shows the upload variant, mode 2 the download variant, and a null adapter
                // or any other mode shows neither.
                if (viewPagerAdapter.getCurrentFragment(0).isVisible()){
                    IncompleteBackgroundTaskFragment ibtf = (IncompleteBackgroundTaskFragment)(viewPagerAdapter.getCurrentFragment(0));
                    adapter = ibtf.getAdapter();
                }else{
                    CompleteBackgroundTaskFragment cbtf = (CompleteBackgroundTaskFragment)(viewPagerAdapter.getCurrentFragment(1));
                    adapter = cbtf.getAdapter();
                }

                if (adapter != null && adapter.mMode == 1) {
                    th.showTaskUploadSuccessStatus();
                } else if (adapter != null && adapter.mMode == 2) {
                    th.showTaskDownloadSuccessStatus();
                }
                break;
            case 3:
            case 9:
            case 10:
            case 11:
                th.showTaskTransferFailedStatus();
                break;
            case 5:
                th.showTaskTransferStoppedStatus();
                break;
            case 6:
                th.showTaskTransferSkippedStatus();
                break;
            case 7:
                th.showTaskTransferFailedWifiOnlyStatus();
                break;
            default:
                th.showTaskWaitingStatus();
                break;
        } // switch
    }

    /**
     * The service call runs on a new thread so the dialog click does not block the main thread;
     * the catch covers only starting the thread, since exceptions inside run are not caught here.
     */
    protected void showStartAllConfirmDB() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alert.setTitle(R.string.str_start_all_incomplete);
        alert.setMessage(R.string.str_are_you_sure_you_want_to_start_all_incomplete_tasks);
        alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mService != null)
                                mService.startAllIncompletedTasks();
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancelled.
            }
        });
        alert.show();
    } // end showStartAllConfirmDB

    /**
     * Same pattern as showStartAllConfirmDB but calls the force-3G start; chosen when the
     * wifi_only preference is set on a connection reporting type 3.
     */
    protected void showStartAllForce3GConfirm() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this,  R.style.AlertDialogTheme);
        alert.setTitle(R.string.str_start_all_incomplete);
        alert.setMessage(R.string.str_dialog_message_use_3G);
        alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mService != null)
                                mService.startAllIncompletedTasksForce3G();
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancelled.
            }
        });
        alert.show();
    } // end showStartAllForce3GConfirm

    /**
     * Same confirm-then-thread pattern, built with the default dialog theme rather than
     * AlertDialogTheme.
     */
    protected void showOverwriteAllSkippedConfirmDB() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.str_overwrite_all_skipped);
        alert.setMessage(R.string.str_are_you_sure_you_want_to_overwrite_all_skipped_tasks);
        alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mService != null)
                                mService.startAllOverwriteSkippedTasks();
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancelled.
            }
        });
        alert.show();
    } // end showOverwriteAllSkippedConfirmDB

    /**
     * Stops all tasks through the service on a new thread after confirmation; nothing happens when
     * the service is null.
     */
    protected void showStopAllConfirmDB() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alert.setTitle(R.string.str_stop_all);
        alert.setMessage(R.string.str_are_you_sure_you_want_to_stop_all_incomplete_tasks);
        alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mService != null)
                                mService.stopAllTasks();
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancelled.
            }
        });
        alert.show();
    } // end showStopAllConfirmDB

    /**
     * Removes every task through the service on a worker thread once OK is pressed; cancel does
     * nothing.
     */
    protected void showRemoveAllConfirmDB() {

        AlertDialog.Builder
                alert = new AlertDialog.Builder(BackgroundTaskActivity.this,  R.style.AlertDialogTheme);
        alert.setTitle(R.string.str_remove_all);
        alert.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_tasks);
        alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mService != null)
                                mService.removeAllTasks();
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancelled.
            }
        });
        alert.show();
    } // end showRemoveAllConfirmDB

    /**
     * Removes only completed tasks, using the same confirm-then-thread pattern.
     */
    protected void showRemoveCompleteConfirmDB() {

        AlertDialog.Builder
                alert = new AlertDialog.Builder(BackgroundTaskActivity.this, R.style.AlertDialogTheme);
        alert.setTitle(R.string.str_remove_completed);
        alert.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_completed_tasks);
        alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mService != null)
                                mService.removeAllCompletedTasks();
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancelled.
            }
        });
        alert.show();
    } // end showRemoveCompleteConfirmDB

    /**
     * Sends the value unchanged to whichever fragment is visible: the incomplete page when it is
     * visible, otherwise the completed page.
     */
    public void setNoTaskLayoutVisible(int visible) {
        if (viewPagerAdapter.getCurrentFragment(0).isVisible()){
            IncompleteBackgroundTaskFragment ibtf = (IncompleteBackgroundTaskFragment)(viewPagerAdapter.getCurrentFragment(0));
            ibtf.setNoTaskLayoutVisible(visible);
        }else{
            CompleteBackgroundTaskFragment cbtf = (CompleteBackgroundTaskFragment)(viewPagerAdapter.getCurrentFragment(1));
            cbtf.setNoTaskLayoutVisible(visible);
        }
    } // end setNoTaskLayoutVisible

    /**
     * Routed by page visibility exactly as in setNoTaskLayoutVisible.
     */
    public void setListViewVisible(int visible) {
        if (viewPagerAdapter.getCurrentFragment(0).isVisible()){
            IncompleteBackgroundTaskFragment ibtf = (IncompleteBackgroundTaskFragment)(viewPagerAdapter.getCurrentFragment(0));
            ibtf.setListViewVisible(visible);
        }else{
            CompleteBackgroundTaskFragment cbtf = (CompleteBackgroundTaskFragment)(viewPagerAdapter.getCurrentFragment(1));
            cbtf.setListViewVisible(visible);
        }
    } // end setListViewVisible

    /**
     * The count goes to the visible fragment, so the same number is shown on the incomplete page
     * when that page is visible.
     */
    public void setTotalCompleteTask(int count) {
        if (viewPagerAdapter.getCurrentFragment(0).isVisible()){
            IncompleteBackgroundTaskFragment ibtf = (IncompleteBackgroundTaskFragment)(viewPagerAdapter.getCurrentFragment(0));
            ibtf.setTotalCompleteTask(count);
        }else{
            CompleteBackgroundTaskFragment cbtf = (CompleteBackgroundTaskFragment)(viewPagerAdapter.getCurrentFragment(1));
            cbtf.setTotalCompleteTask(count);
        }
    }

    /**
     * Works only on the main thread and returns silently elsewhere; the item index chooses the
     * action, 0 start, 1 stop, 2 remove all, 3 remove completed.
     */
    private void showActionMenu() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CharSequence[] items = {
                    getResources().getString( R.string.str_start_all_incomplete ),
                    getResources().getString( R.string.str_stop_all ), getResources().getString( R.string.str_remove_all ),
                    getResources().getString( R.string.str_remove_completed )
            };

            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setItems( items, new DialogInterface.OnClickListener( ) {
                public void onClick(DialogInterface dialog, int which ) {
                    dialog.dismiss();

                    switch ( which ) {
                        case 0: // start all incomplete
                            // Same network and wifi_only check as the options menu's start entry.
                            if (QCL_NetworkCheck.networkIsAvailable( BackgroundTaskActivity.this ) && QCL_NetworkCheck.getConnectiveType( ) == 3) {
                                SharedPreferences shared = getSharedPreferences("qsirch_preferences", MODE_PRIVATE);
                                boolean sw = ( shared.getBoolean( "wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE ));

                                if (sw){
                                    showStartAllForce3GConfirm();
                                }
                                else {
                                    showStartAllConfirmDB();
                                }
                            } else {
                                showStartAllConfirmDB();
                            }
                            break;
                        case 1: // stop all
                            showStopAllConfirmDB();
                            break;
                        case 2: // remove all
                            showRemoveAllConfirmDB();
                            break;
                        case 3: // remove completed
                            showRemoveCompleteConfirmDB();
                            break;
                    } // end switch
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show( );
        }
    }// end showActionMenu

    /**
     * Clears the stop flag, then starts a thread that posts an empty message every 1000 ms;
     * calling it twice starts two threads, and setting the flag ends both.
     */
    public void startUpdateProgress() {
        mStopUpdateProgress = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mStopUpdateProgress) {
                    mUpdateTotalHandler.sendEmptyMessage(0);
                    try {
                        // An interrupt is only logged and the loop carries on, so only the stop
                        // flag ends polling.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        DebugLog.log(e);
                    }
                }
            }
        }).start();
    }//end startUpdateProgress

    /**
     * Takes effect within about a second, once the polling thread wakes and rechecks the flag.
     */
    public void stopUpdateProgress() {
        mStopUpdateProgress = true;
    } // end stopUpdateProgress

    @Override
    public void onClick(View view) {
    } // end onClick

    /**
     * Inner class, so it uses the activity that created it through its outer reference and ignores
     * its constructor argument; built in InitUI, it runs on the main looper.
     */
    public class UpdateNotifyDotHandler extends Handler {

        public UpdateNotifyDotHandler(BackgroundTaskActivity backgroundTaskActivity) {

        }

        private boolean isOwnedBy(BackgroundTaskActivity activity) {
            return BackgroundTaskActivity.this == activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int page = msg.arg1;
            // arg2 equal to 1 shows the dot; any other value hides it.
            boolean show = (msg.arg2 == 1?true:false);
            DebugLog.log("[UpdateNotifyDotHandler] updateUI, page= " + page +", show? "+show);
            // Page 0 targets the incomplete tab; every other page value targets the completed tab.
            if (page == 0 /*Task_Incomplete*/)
                showIncompleteNotifyDot(show);
            else
                showCompleteNotifyDot(show);


        }
    }

    /**
     * On an item action it logs the file name, the local video duration and the MIME type, then
     * copies name and size into mCurrentVideoEntry if one is set; the action and type arguments
     * are not read.
     */
    public class LocalItemClickListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int action, int type, TransferListItem th) {
            DebugLog.log("[QNAP]---Item name:" + th.getData().getFilename());

            TransferItem item = th.getData();

            // The path is a plain concatenation, e.g. a destination path ending in a separator
            // plus clip.mp4 gives that folder's clip.mp4, so the destination path must end with a
            // separator.
            long videoDuration = FileUtils.getLocalVideoDuration(item.getDownloadDestPath() + th.getData().getFilename());
            String mime = mMimeTypes.getMimeType(th.getData().getFilename());
            DebugLog.log("[QNAP]---Item video duration:" + videoDuration);
            DebugLog.log("[QNAP]---Item video mime:" + mime);

            if(mCurrentVideoEntry != null) {
                mCurrentVideoEntry.setFilename(item.getFilename());
                mCurrentVideoEntry.setFileSize(item.getFileSize());
            }

        } // end actionExecuted
    } // end class LocalItemClickListener

    /**
     * Serves pre-built fragments from a list rather than creating new ones; the page count is the
     * list size, and titles are looked up by position.
     */
    class ViewPagerAdapter extends FragmentStateAdapter {

        private ArrayList<Fragment> fragmentList = new ArrayList();
        /**
         * Holds two titles only, so a third added fragment would make getTitle throw for position
         * 2.
         */
        private int[] fragmentTitle = {R.string.str_incomplete_tasks, R.string.str_completed_tasks};
        private Context mContext;

        public ViewPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        /**
         * Returns the stored instance for the position, so the pager always shows the same
         * singleton fragments.
         */
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            this.fragmentList.add(fragment);
        }

        /**
         * Needs setContext first; position 0 gives the incomplete-tasks string.
         */
        public String getTitle(int position) {
            return this.mContext.getResources().getString(fragmentTitle[position]);
        }

        public void setContext(Activity context) {
            this.mContext = context;
        }

        /**
         * Index follows addFragment order: 0 is the incomplete fragment and 1 the completed
         * fragment.
         */
        public Fragment getCurrentFragment(int i) {
            return fragmentList.get(i);
        }
    }
}
