/*
 * Lists the saved servers and logs in to them, either one server at a time from taps, intents and
 * dialogs, or as a chain during auto login. updateView reloads the list on a background task
 * through getServerList, which copies the result into arrayServerData on the main thread and
 * refreshes the adapter. Each login attempt builds a fresh QtsSystemAPI and QBW_NASLoginHandler
 * for selServer. AuthLoginListener receives the outcome and posts to loginHandler, which records
 * the session, starts a background domain-list update, then logs in to the next queued server or,
 * once the queue is empty, opens BasePageActivity if any recorded session succeeded. selServer,
 * mSession, mServerID, mQtsStationAPI and cancelLogin are shared by all these steps, so each new
 * attempt overwrites the previous attempt's state.
 */
package com.zendavel.login.naslogin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.login.common.CommonResource;
import com.zendavel.login.common.QidControllerManager;
import com.zendavel.login.common.QtsSystemAPI;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.login.qid.QidLoginActivity;
import com.zendavel.login.widget.ServerListAdapter;
import com.zendavel.mobile.R;
import com.zendavel.qdk.qtshttp.system.SYSSystemInfo;
import com.zendavel.qsirch.activity.AboutActivity;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.activity.EndOfServiceActivity;
import com.zendavel.qsirch.activity.MultipleServerLoginActivity;
import com.zendavel.qsirch.activity.NavigationDrawerActivity;
import com.zendavel.qsirch.activity.OfflineSearchActivity;
import com.zendavel.qsirch.activity.RegionSettingActivity;
import com.zendavel.qsirch.application.AppInstance;
import com.zendavel.qsirch.common.QsirchCommonResource;
import com.zendavel.qsirch.util.AppPreferences;
import com.zendavel.qsirch.util.UIUtils;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.eoseol.QBU_EndOfServiceFragment;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.ui.widget.listener.QBU_OnSingleClickListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.base.wrapper.qid.QBW_QidTokenExpireCallback;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.dbcontroller.QCL_HistoryController;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_AutoPasteUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class ServerLogin extends NavigationDrawerActivity {
    /**
     * Request codes for child activities. REQUESTCODE_EDITSERVER has the value 1, which
     * editServerInfo also passes as a literal, so the edit screen's result reaches the
     * REQUESTCODE_EDITSERVER case in onActivityResult.
     */
    public static final int REQUESTCODE_SYSTEMSETTING = 0;
    public static final int REQUESTCODE_EDITSERVER = 1;
    public static final int REQUESTCODE_SERVERSEARCH = 2;
    public static final int REQUESTCODE_ADDSERVERMANUALLY = 3;
    /**
     * Launch action checked in initMainFrameControl; when present, the first entry of
     * arrayServerData becomes selServer.
     */
    public static final String ACTION_NAVIGATELOGIN = "navigatelogin";
    /**
     * Message codes sent to mProgressHandler and progressDialogHandler to show or dismiss a
     * waiting dialog.
     */
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;
    /**
     * Request code for QidLoginActivity started by signinQID. In onActivityResult, result 10
     * re-reads selServer and logs in again, while RESULT_OK and 11 are only logged.
     */
    private static final int REQUEST_CODE_QID_LOGIN = 10;

    /**
     * Used as the request code for RegionSettingActivity; onActivityResult calls initServerLogin
     * for any result under this code.
     */
    private static final int REGION_ID_RESULT_CODE = 20;

    private final int REQ_ACTION_GET_CONTENT = 1;
    private final int REQ_ACTION_SEND = 2;

    /**
     * Filled on the main thread from updateView's background load, and handed to the adapter as
     * the same list object.
     */
    private ArrayList<QCL_Server> arrayServerData = new ArrayList<QCL_Server>();
    /**
     * Static, so the flag is shared across instances. When onResume finds it true, it resets it to
     * false and runs UIUtils.checkDarkMode once.
     */
    public static boolean UPDATE_SERVERLIST = false;

    private ListView mServerListView;
    private ServerListAdapter mServerListAdapter;

    private QBW_ServerController serverController;

    /**
     * Session of the most recent finished login, set by AuthLoginListener and read by loginHandler
     * and gotoEditNasHandler.
     */
    private QCL_Session mSession = null;
    protected VlinkController1_1 mVlinkController;
    private QtsSystemAPI mQtsStationAPI = null;

    protected Handler mProgressHandler;
    /**
     * When true at onDestroy, the process is ended with System.exit(0). The back key, any other
     * key press and the exit dialog set it. It is cleared just before BasePageActivity is opened
     * so that finishing this screen does not kill the process.
     */
    private boolean mSystemExit = false;
    /**
     * Reset to false at the start of each login. AuthLoginListener sets it to true for results 52,
     * 53, 54 and 62. When loginHandler sees it true, it cancels the handler and the domain thread
     * instead of recording the session.
     */
    private boolean cancelLogin = false;
    /**
     * Mirrors notifyTwoStepVerification. While it is true, onResume and onPause forward to
     * mAutoPasteCtrl, and a changed clipboard is handed to mNasLoginHandler as the security code.
     */
    private boolean isShowDlg = false;
    /**
     * Checked in initServerLogin before auto login runs for an intent that carries the autologin
     * extra.
     */
    private boolean useAutoLogin = true;

    private QCL_AutoPasteUtil mAutoPasteCtrl = new QCL_AutoPasteUtil();

    private QBW_NASLoginHandler mNasLoginHandler = null;

    /**
     * The server that the long-press menu, the remove dialogs and the edit action work on. It must
     * be set before showDialog(DIALOG_FUNCTION_CONFIRM), because onCreateDialog reads it to build
     * the title.
     */
    private QCL_Server serverLongClick;
    /**
     * Unique id of the server in the current attempt. loginHandler copies it into its background
     * thread before the next chained login can overwrite it.
     */
    private String mServerID = null;

    /**
     * Progress dialog created and dismissed only by progressDialogHandler. It can also be closed
     * by its cancel button through loginCancelButtonListener.
     */
    private ProgressDialog mLoginDialog = null;
    /**
     * No-network dialog built by serverlogin. Its retry and go-offline buttons dismiss it through
     * this field.
     */
    private AlertDialog mLoginErrorAlertDlg = null;

    /**
     * Ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_CONFIRM_EXIT = 0;
    private static final int DIALOG_SERVERLOGIN_PERMISSION_ERROR = 1;
    private static final int DIALOG_SERVERLOGIN_CONNECTION_FAIL = 2;
    private static final int DIALOG_FUNCTION_CONFIRM = 3;
    private static final int DIALOG_SERVERREMOVE_CONFIRM = 4;
    private static final int DIALOG_NETWORK_DISCONNECTED = 5;
    private static final int DIALOG_FIRMWARE_NOT_SUPPORTED = 14;

    /**
     * Queue of servers still waiting for auto login. autoLogin fills it and removes the head
     * before the first login. Each loginHandler run then removes and logs in to the next head
     * until the queue is empty.
     */
    private ArrayList<QCL_Server> qcl_servers = new ArrayList<QCL_Server>();

    /**
     * Extras of the launching intent, stored by initServerLogin. They may be null, so autoLogin
     * and loginHandler check for null before reading shortcuts_page.
     */
    private Bundle bundle;
    private QCL_HistoryController historyController;
    /**
     * Interrupted and cleared by loginCancelButtonListener when the progress dialog's cancel
     * button is pressed.
     */
    private Thread mLoginThread = null;
    /**
     * Background domain-list update started after a successful login. It is interrupted when
     * loginHandler runs with cancelLogin set.
     */
    private Thread updateDomainListThread = null;
    /**
     * Only the latest list-loading task is kept; updateView cancels the previous one before
     * starting a new one.
     */
    private AsyncTask<Void, Void, Void> mUpdateServerListTask = null;

    /**
     * Positions of the entries in the items array of the long-press menu built in onCreateDialog
     * for DIALOG_FUNCTION_CONFIRM.
     */
    public static final int ITEM_REMOVE=0;
    public static final int ITEM_EDIT=1;
    public static final int ITEM_SELECT_OTHER_ADDRESS=2;
    public static final int ITEM_CANCEL=3;

    /**
     * On each start, watches the device icon database. Any change redraws the list from
     * arrayServerData through updateServerListView without reloading servers from the database.
     */
    @Override
    protected void onStart() {
        super.onStart();
        QnapDeviceIcon.checkUpdate(2);
        QnapDeviceIcon.observeDataChange(this, new IDeviceIcon.DataChangeCallback() {
            @Override
            public void onDeviceIconDataChanged() {
                DebugLog.log("DeviceIcon DB changed!!");
                ServerLogin.this.updateServerListView();
            }

        });
    }



    /**
     * Builds the screen, then decides whether to show the region setup, the end-of-service page,
     * or go straight to login. initMainFrameControl must run before any login path, because it
     * sets serverController and mProgressHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainContentView(R.layout.hd_activity_server_login);

        setDisplayHomeAsUpEnabled(false);
        initDrawer();
        QsirchCommonResource.startDownloadService(this);

        // Cleared before any login here, so the success check in loginHandler only sees sessions
        // recorded by this activity's attempts.
        CommonResource.LOGGEDIN_QCL_SERVERS.clear();
        if (initMainFrameControl() == false) {
            return;
        }

        initToolbar();
        setStatusBarColor();
        setToolbarTitle(getString(R.string.app_name));
        // On the region's first launch, the region screen opens and is marked as checked at once,
        // so later launches skip it. initServerLogin runs when that screen returns under
        // REGION_ID_RESULT_CODE, and the end-of-service page is not shown on this path.
        if(QCL_RegionUtil.isRegionFirstLaunch(this)){
            Intent intent = new Intent(this , RegionSettingActivity.class );
            startActivityForResult(intent , REGION_ID_RESULT_CODE);
            QCL_RegionUtil.setAlreadyCheckRegion(this);
        }else {
            showEOSPage();
        }
        UIUtils.adjustUI(findViewById(R.id.server_login_root));
    }

    /**
     * Shows the end-of-service screen at most once per AppInstance, unless the user opted out.
     * When the screen is shown, initServerLogin is not called from here, so no auto login starts
     * on that launch.
     */
    private void showEOSPage(){
        DebugLog.log("showEOSPage isDontShowEos:"+QBU_EndOfServiceFragment.isDontShowEos(this));
        DebugLog.log("showEOSPage isAlreadyShowEOS:"+AppInstance.getInstance().isAlreadyShowEOS());
        if( QBU_EndOfServiceFragment.isDontShowEos(this) || AppInstance.getInstance().isAlreadyShowEOS() ){
            initServerLogin();
        }else{
            AppInstance.getInstance().setAlreadyShowEOS(true);
            Intent in = new Intent();
            in.setClass(this , EndOfServiceActivity.class);
            startActivity(in);
        }
    }

    /**
     * Routes the launch by its extras. The autologin flag runs autoLogin, unless the launch came
     * from logout or the is_auto_login preference is off. Otherwise, targetserver logs in to that
     * server id, and the offline-search shortcut opens OfflineSearchActivity.
     */
    private void initServerLogin() {
        bundle = getIntent().getExtras();
        try {
            // Intent.getExtras returns null when the intent has no extras. bundle.getBoolean then
            // throws NullPointerException, and the catch below handles the plain launch case.
            if (bundle.getBoolean("autologin")) {
                if (bundle.getBoolean("fromlogout") == false && AppPreferences.getAppPreferences(this).getBoolean("is_auto_login", true) == true) {
                    if (useAutoLogin)
                        autoLogin();
                }
            } else {
                if (bundle.getString("targetserver") != null) {
                    // serverController.getServer looks up the stored server by the id carried in
                    // targetserver, and serverlogin then logs in to it directly.
                    selServer = serverController.getServer(bundle.getString("targetserver"));
                    serverlogin();
                } else if (bundle.getString("shortcuts_page") != null && bundle.getString("shortcuts_page").equals("shortcut_offlinesearch")) {
                    AppPreferences.getAppPreferences(this).putBoolean("reset_search_result", true);
                    startActivity(new Intent(ServerLogin.this, OfflineSearchActivity.class));
                }
            }
        } catch (NullPointerException e) {
            // Without usable extras, auto login follows the preference alone. When auto login is
            // off, the stored auto-login server list is deleted, so those servers are not picked
            // up later.
            if (AppPreferences.getAppPreferences(this).getBoolean("is_auto_login", true) == true) {
                autoLogin();
            } else {
                serverController.deleteAutoLoginTableFromDB();
            }
        }
    }

    /**
     * Starts a chained login. For ids [a, b, c] from the database, qcl_servers becomes [a, b, c],
     * a is removed and logged in now, and loginHandler later removes and logs in to b, then c.
     * With no ids, only the offline-search shortcut is honoured.
     */
    private void autoLogin() {
        ArrayList<String> serverIds = serverController.getAutoLoginServerIdsFromDB();

        for (String id : serverIds) {
            qcl_servers.add(serverController.getServerByUniqueID(id));
        }

        if (qcl_servers != null && !qcl_servers.isEmpty()) {
            selServer = qcl_servers.get(0);
            qcl_servers.remove(0);
            serverlogin();
        } else if (bundle != null && bundle.getString("shortcuts_page") != null && bundle.getString("shortcuts_page").equals("shortcut_offlinesearch")) {
            AppPreferences.getAppPreferences(this).putBoolean("reset_search_result", true);
            startActivity(new Intent(ServerLogin.this, OfflineSearchActivity.class));
        }
    }

    /**
     * Exposes cancelLogin, which AuthLoginListener sets for results that abort the login.
     */
    public boolean getCancelLoginStatus() {
        return cancelLogin;
    }

    /**
     * Wires the buttons and the list view, starts the first list load, and handles the launch
     * action. It returns true at its end, so onCreate continues. A null in any action branch is
     * caught and logged, and setup carries on.
     */
    protected boolean initMainFrameControl() {
        DebugLog.log("[QNAP]---initMainFrameControl()");
        mProgressHandler = QBU_DialogManager.getWaitingDialogHandler(this, "",false,null);
        serverController = ServerControlManager.getInstance(this);

        // QBU_OnSingleClickListener wraps the add button so repeated taps go through one listener,
        // which opens ServerSearch.
        findViewById(R.id.addServer).setOnClickListener(new QBU_OnSingleClickListener(new BtnAddServerListener()));

        findViewById(R.id.loginQID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ServerLogin.this, QidLoginActivity.class);
                in.putExtra("firstlogin", false);
                startActivity(in);
            }
        });

        findViewById(R.id.searchMultipleNAS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ServerLogin.this, MultipleServerLoginActivity.class);
                startActivity(in);
            }
        });

        mServerListView = (ListView) findViewById(R.id.realServerListView);
        mServerListView.setFastScrollEnabled(false);

        // Replaces the field's default instance with one built for this activity. onResume and
        // onPause use it while a two-step verification dialog is open.
        mAutoPasteCtrl = QCL_AutoPasteUtil.build(this);
        updateView();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {
            Intent intent = getIntent();
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_NAVIGATELOGIN)) {
                    if (arrayServerData != null && arrayServerData.size() > 0) {
                        selServer = (QCL_Server) arrayServerData.get(0);
                        DebugLog.log("[QNAP]---onCreate() selServer.getDoRememberPassword():" + selServer.getDoRememberPassword());
                    }
                } else if (intent.getAction().equals("connecttutk")) {
                    DebugLog.log("[QNAP]---Login with TUTK()");
                    // Each handled action is cleared on the activity's intent, so a later read of
                    // getIntent does not repeat that login.
                    getIntent().setAction("");
                    serverLoginWithTUTK();
                } else if (intent.getAction().equals("qidlogin")) {
                    getIntent().setAction("");
                    // The target server for a QID sign-in comes from the targetServer extra and is
                    // passed to signinQID with no assigned QID.
                    selServer = getIntent().getParcelableExtra("targetServer");
                    signinQID(selServer, "");
                } else if (intent.getAction().equals("logout")) {
                    DebugLog.log("[QNAP]---Login action with Logout()");
                    getIntent().setAction("");
                    mSession = CommonResource.selectedSession;
                    mServerID = CommonResource.selectedSession.getServer().getUniqueID();

                    selServer = CommonResource.selectedSession.getServer();
                    if (mSession != null) {
                        QBW_SessionManager.getSingletonObject().removeSession(mSession);
                    }
                    selServer = QCL_QNAPCommonResource.cleanSever(selServer, ServerLogin.this);
                    serverController.updateServer(selServer.getUniqueID(), selServer);
                }
            }
        } catch (NullPointerException ignored) {
            DebugLog.logE("Null point exception");
        }

        // Records that the app has now been opened once. The flag is written only while it is
        // still 0.
        if (getSharedPreferences("qsirch_preferences", 0).getInt("second_launch", 0) == 0) {
            getSharedPreferences("qsirch_preferences", 0).edit().putInt("second_launch", 1).commit();
        }

        // Created once per activity with the application context, and reused by
        // refreshCloudDevice.
        if (mVlinkController == null) {
            mVlinkController = new VlinkController1_1(getApplicationContext());
        }
        return true;
    }

    /**
     * Ends the whole process after the activity is destroyed, but only when an exit path has set
     * mSystemExit.
     */
    @Override
    protected void onDestroy() {
        DebugLog.log("[QNAP]---onDestroy()");
        super.onDestroy();
        if (mSystemExit) {
            DebugLog.log("[QNAP]---System.exit(0)()");
            System.exit(0);
        }
    }

    /**
     * Reloads the server list on every resume, so edits and deletions made in other screens show
     * up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        QCL_NetworkCheck.networkIsAvailable(this);
        updateView();

        if (isShowDlg) {
            mAutoPasteCtrl.activityOnResume();
            if (mAutoPasteCtrl.isClipboardChanged()) {
                // mNasLoginHandler is set at this point, because isShowDlg only becomes true
                // through the AuthLoginListener attached to that handler.
                mNasLoginHandler.setSecurtiyCode(mAutoPasteCtrl.getClipboardText());
            }
        }

        if (UPDATE_SERVERLIST) {
            UPDATE_SERVERLIST = false;
            UIUtils.checkDarkMode(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isShowDlg) {
            mAutoPasteCtrl.activityOnPause();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.server_login_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the refresh and about menu items. The home item is consumed without action, and
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.refreshCloudDeviceList:
                // The cloud refresh runs on a new thread, because refreshCloudDevice works over
                // the network. Both outcomes switch back to the main thread to dismiss the waiting
                // dialog, and then either reload the list or show a no-network alert.
                mProgressHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                new Thread() {
                    @Override
                    public void run() {
                        if (QCL_NetworkCheck.isNetworkAvailable(ServerLogin.this)) {
                            refreshCloudDevice();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateView();
                                    mProgressHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                                    AlertDialog alertDialog = new AlertDialog.Builder(ServerLogin.this)
                                            .setTitle(getResources().getString(R.string.qid_signin_failed_no_network))
                                            .setMessage(getResources().getString(R.string.qid_signin_failed_no_network_message))
                                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).create();
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.show();
                                }
                            });
                        }
                    }
                }.start();

                return true;
            case R.id.aboutInfo:
                Intent in = new Intent();
                in.setClass(this, AboutActivity.class);
                startActivity(in);
                return true;
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing when no QID controller exists. Otherwise QBW_QidHelper refreshes the cloud
     * devices, and QidSigninListener handles a needed sign-in or a removed QID.
     */
    private void refreshCloudDevice() {
        QBW_QidController qidController = QidControllerManager.getInstance(this);
        if (qidController == null) {
            return;
        }
        QBW_QidHelper.refreshCloudDevice(qidController, mVlinkController, this, new QidSigninListener());
    }

    /**
     * The request code 1 equals REQUESTCODE_EDITSERVER, so a RESULT_OK from EditServer reloads the
     * list. The last argument 0 fills the same slot that gotoEditNasHandler fills with msg.what.
     */
    private void editServerInfo(final QCL_Server targetServer) {
        Intent in = EditServer.createIntent(ServerLogin.this, targetServer, false, 0);
        in.setAction("editserver");
        startActivityForResult(in, 1);
    }

    /**
     * Login to NAS by using saved QCL_Server information.
     * Setting up variables, create QtsSystemAPI and use authentication callback.
     */
    private void serverlogin() {
        DebugLog.log("[QNAP]---serverlogin()");
        final AlertDialog.Builder builder = new AlertDialog.Builder(ServerLogin.this);
        try {
            // Returns before any login state changes when the server needs a network and none is
            // available. Retry runs serverlogin again, and go offline opens OfflineSearchActivity.
            if (QBW_NetworkUtil.needCheckNetwork(selServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                View dialogView = View.inflate(this, R.layout.widget_no_internet_error_dialog, null);

                TextView textViewErrorInfo = (TextView) dialogView.findViewById(R.id.textView_error_info);
                textViewErrorInfo.setText(R.string.no_internet_connection_msg);
                TextView textViewError = (TextView) dialogView.findViewById(R.id.textview_error);
                textViewError.setText(R.string.connect_fail_try_again);
                Button btnRetry = (Button) dialogView.findViewById(R.id.button_retry);
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoginErrorAlertDlg.dismiss();
                        serverlogin();
                    }
                });

                Button btnGoOffline = (Button) dialogView.findViewById(R.id.button_gooffnine);
                btnGoOffline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoginErrorAlertDlg.dismiss();
                        Intent intent = new Intent(ServerLogin.this, OfflineSearchActivity.class);
                        startActivity(intent);
                    }
                });

                mLoginErrorAlertDlg = builder.setView(dialogView).create();
                mLoginErrorAlertDlg.show();
                return;
            }
            // Drops any result of an earlier attempt still waiting in loginHandler, so it cannot
            // be handled against the new attempt's fields. cancelLogin is cleared for the same
            // reason.
            loginHandler.removeMessages(0);
            cancelLogin = false;
            mQtsStationAPI = new QtsSystemAPI(this, selServer);

            if (selServer != null) {
                mServerID = selServer.getUniqueID();

                // Clears both connection lists of selServer, so the handler starts address
                // selection from nothing.
                selServer.cleanAlreadyConnectList();
                selServer.cleanConnectList();

            }
            // The shared system API is cleared until loginHandler stores the new one after a
            // successful login.
            CommonResource.setOtsSystemAPI(null);
            if(mNasLoginHandler != null) {
                mNasLoginHandler = null;
            }
            // A new handler is built for every attempt and bound to this attempt's QtsSystemAPI,
            // with launch behavior 1 and redirect support enabled.
            mNasLoginHandler = new QBW_NASLoginHandler.Builder(this)
                    .setQBW_AuthenticationAPI(mQtsStationAPI)
                    .setLaunchBehavior(1).setSupportRedirect(true)
                    .create();

            if (AppPreferences.getAppPreferences(ServerLogin.this).getBoolean("is_auto_login", true) == true) {
                mNasLoginHandler.isautologin = true;
            }

            // The outcome arrives in a new AuthLoginListener through loginFinished.
            mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), selServer, new QCL_IPInfoItem(), true);

        } catch (final Exception exc) {
            // Any exception during setup closes the handler's progress dialog and shows
            // DIALOG_SERVERLOGIN_CONNECTION_FAIL, whose retry button calls serverlogin again.
            DebugLog.log(exc);
            runOnUiThread(new Runnable() {
                public void run() {
                    mNasLoginHandler.disableProgressDialog();
                    showDialog(DIALOG_SERVERLOGIN_CONNECTION_FAIL);
                }
            });
        }
    }

    /**
     * Sets up a login the same way serverlogin does, but with no network check and no reset of the
     * shared system API. It then lets the user pick a connection address. selServer is not set
     * here; loginFinished sets it from the returned session.
     */
    private void selectConnectDlg(final QCL_Server server) {
        try {
            loginHandler.removeMessages(0);
            cancelLogin = false;
            mQtsStationAPI = new QtsSystemAPI(this, server);

            mServerID = server.getUniqueID();
            server.cleanAlreadyConnectList();
            server.cleanConnectList();
            if(mNasLoginHandler!=null)
                mNasLoginHandler = null;
            mNasLoginHandler = new QBW_NASLoginHandler.Builder(this)
                    .setQBW_AuthenticationAPI(mQtsStationAPI)
                    .setLaunchBehavior(1).setSupportRedirect(true)
                    .create();

            mNasLoginHandler.showSelectConnectDlg(new AuthLoginListener(), server);

        } catch (final Exception exc) {
            DebugLog.log(exc);
            runOnUiThread(new Runnable() {
                public void run() {
                    mNasLoginHandler.disableProgressDialog();
                }
            });
        }
    }


    /**
     * Opens QidLoginActivity for a result under REQUEST_CODE_QID_LOGIN. A null targetServer is
     * left out of the extras. A non-empty assignQid also adds that QID and the sign-in site
     * derived from it, as QidSigninListener does with signinQID(null, qid).
     */
    private void signinQID(QCL_Server targetServer, String assignQid) {
        Intent in = new Intent();
        Bundle b = new Bundle();
        if (targetServer != null) {
            b.putParcelable("targetServer", targetServer);
        }

        if (assignQid != null && !assignQid.isEmpty()) {
            b.putString("assignedQid", assignQid);
            String site = QCL_CloudUtil.getSigninSiteByQid(ServerLogin.this, assignQid);
            b.putString("qidLoginUrlSite", site);
        }

        b.putString("fromclass", getClass().getSimpleName());
        in.putExtras(b);
        in.setClass(ServerLogin.this, QidLoginActivity.class);
        startActivityForResult(in, REQUEST_CODE_QID_LOGIN);
    }

    /**
     * Login again to the NAS of the selected session through TUTK.
     * Setting up variables, create QtsSystemAPI and use authentication callback.
     */
    private void serverLoginWithTUTK() {
        DebugLog.log("[QNAP]---serverLoginWithTUTK()");
        try {
            cancelLogin = false;
            mSession = CommonResource.selectedSession;
            mServerID = CommonResource.selectedSession.getServer().getUniqueID();

            selServer = CommonResource.selectedSession.getServer();
            if (mSession != null) {
                QBW_SessionManager.getSingletonObject().removeSession(mSession);
            }
            selServer.setMAC0("");
            selServer.setModelName("");
            selServer.setInternalModelName("");
            selServer.setDisplayModelName("");
            selServer.setIsQGenie(false);
            selServer.cleanAlreadyConnectList();
            selServer.cleanConnectList();
            CommonResource.setOtsSystemAPI(null);

            mQtsStationAPI = new QtsSystemAPI(this, selServer);
            if(mNasLoginHandler!=null)
                mNasLoginHandler = null;
            mNasLoginHandler = new QBW_NASLoginHandler.Builder(this)
                    .setQBW_AuthenticationAPI(mQtsStationAPI)
                    .setLaunchBehavior(1).setSupportRedirect(true)
                    .create();

            mNasLoginHandler.NASLoginWithTUTK(new AuthLoginListener(), selServer, new QCL_IPInfoItem());

        } catch (final Exception exc) {
            DebugLog.log(exc);
            runOnUiThread(new Runnable() {
                public void run() {
                    mNasLoginHandler.disableProgressDialog();
                }
            });
        }
    }

    /**
     * One-button alert that cannot be dismissed by back; only its confirm button closes it.
     */
    private void showMessageAlarm(String title, String message) {
        new AlertDialog.Builder(ServerLogin.this).setCancelable(false).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        ).create().show();
    }

    /**
     * The doInBackground call to getServerList posts its list copy to the main thread before
     * onPostExecute is queued. The visibility check therefore sees the refreshed arrayServerData:
     * the QID login button shows only when the list is empty, and the multiple-NAS search button
     * is always hidden.
     */
    public void updateView() {
        if(mUpdateServerListTask!=null){
            mUpdateServerListTask.cancel(true);
        }
        mUpdateServerListTask =new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                getServerList();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (arrayServerData == null || arrayServerData.size() == 0) {
                    findViewById(R.id.loginQID).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.loginQID).setVisibility(View.GONE);
                }
                updateServerListView();
                findViewById(R.id.searchMultipleNAS).setVisibility(View.GONE);
            }
        }.execute();

    }

    /**
     * Managed dialogs are built once per id and cached by the activity until removeDialog. Callers
     * therefore remove DIALOG_FUNCTION_CONFIRM before showing it again, so that its title reflects
     * the current serverLongClick.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_NETWORK_DISCONNECTED: {
                AlertDialog.Builder builder = new AlertDialog.Builder(ServerLogin.this);
                builder.setMessage(R.string.str_noNetwork).setCancelable(false).setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        serverlogin();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                return builder.create();
            }
            // The title is read from serverLongClick when the dialog is first created; confirming
            // calls removeServer on the main thread.
            case DIALOG_SERVERREMOVE_CONFIRM: {
                AlertDialog.Builder builder = new AlertDialog.Builder(ServerLogin.this);
                builder.setTitle(serverLongClick.getName())
                        .setMessage(R.string.str_remove_server)
                        .setCancelable(false).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        removeServer();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                return builder.create();
            }
            case DIALOG_FUNCTION_CONFIRM: {
                final CharSequence[] items = {getResources().getString(R.string.menuRemove),
                        getResources().getString(R.string.edit),
                        getResources().getString(R.string.str_select_a_connection_method)};
                final CharSequence[] itemsEdit = {getResources().getString(R.string.edit)};

                AlertDialog.Builder builder = new AlertDialog.Builder(ServerLogin.this);

                try {
                    DebugLog.log("[QNAP]---QCL_Server name is done: " + serverLongClick.getName());
                    builder.setTitle(serverLongClick.getName());
                } catch (final Exception exc) {
                    Intent intent = new Intent();
                    intent.setClass(this, ServerLogin.class);
                    startActivity(intent);
                    ServerLogin.this.finish();
                    return null;
                }

                if (serverLongClick.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()) {
                    // Only the edit item is offered here, so index 0 is edit
                    builder.setItems(itemsEdit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    removeDialog(DIALOG_FUNCTION_CONFIRM);
                                    editServerInfo(serverLongClick);
                                    break;
                                case 1:
                                    removeDialog(DIALOG_FUNCTION_CONFIRM);
                                    dialog.cancel();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    // ITEM_SELECT_OTHER_ADDRESS does not remove the cached dialog, but the next
                    // long press removes it before showing the menu again.
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case ITEM_REMOVE:
                                    removeDialog(DIALOG_FUNCTION_CONFIRM);
                                    showDeleteServerConfirmAlarm();
                                    break;
                                case ITEM_EDIT:
                                    removeDialog(DIALOG_FUNCTION_CONFIRM);
                                    editServerInfo(serverLongClick);
                                    break;
                                case ITEM_SELECT_OTHER_ADDRESS:
                                    selectConnectDlg(serverLongClick);
                                    break;
                                case ITEM_CANCEL:// cancel
                                    removeDialog(DIALOG_FUNCTION_CONFIRM);
                                    dialog.cancel();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                return builder.create();
            }
            case DIALOG_SERVERLOGIN_CONNECTION_FAIL: {
                AlertDialog.Builder builder = new AlertDialog.Builder(ServerLogin.this);
                builder.setMessage(R.string.str_connection_fail).setCancelable(false).setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        serverlogin();
                    }
                }).setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                return builder.create();
            }
            case DIALOG_SERVERLOGIN_PERMISSION_ERROR: {
                AlertDialog.Builder builder = new AlertDialog.Builder(ServerLogin.this);
                builder.setMessage(R.string.str_wrong_user_password_enter_again).setCancelable(false).setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        serverlogin();
                    }
                }).setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                return builder.create();
            }
            // Exit saves the server list, cancels all notifications and sets mSystemExit, so that
            // onDestroy ends the process after finish.
            case DIALOG_CONFIRM_EXIT: {
                AlertDialog.Builder builder = new AlertDialog.Builder(ServerLogin.this);
                builder.setMessage(R.string.str_confirm_to_exit).setCancelable(false).setPositiveButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        updateServerListBeforeExit();
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
                        mSystemExit = true;
                        ServerLogin.this.finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                return builder.create();
            }
            case DIALOG_FIRMWARE_NOT_SUPPORTED: {
                // The resource string's placeholder is filled with the minimum firmware version
                // shown in the message.
                String str = String.format(getResources().getString(R.string.str_only_support_nas_firmware_version_and_above), "4.3.0");

                AlertDialog.Builder builder = new AlertDialog.Builder(ServerLogin.this);
                builder.setMessage(str).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                return builder.create();
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Deletes the long-pressed server and its stored certificate synchronously on the calling
     * thread, shows a toast, then reloads the list.
     */
    public void removeServer() {
        serverController.deleteServer(serverLongClick.getUniqueID());
        CertificateHelper.removeCertification(serverLongClick.getUniqueID(), this);
        Toast.makeText(ServerLogin.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();

        updateView();
    }

    /**
     * Asks for confirmation before deleting serverLongClick off the main thread. A copy of the
     * server is taken before the thread starts, so a later long press that reassigns
     * serverLongClick cannot change which server is deleted.
     */
    private void showDeleteServerConfirmAlarm() {
        new AlertDialog.Builder(ServerLogin.this).setCancelable(false).setTitle(serverLongClick.getName()).setMessage(getResources().getString(R.string.confrimDelete)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                final QCL_Server selectedServer = new QCL_Server(serverLongClick);
                Thread deleteServerThread = new Thread(new Runnable() {
                    public void run() {
                        CertificateHelper.removeCertification(selectedServer.getUniqueID(), ServerLogin.this);
                        serverController.deleteServer(selectedServer.getUniqueID());
                        // updateServerListHandler runs on the main thread: it dismisses the
                        // progress dialog, shows the toast and calls updateView.
                        updateServerListHandler.sendEmptyMessage(0);
                    }
                });
                deleteServerThread.start();
                dialog.dismiss();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }



    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so it is bound to the main looper; the looper check skips any other case. Showing
     * always replaces an open dialog with a new one that has a cancel button.
     */
    private Handler progressDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                DebugLog.log("[QNAP]---show handleMessage msg.what: " + msg.what);
                switch (msg.what) {
                    case PROGRESS_DIALOG_SHOW:
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                            mLoginDialog = null;
                        }
                        mLoginDialog = new ProgressDialog(ServerLogin.this);
                        if (mLoginDialog != null) {
                            DebugLog.log("[QNAP]---show login dialog");
                            mLoginDialog.setButton( getResources().getString(R.string.cancel), loginCancelButtonListener);
                            mLoginDialog.setMessage(getResources().getString(R.string.loading));
                            mLoginDialog.setCanceledOnTouchOutside(false);
                            mLoginDialog.show();
                        }
                        break;
                    case PROGRESS_DIALOG_DISMISS:
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();

                        }
                        // Cleared even when the dialog was not showing, so the next show starts
                        // from null.
                        mLoginDialog = null;
                        break;
                }
            }
        }
    };

    /**
     * Completion signal from the delete thread in showDeleteServerConfirmAlarm; it closes the
     * progress dialog, confirms the deletion and reloads the list.
     */
    private Handler updateServerListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
            Toast.makeText(ServerLogin.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
            updateView();
        }
    };


    /**
     * Back closes an open drawer first; only a second back sets mSystemExit and finishes, ending
     * the process in onDestroy. Any other key also sets mSystemExit before default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawer.isDrawerOpen(Gravity.START)) {
                mDrawer.closeDrawer(Gravity.START);
            } else {
                mSystemExit = true;
                this.finish();
            }
            return false;
        } else {
            mSystemExit = true;
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Refreshes the list or continues a login, depending on which child screen returned and how.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("[QNAP]---ServerLogin onActivityResult()");
        switch (requestCode) {
            case REQUESTCODE_SYSTEMSETTING:
                if (resultCode == RESULT_CANCELED) {
                    updateView();
                }
                break;
            case REQUESTCODE_EDITSERVER:
                if (resultCode == RESULT_OK) {
                    updateView();
                }
                break;
            case REQUESTCODE_SERVERSEARCH:
            case REQUESTCODE_ADDSERVERMANUALLY:
                // A search result of 2 goes to jumptoServerSetting. Otherwise, a successful add or
                // search refreshes the list and logs in to the first server in the saved list.
                if (requestCode == REQUESTCODE_SERVERSEARCH && resultCode == 2) {
                    jumptoServerSetting();
                } else {
                    if (resultCode == RESULT_OK) {
                        updateView();
                        // Logs in to the first entry of serverController.getServerList(). It reads
                        // the database directly, because updateView only refills arrayServerData
                        // later.
                        selServer = serverController.getServerList().get(0);
                        serverlogin();
                    }
                }
                break;
            case REQUEST_CODE_QID_LOGIN:
                if (resultCode == RESULT_OK) {
                    DebugLog.log("[QNAP]---ServerLogin onActivityResult() Activity.RESULT_OK");
                } else if (resultCode == 10) {
                    DebugLog.log("[QNAP]---ServerLogin onActivityResult() Target match");
                    // Re-reads the server from the database by its id, so that fields saved during
                    // the QID sign-in are used for the new login.
                    selServer = serverController.getServer(selServer.getUniqueID());
                    serverlogin();
                } else if (resultCode == 11) {
                    DebugLog.log("[QNAP]---ServerLogin onActivityResult() Target not match");
                }
                break;
            case REGION_ID_RESULT_CODE:
                initServerLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread after loginFinished posts message 0. A non-empty sid counts as
     * success: the system API is stored and domain info is refreshed in the background. Both
     * success and failure record mSession, then chain to the next queued server or finish. With
     * cancelLogin set, it only cancels.
     */
    public Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugLog.log("[QNAP]---handleMessage");
            mNasLoginHandler.disableProgressDialog();
            if (cancelLogin == false) {
                if (mSession != null && !mSession.getSid().equals("") ) {
                    DebugLog.log("[QNAP]---sid: " + mSession.getSid());
                    DebugLog.log("[QNAP]---server host: " + selServer.getHost());

                    // The login result stored in the session under VideoLoginInfo is applied to
                    // this attempt's API before it becomes the shared CommonResource API.
                    if (mQtsStationAPI != null) {
                        SYSSystemInfo videoServiceLoginInfo = (SYSSystemInfo) mSession.getExtraInfo("VideoLoginInfo");
                        mQtsStationAPI.updateLoginResultInfo(videoServiceLoginInfo);
                        CommonResource.setOtsSystemAPI(mQtsStationAPI);
                    }
                    // A server with no QID but a myQNAPcloud name is matched against the signed-in
                    // cloud devices, and the matched fields are saved back to the database.
                    if (selServer.getQid().isEmpty() && !selServer.getMycloudnas().isEmpty()) {
                        QBW_QidController qidController = QidControllerManager.getInstance(ServerLogin.this);
                        if (qidController != null && qidController.getCloudDeviceListCount() != 0) {
                            selServer = qidController.updateSimilarCloudDeviceToServer(selServer);
                            serverController.updateServer(selServer.getUniqueID(), selServer);
                        }
                    }
                    // The thread works on copies of these fields, because a chained serverlogin
                    // for the next queued server overwrites mServerID, mSession and mQtsStationAPI
                    // while the thread is still running.
                    final String loginServerID = mServerID;
                    final QCL_Session loginSession = mSession;
                    final QtsSystemAPI loginStationAPI = mQtsStationAPI;
                    updateDomainListThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.log("[QNAP]---getHostnameAndExternalIpAddress()");
                            // The server is read again from the database by this login's server
                            // id, not taken from selServer, so it reflects what loginFinished
                            // just stored.
                            QCL_Server tmpServer = serverController.getServer(loginServerID);
                            // When the server has a vlink host name but no vlink id yet, the id
                            // and the device id are fetched and set on tmpServer. That object is
                            // later passed on to the domain-info update.
                            if (!QCL_QNAPCommonResource.getVlinkHostName(tmpServer).isEmpty()) {
                                if (tmpServer.getVlinkId().isEmpty()) {
                                    QBW_VlinkInfoConfiguration config = new QBW_VlinkInfoConfiguration.Builder()
                                            .setServer(tmpServer)
                                            .setLoginStatusListener(null)
                                            .setContext(ServerLogin.this)
                                            .build();
                                    VlinkController1_1 vlinkController = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(
                                            config, mCommandResultController, true);
                                    if (vlinkController != null) {
                                        tmpServer.setDeviceId(vlinkController.getSearchDeviceId());
                                        tmpServer.setVlinkId(vlinkController
                                                .getCloudDeviceConnectionInfo().getVlinkId());
                                    }
                                }
                            }
                            try {
                                QCL_DomainIPList domainList = new QCL_DomainIPList();
                                loginStationAPI.getDomainIPList(domainList, loginSession, mCommandResultController);
                                DebugLog.log("[QNAP]---updateDomainList() MyCloudNas:" + domainList.getMyCloudNas());
                                DebugLog.log("[QNAP]---updateDomainList() ExternalIP:" + domainList.getExtIP());
                                if (domainList.getDdnsList() != null) {
                                    for (String ddns : domainList.getDdnsList()) {
                                        DebugLog.log("[QNAP]---updateDomainList() DDNS:" + ddns);
                                    }
                                }
                                // The domain IP list is used to check whether the reached device
                                // is the same NAS as the stored server.
                                String[] ipList = domainList.getDomainIPList();

                                String isSameNasMessage = "";
                                // The check is skipped once same-NAS confirmation has already
                                // succeeded, which leaves the message empty and sends the update
                                // straight to the database.
                                if(!loginSession.getServer().isSameNasConfirmSuccess())
                                    isSameNasMessage = QCL_QNAPCommonResource.checkIsSameNAS(ServerLogin.this, tmpServer, ipList);
                                // An empty message means the addresses match, and the domain info
                                // is written to the database on another thread. Otherwise
                                // CommonResource.showConfirmDialog shows the warning and receives
                                // everything it needs to save or discard the update.
                                if (isSameNasMessage.isEmpty()) {
                                    Thread updateServerDomainInfoToDBThread = new Thread(
                                            new CommonResource.updateServerDomainInfoToDB(
                                                    ServerLogin.this,
                                                    tmpServer,
                                                    tmpServer,
                                                    null,
                                                    tmpServer.getUniqueID(),
                                                    domainList));
                                    updateServerDomainInfoToDBThread.start();
                                } else {
                                    String title = getResources().getString(R.string.warning);
                                    CommonResource.showConfirmDialog(ServerLogin.this,
                                            title,
                                            isSameNasMessage,
                                            tmpServer,
                                            tmpServer,
                                            loginSession,
                                            tmpServer.getUniqueID(),
                                            domainList,
                                            mCommandResultController);
                                }
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    });
                    updateDomainListThread.start();

                    // Only logs on this path; opening the next screen is left to the queue check
                    // below.
                    if (cancelLogin == false) {
                        DebugLog.log("[QNAP]---handleMessage start QvideoActivity");
                    }
                }
                else {
                    // A failed attempt's server is marked, so the check below does not leave the screen for it.
                    mSession.getServer().setStatus(getString(R.string.str_message_failed));
                    // Error codes 1, 2, 3 and 11 are only logged; no dialog is shown for them
                    // here.
                    int errorCode = mNasLoginHandler.getErrorCode();
                    switch (errorCode) {
                        case 1:
                            DebugLog.log("Can't access network");
                            break;
                        case 2:
                            DebugLog.log("Can't connect to server");
                            break;
                        case 3:
                            DebugLog.log("Wrong username or password");
                            break;
                        case 11:
                            DebugLog.log("FW version error");
                            break;
                    }
                }

                // Failed sessions are recorded too, so the final check can see every attempt of
                // the chain; the cancel branch records nothing.
                CommonResource.LOGGEDIN_QCL_SERVERS.add(mSession);
                // Continues auto login with the next queued server, which runs serverlogin and
                // returns here through loginFinished and this handler.
                if (qcl_servers != null && (!qcl_servers.isEmpty())) {
                    selServer = qcl_servers.get(0);
                    qcl_servers.remove(0);
                    serverlogin();
                } else {
                    // IS_LOGGED_IN is set before the success check, whether or not any attempt
                    // succeeded.
                    AppPreferences.getAppPreferences(ServerLogin.this).putBoolean(AppPreferences.IS_LOGGED_IN, true);
                    boolean serverLogin = false;
                    // A session whose server status was never set counts as logged in. With a
                    // succeeded and b marked failed, the loop finds a and opens BasePageActivity;
                    // with both failed, only the toast appears.
                    for(QCL_Session session : CommonResource.LOGGEDIN_QCL_SERVERS)
                    {
                        if(session.getServer().getStatus()==null){
                            serverLogin = true;
                            break;
                        }
                    }
                    if(serverLogin) {
                        Intent in = new Intent();
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in.setClass(ServerLogin.this, BasePageActivity.class);
                        if (bundle!= null && bundle.getString("shortcuts_page") != null) {
                            in.putExtra("shortcuts_page", bundle.getString("shortcuts_page"));
                        }
                        startActivity(in);
                        // mSystemExit is cleared so that finishAffinity, which finishes this
                        // task's activities, does not end the process in onDestroy.
                        mSystemExit = false;
                        ServerLogin.this.finishAffinity();
                    }else{
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // A canceled login stops the handler's work and interrupts a running domain update
                // without recording the session.
                DebugLog.log("[QNAP]---stopLogin");
                mNasLoginHandler.cancel();
                if(updateDomainListThread != null) {
                    updateDomainListThread.interrupt();
                }
            }
        }
    };


    /**
     * CLEAR_TOP brings back an existing ServerLogin in the task and closes the activities above
     * it.
     */
    public static Intent createIntent(Context context) {
        Intent in = new Intent();
        in.setClass(context, ServerLogin.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return in;

    }

    /**
     * Copies the name and SSL flag of remoteServer onto tasServer and picks the port. With SSL
     * "0", tasServer keeps its own system port; otherwise it takes remoteServer's SSL port. With
     * either argument null nothing changes, as in getServerList's no-remote branch.
     */
    private void updateRemoteServer(QCL_Server remoteServer, QCL_Server tasServer) {
        if (remoteServer != null && tasServer != null) {
            if (remoteServer.getSSL().equals("0")) {
                tasServer.setPort(tasServer.getSystemPort());
            } else {
                tasServer.setPort(remoteServer.getSystemSSLPort());
            }
            tasServer.setName(remoteServer.getName());
            tasServer.setSSL(remoteServer.getSSL());
        }
    }

    /**
     * Runs on updateView's background thread. On a TAS device, the stored TV remote server is
     * first brought in line with the current box. It is deleted when no box server is reported,
     * kept when the box matches its credentials, and replaced by the box server otherwise. The
     * list is then reloaded from the database and copied into arrayServerData on the main thread.
     */
    private void getServerList() {
        if (QCL_BoxServerUtil.isTASDevice()) {
            QCL_Server remoteServer = serverController.getTVRemoteServer();
            QCL_Server tasServer = QCL_HelperUtil.convertTASInfoToServer(QCL_BoxServerUtil.getTASServer());
            if (tasServer == null) { // There is no TV browsing storage server.
                if (remoteServer != null) {
                    deleteTASServer(remoteServer);
                }
            } else {
                // Marks the box server as modified now before it is stored as new or compared.
                tasServer.updateModifiedTime();
                if (remoteServer != null) {
                    QCL_BoxServerInfo boxServerInfo = new QCL_BoxServerInfo(remoteServer.getUsername(), remoteServer.getPassword());
                    if (QCL_BoxServerUtil.isSameBoxServer(boxServerInfo)) { // Same TV browsing storage server.
                        serverController.updateServer(remoteServer.getUniqueID(),remoteServer);
                    } else { // Not same TV browsing storage server.
                        deleteTASServer(remoteServer);

                        updateRemoteServer(remoteServer, tasServer);
                        serverController.newServer(tasServer);
                    }
                } else { // There is no TV Remote server existed.
                    updateRemoteServer(remoteServer, tasServer);
                    serverController.newServer(tasServer);
                }
            }
        }
        DebugLog.log("[QNAP]---getServerList()");
        // The database read happens on the background thread, while arrayServerData is only
        // changed inside the main-thread runnable, so the adapter never sees a half-filled list.
        final ArrayList<QCL_Server> tmpList = serverController.getServerList();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arrayServerData.clear();
                arrayServerData.addAll(tmpList);
                updateServerListView();
            }
        });

    }

    /**
     * The database record is removed on the calling thread, while the certificate removal runs on
     * a separate thread that captures selectedServer.
     */
    private void deleteTASServer(QCL_Server selectedServer) {
        serverController.deleteServer(selectedServer.getUniqueID());

        Thread removeCredentialThread = new Thread(new Runnable() {
            public void run() {
                CertificateHelper.removeCertification(selectedServer.getUniqueID(), ServerLogin.this);
            }
        });
        removeCredentialThread.start();
    }

    /**
     * Must run on the main thread. The first call creates the adapter over arrayServerData and
     * wires the edit, click and long-click handlers; later calls hand over the same list and
     * redraw.
     */
    private void updateServerListView() {
        if (arrayServerData != null) {
            if (mServerListAdapter == null) {
                mServerListAdapter = new ServerListAdapter(this);
                mServerListAdapter.setServerList(arrayServerData);

                DebugLog.log("[QNAP]---mServerListAdapter.setDeleteItemNotifyListener()");
                mServerListAdapter.setServerMoreEditNotifyHandler(serverMoreEditHandler);
                mServerListAdapter.setClickItemNotifyHandler(clickServerItemHandler);
                mServerListAdapter.setLongClickItemNotifyHandler(longClickServerItemHandler);
                mServerListView.setAdapter(mServerListAdapter);
                mServerListView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);

            } else {
                mServerListAdapter.setServerList(arrayServerData);
                mServerListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens ServerSearch under REQUESTCODE_SERVERSEARCH. A result of RESULT_OK logs in to the
     * first saved server, and a result of 2 calls jumptoServerSetting.
     */
    class BtnAddServerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ServerLogin.this, ServerSearch.class);
            startActivityForResult(intent, REQUESTCODE_SERVERSEARCH);
        }
    }

    /**
     * listener for ListView control of NAS list.
     *
     */
    class ListViewNasServerOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the multiple-server login screen without a position, unlike
            // clickServerItemHandler, which passes the tapped position.
            Intent in = new Intent(ServerLogin.this, MultipleServerLoginActivity.class);
            startActivity(in);
        }
    }

    class ListViewNasServerOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Takes the server at the pressed position from arrayServerData, then rebuilds the
            // menu dialog so its title matches that server.
            serverLongClick = (QCL_Server) arrayServerData.get(position);
            removeDialog(DIALOG_FUNCTION_CONFIRM);
            showDialog(DIALOG_FUNCTION_CONFIRM);
            return true;
        }
    }

    /**
     * Writes the server list through serverController; the exit dialog calls this before
     * finishing.
     */
    public void updateServerListBeforeExit() {
        serverController.updateServerList();
    }

    /**
     * Asks again for credentials on the main thread, prefilled from selServer. OK stores the
     * entered username, password and remember flag ("1" when checked, "0" otherwise) in the
     * database, then retries serverlogin. Empty fields are stored as empty strings.
     */
    private void showDialogIsRemeberPasswordOFF() {
        runOnUiThread(new Runnable() {
            public void run() {
                final Dialog rememberPasswordOFF = new Dialog(ServerLogin.this);
                rememberPasswordOFF.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rememberPasswordOFF.setContentView(R.layout.dialog_username_or_password);
                rememberPasswordOFF.setCancelable(false);

                final EditText editTextUsername = (EditText) rememberPasswordOFF.findViewById(R.id.editText_username);
                final EditText editTextUserpassword = (EditText) rememberPasswordOFF.findViewById(R.id.editText_userpassword);
                final CheckBox checkBoxRememberPassword = (CheckBox) rememberPasswordOFF.findViewById(R.id.checkBox_RememberPassword);

                String user = selServer.getUsername();
                boolean isRemberPassword = selServer.getDoRememberPassword().equals("1")?true:false;
                DebugLog.log("[QNAP]---isRememberPassword = "+isRemberPassword);
                editTextUsername.setText(user);
                checkBoxRememberPassword.setChecked(isRemberPassword);

                Button ok = (Button) rememberPasswordOFF.findViewById(R.id.btn_ok);
                Button cancel = (Button) rememberPasswordOFF.findViewById(R.id.btn_cancel);

                ok.setText(getResources().getString(R.string.login));
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String username = "";
                        if (editTextUsername != null && editTextUsername.length() > 0)
                            username = editTextUsername.getText().toString();

                        String password = "";
                        if (editTextUserpassword != null && editTextUserpassword.length() > 0)
                            password = editTextUserpassword.getText().toString();

                        boolean isRemamberPassword = false;
                        if (checkBoxRememberPassword != null) {
                            isRemamberPassword = checkBoxRememberPassword.isChecked();
                        }
                        selServer.setUsername(username);
                        selServer.setPassword(password);
                        selServer.setRememberPassword(isRemamberPassword?"1":"0");
                        QCL_ScreenUtil.hideSoftInput(ServerLogin.this, editTextUsername.getWindowToken());
                        rememberPasswordOFF.cancel();
                        serverController.updateServer(selServer.getUniqueID(), selServer);
                        serverlogin();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        QCL_ScreenUtil.hideSoftInput(ServerLogin.this, editTextUsername.getWindowToken());
                        rememberPasswordOFF.cancel();
                    }
                });
                rememberPasswordOFF.show();
            }
        });
    }

    /**
     * Opens EditServer for the server of mSession, passing msg.what as the last argument.
     * loginFinished sets mSession before sending the message.
     */
    private Handler gotoEditNasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Intent nasData = EditServer.createIntent(ServerLogin.this, mSession.getServer(), false, msg.what);
            startActivity(nasData);
        }

    };

    /**
     * msg.arg1 is a list position. It is checked only against the upper bound of the list view's
     * count before the server is read from the list view and opened for editing as selServer.
     */
    public Handler serverMoreEditHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.arg1;
            DebugLog.log("[QNAP]---position: "+position);
            if (position < mServerListView.getCount()) {
                selServer = (QCL_Server) mServerListView.getItemAtPosition(position);
                if (selServer != null) {
                    editServerInfo(selServer);
                }
            }
        }
    };

    /**
     * Same position check as the edit handler. The pressed server becomes serverLongClick, and the
     * menu dialog is rebuilt and shown.
     */
    public Handler longClickServerItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.arg1;
            DebugLog.log("[QNAP]---position: "+position);
            if (position < mServerListView.getCount()) {
                serverLongClick = (QCL_Server) mServerListView.getItemAtPosition(position);
                DebugLog.log("[QNAP]---serverLongClick: "+serverLongClick.getName());
                removeDialog(DIALOG_FUNCTION_CONFIRM);
                showDialog(DIALOG_FUNCTION_CONFIRM);
            }
        }
    };

    /**
     * The tapped position is wrapped in a bundle under "position" and passed to
     * MultipleServerLoginActivity under the extra "bundle".
     */
    public Handler clickServerItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.arg1;
            DebugLog.log("[QNAP]---position: "+position);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            Intent in = new Intent(ServerLogin.this, MultipleServerLoginActivity.class);
            in.putExtra("bundle", bundle);
            startActivity(in);
        }
    };



    /**
     * Cancel button of the progress dialog. It interrupts mLoginThread, drops any pending
     * loginHandler result so no session is recorded, and closes the dialog.
     */
    private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mLoginThread != null) {
                mLoginThread.interrupt();
                mLoginThread = null;
            }
            loginHandler.removeMessages(0);
            DebugLog.log("[QNAP]---mLoginThread interrupt");
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
                mLoginDialog = null;
            }

        }
    };

    private void jumptoServerSetting() {
    }

    /**
     * Receives the result of a NAS login started by this activity.
     */
    class AuthLoginListener implements QBW_LoginStatusListener {

        @Override
        public void loginFinished(int result, QCL_Session session, final QBW_CommandResultController commandResultController) {
            DebugLog.log("[QNAP]---loginFinished() event:"+result);
            // Kept on the activity so that loginHandler's background domain update can pass it to
            // the vlink and domain calls.
            ServerLogin.this.mCommandResultController = commandResultController;
            switch (result) {
                // Results 52, 53, 54 and 62 abort the login and set cancelLogin. 53, 54 and 62
                // also keep the session and open EditServer with what 1, 2 and 0 respectively,
                // while 52 only cancels.
                case 52:
                case 53:
                case 54:
                case 62:
                    if (mNasLoginHandler != null) {
                        mNasLoginHandler.cancel();
                        mNasLoginHandler.disableProgressDialog();
                    }
                    cancelLogin = true;
                    if (result == 53
                            || result == 54
                            || result == 62) {
                        mSession = session;
                        mServerID = session.getServer().getUniqueID();
                        Message m = new Message();
                        if(result == 53)
                            m.what = 1;
                        else if(result == 54)
                            m.what = 2;
                        else
                            m.what = 0;
                        DebugLog.log("[QNAP]---loginFinished() m.what:"+m.what);
                        gotoEditNasHandler.sendMessage(m);

                    }
                    break;
                // When the server can be matched to a signed-in cloud device that gives it a QID,
                // the login is retried with the updated server. Otherwise a QID sign-in opens for
                // this server.
                case 60:
                    QBW_QidController qidController = QidControllerManager.getInstance(ServerLogin.this);
                    if (qidController != null && qidController.getCloudDeviceListCount() != 0) {
                        selServer = qidController.updateSimilarCloudDeviceToServer(selServer);
                        if (selServer.getQid() != null && !selServer.getQid().isEmpty()) {
                            serverlogin();
                        } else {
                            signinQID(selServer, "");
                        }
                    } else {
                        signinQID(selServer, "");
                    }
                    break;
                case 61:
                    // Starts a QID sign-in with the server's own QID already filled in.
                    signinQID(selServer, selServer.getQid());
                    break;
                default:
                    // Any other result stores the session, replaces selServer with the session's
                    // server and saves that server to the database. A copy of the session becomes
                    // CommonResource.selectedSession, and loginHandler is posted unless an abort
                    // result came first.
                    mSession = session;
                    mServerID = session.getServer().getUniqueID();
                    selServer = session.getServer();
                    CommonResource.selectedSession = new QCL_Session(session);
                    DebugLog.log("[QNAP]---loginFinished mSession serverHost:" + mSession.getServerHost());
                    DebugLog.log("[QNAP]---loginFinished mServer Host:" + selServer.getHost());
                    ServerControlManager.getInstance(ServerLogin.this).updateServer(selServer.getUniqueID(), selServer);

                    if (cancelLogin == false) {
                        loginHandler.sendEmptyMessage(0);
                    }
                    break;
            }
        }

        //This is checking 2 step verification status
        @Override
        public void notifyTwoStepVerification(boolean b) {
            // Stored so that onResume and onPause know when to watch the clipboard for a security
            // code.
            isShowDlg = b;
        }

        @Override
        public void sendInformation(String currentConnectionType) {

        }

        @Override
        public void updateServerAsForceSSL(QCL_Server trustedServer) {
            // Only the in-memory selServer is switched to SSL "1"; the trustedServer argument is
            // not used.
            if(selServer != null)
                selServer.setSSL("1");
        }

        @Override
        public void notifyBatteryInfo(String batteryLevel, String batteryStatus) {

        }

        @Override
        public void notifyConnectionTypeChange(String connectionType) {

        }

        @Override
        public void notifyOnNasLoginStart(QCL_Server originalServer, QCL_IPInfoItem selectedIPItem) {

        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server originalServer, QCL_IPInfoItem selectedIPItem) {

        }
    }

    /**
     * Callbacks from refreshCloudDevice. A needed sign-in opens QidLoginActivity with that QID
     * preassigned, and a removed QID reloads the server list.
     */
    class QidSigninListener implements QBW_QidTokenExpireCallback {

        @Override
        public void onQidSignIn(String qid) {
            signinQID(null, qid);
        }

        @Override
        public void onRemoveQid() {
            updateView();
        }
    }
}
