/*
 * Lets the user pick saved servers from a list, logs into each one, and shows a status for every
 * row until the add button hands over to BasePageActivity. A row tap reaches clickServerItem,
 * which either deselects a server that is already logged in or gets credentials and calls
 * serverlogin. QBW_NASLoginHandler reports back through AuthLoginListener, which posts to the
 * login Handler. On success, that handler signs into the search service with Volley and adds the
 * session to CommonResource.LOGGEDIN_QCL_SERVERS, and a five-second loop then polls each session's
 * status. The fields selServer, mSession, mServerID, mNasLoginHandler and cancelLogin carry one
 * login attempt at a time between these steps.
 */
package com.zendavel.qsirch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.login.activity.BaseActivity;
import com.zendavel.login.common.CommonResource;
import com.zendavel.login.common.QidControllerManager;
import com.zendavel.login.common.QtsSystemAPI;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.login.naslogin.EditServer;
import com.zendavel.login.qid.QidLoginActivity;
import com.zendavel.qdk.qtshttp.system.SYSSystemInfo;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.MultipleServerListAdapter;
import com.zendavel.qsirch.models.IndexResponse;
import com.zendavel.qsirch.rest.interfaces.IQsirchStation;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.rest.services.ServiceFactory;
import com.zendavel.qsirch.util.AppPreferences;
import com.zendavel.qsirch.util.UIUtils;
import com.zendavel.tutkcontroller.VlinkController1_1;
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
import com.lanmetro.common.library.util.QCL_AutoPasteUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Most UI events arrive as Message objects sent to static Handler subclasses further down. Each of
 * those holds this activity through a WeakReference, and most of them return early when the
 * reference has been cleared.
 */
public class MultipleServerLoginActivity extends BaseActivity {
    protected Handler mProgressHandler;
    private QCL_HistoryController historyController;
    private MultipleServerListAdapter mServerListAdapter;

    private ListView mServerListView;
    /**
     * Backing list for the adapter. getServerList refills this same list in place with clear and
     * addAll rather than replacing it. Status updates find their row by comparing getID(), because
     * selServer and the row can be different objects for the same server.
     */
    private ArrayList<QCL_Server> arrayServerData = new ArrayList<>();
    private boolean mSystemExit = false;

    /**
     * Indexes into the three-entry items array of the DIALOG_FUNCTION_CONFIRM list built in
     * onCreateDialog. Their order must match that array: remove, edit, then choose a connection
     * method.
     */
    public static final int ITEM_REMOVE = 0;
    public static final int ITEM_EDIT = 1;
    public static final int ITEM_SELECT_OTHER_ADDRESS = 2;
    public static final int ITEM_CANCEL = 3;

    /**
     * Request codes that onActivityResult branches on. Among these, this class itself starts only
     * REQUESTCODE_EDITSERVER, from editServerInfo.
     */
    public static final int REQUESTCODE_SYSTEMSETTING = 0;
    public static final int REQUESTCODE_EDITSERVER = 1;
    public static final int REQUESTCODE_SERVERSEARCH = 2;
    public static final int REQUESTCODE_ADDSERVERMANUALLY = 3;
    public static final int REQUESTCODE_LOCALFOLDER = 4;
    public static final String ACTION_NAVIGATELOGIN = "navigatelogin";
    /**
     * IDs for the managed showDialog/removeDialog calls. onCreateDialog switches on these values,
     * so each one must stay distinct.
     */
    private static final int DIALOG_CONFIRM_EXIT = 0;
    private static final int DIALOG_SERVERLOGIN_PERMISSION_ERROR = 1;
    private static final int DIALOG_SERVERLOGIN_CONNECTION_FAIL = 2;
    private static final int DIALOG_FUNCTION_CONFIRM = 3;
    private static final int DIALOG_SERVERREMOVE_CONFIRM = 4;
    private static final int DIALOG_NETWORK_DISCONNECTED = 5;
    private static final int DIALOG_FIRMWARE_NOT_SUPPORTED = 14;
    /**
     * what values understood by the progressDialog handler behind progressDialogHandler.
     */
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;
    /**
     * Request code for QidLoginActivity. onActivityResult treats result code 10 as a retry against
     * the re-read server and 11 as log-only.
     */
    private static final int REQUEST_CODE_QID_LOGIN = 10;
    protected VlinkController1_1 mVlinkController;
    /**
     * Static, so it keeps its value across instances for the life of the process. It is read only
     * on the ACTION_NAVIGATELOGIN path of initMainFrameControl.
     */
    public static boolean useAutoLogin = false;

    /**
     * Server picked by a long press. The dialog builders, removeServer and the delete confirmation
     * all read it, so it must be set before showDialog(DIALOG_FUNCTION_CONFIRM) is called.
     */
    private QCL_Server serverLongClick;
    /**
     * Session from the latest login result. It is set by AuthLoginListener.loginFinished and by
     * the TUTK and logout paths, and the login handler reads its sid to decide between success and
     * failure.
     */
    private QCL_Session mSession = null;

    private QtsSystemAPI mQtsStationAPI = null;
    private QBW_NASLoginHandler mNasLoginHandler = null;
    private QCL_AutoPasteUtil mAutoPasteCtrl = new QCL_AutoPasteUtil();
    /**
     * Reset to false at the start of each attempt, and set to true by loginFinished when the
     * result ends the attempt. The login handler checks it twice: before doing anything, and again
     * before sending the search-service requests.
     */
    private boolean cancelLogin = false;
    /**
     * Static, and set to the newest instance in initMainFrameControl. The login handler's Volley
     * callbacks and clickServerItem use it for ServerControlManager and getString.
     */
    private static Context context;
    /**
     * Mirrors notifyTwoStepVerification. While it is true, onResume and onPause drive the
     * clipboard auto-paste used for the verification code.
     */
    private boolean isShowDlg = false;
    private boolean isLogin = true;
    private QsirchStation qsirchStation;
    private QBW_ServerController serverController;
    /**
     * Maps each logged-in session to the suid returned by the search-service login. A suid that is
     * already a value here means the same service was reached through another saved entry, so the
     * second one is refused. checkAndDeleteExistingServer removes the entry on deselect.
     */
    private HashMap<QCL_Session, String> ServerId;
    /**
     * Counts the replies in the current poll round whose displayed status equals the failed text.
     * getIndexing resets it to 0 before sending, so it stays 0 until that round's answers arrive.
     * BtnAddServerListener compares it with the number of logged-in sessions.
     */
    private int serverLoginFailed = 0;
    private String mServerID = null;
    /**
     * Row index from the nested "bundle" extra's "position" key, 0 by default.
     * loginFromServerLogin uses it when no target server ID was given.
     */
    private Integer SeverLoginPosition = 0;
    /**
     * Unique ID from the "targetserver" extra. When it is set, loginFromServerLogin loads that
     * server from the database instead of using the position.
     */
    private String Targetserver = "";
    /**
     * Created and dismissed only by the progressDialog handler on the main thread. Its Cancel
     * button runs loginCancelButtonListener.
     */
    private ProgressDialog mLoginDialog = null;
    private Thread mLoginThread = null;
    /**
     * Worker started by the login handler after a successful sign-in. It is interrupted if a later
     * message on that handler finds cancelLogin set.
     */
    private Thread updateDomainListThread = null;
    /**
     * Built during field initialisation with no Looper argument, so it is bound to the thread that
     * constructs the activity. It drives the five-second status loop and is cleared in onDestroy.
     */
    private Handler statusHandler = new Handler();
    /**
     * Its handleMessage ignores messages handled off the main Looper. Because it is constructed
     * with the activity, posts from worker threads are still run on the main thread.
     */
    private Handler progressDialogHandler = new progressDialog(this);
    /**
     * Hosts whose disabled or error dialog has already been shown. Without it, the same dialog
     * would open again on every five-second poll. A host leaves the set when a later reply carries
     * a normal status, or when its session is deselected.
     */
    private ArrayList<String> errorDialogDisplayedHosts = new ArrayList<>();

    /**
     * Cancel button of the progress dialog. Removing message 0 from loginHandler drops a login
     * result that is already queued, so it is not handled after the user gave up.
     */
    private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mLoginThread != null) {
                mLoginThread.interrupt();
                mLoginThread = null;
            }
            loginHandler.removeMessages(0);
            DebugLog.log("[APP]---mLoginThread interrupt");
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
                mLoginDialog = null;
            }
        }
    };

    /**
     * Receives message 0 from loginFinished on a result that is neither terminal nor QID-related,
     * and only while cancelLogin is false. Each new attempt clears pending copies first.
     */
    public Handler loginHandler = new login(this);

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every onStart. When device icon data changes, the rows are redrawn so they
        // can pick up new icons.
        QnapDeviceIcon.observeDataChange(this, new IDeviceIcon.DataChangeCallback() {
            @Override
            public void onDeviceIconDataChanged() {
                DebugLog.log("DeviceIcon DB changed!!");
                if (mServerListAdapter != null) {
                    mServerListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_server_login);
        initToolbar();
        setStatusBarColor();
        setToolbarTitle(getString(R.string.str_select_nas_to_search));
        // Must run before loginFromServerLogin. It reads the extras into SeverLoginPosition and
        // Targetserver and creates serverController and mServerListView, all of which updateView
        // and loginFromServerLogin rely on.
        initMainFrameControl();
        UIUtils.adjustUI(findViewById(R.id.server_login_root));
        loginFromServerLogin();
    }

    @Override
    public void onBackPressed() {
        // Dropping every logged-in session here means leaving with Back discards the selections
        // made on this screen. onKeyDown does the same for the back key.
        CommonResource.LOGGEDIN_QCL_SERVERS.clear();
        super.onBackPressed();
    }

    public boolean getCancelLoginStatus() {
        return cancelLogin;
    }

    /**
     * Sets up shared state, wiring and the five-second poll, then acts on the intent action. It
     * returns true on every path.
     */
    protected boolean initMainFrameControl() {
        context = this;
        DebugLog.log("[APP]---initMainFrameControl()");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBundle("bundle") != null)
                SeverLoginPosition = bundle.getBundle("bundle").getInt("position");
            if (bundle.getString("targetserver") != null) {
                Targetserver = bundle.getString("targetserver");
            }
        }
        ServerId = new HashMap<>();
        qsirchStation = new QsirchStation(this);
        mProgressHandler = QBU_DialogManager.getWaitingDialogHandler(this, "", false, null);
        // The first status poll runs five seconds after creation, and runnable then reposts
        // itself.
        statusHandler.postDelayed(runnable, 5000);
        serverController = ServerControlManager.getInstance(this);
        View vAddBtn = findViewById(R.id.searchMultipleNAS);
        vAddBtn.setOnClickListener(new QBU_OnSingleClickListener(new BtnAddServerListener()));
        mServerListView = (ListView) findViewById(R.id.realServerListView);
        mServerListView.setFastScrollEnabled(false);
        // Replaces the field's default instance with one bound to this activity.
        mAutoPasteCtrl = QCL_AutoPasteUtil.build(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_NAVIGATELOGIN)) {
                    if (arrayServerData != null && arrayServerData.size() > 0) {
                        selServer = arrayServerData.get(0);
                        DebugLog.log("[APP]---onCreate() selServer.getDoRememberPassword():" + selServer.getDoRememberPassword());
                        if (useAutoLogin) {
                            // Credentials are asked for when the password is not remembered ("0").
                            // They are also asked for when the server has a cloud belong type
                            // other than -1 but no username; otherwise the saved credentials are
                            // used directly.
                            if (selServer.getDoRememberPassword().equals("0") || (selServer.getCloudDeviceBelongType() != -1 && selServer.getUsername().isEmpty())) {
                                showDialogIsRemeberPasswordOFF();
                            } else {
                                serverlogin();
                            }
                        }
                    }
                } else if (intent.getAction().equals("connecttutk")) {
                    DebugLog.log("[APP]---Login with TUTK()");
                    // Clearing the action stops the same intent from starting this branch again if
                    // it is read a second time. The qidlogin and logout branches do the same.
                    getIntent().setAction("");
                    serverLoginWithTUTK();
                } else if (intent.getAction().equals("qidlogin")) {
                    getIntent().setAction("");
                    selServer = getIntent().getParcelableExtra("targetServer");
                    signinQID(selServer, "");
                } else if (intent.getAction().equals("logout")) {
                    DebugLog.log("[APP]---Login action with Logout()");
                    getIntent().setAction("");
                    mSession = CommonResource.selectedSession;
                    mServerID = CommonResource.selectedSession.getServer().getUniqueID();
                    selServer = CommonResource.selectedSession.getServer();
                    if (mSession != null) {
                        QBW_SessionManager.getSingletonObject().removeSession(mSession);
                    }
                    selServer = QCL_QNAPCommonResource.cleanSever(selServer, this);
                    serverController.updateServer(selServer.getUniqueID(), selServer);
                }
            }
        } catch (NullPointerException npe) {
            DebugLog.logE("Null point exception");
        }
        int nDefaultValue = 0;
        // First-launch marker: 0 (absent) is replaced by 1 once and stays 1 afterwards.
        int nSecondLaunch = getSharedPreferences("qsirch_preferences", 0).getInt("second_launch", nDefaultValue);
        if (nSecondLaunch == 0) {
            getSharedPreferences("qsirch_preferences", 0).edit().putInt("second_launch", 1).commit();
        }
        if (mVlinkController == null) {
            mVlinkController = new VlinkController1_1(getApplicationContext());
        }
        return true;

    }

    @Override
    protected void onDestroy() {
        DebugLog.log("[APP]---onDestroy()");
        // Stops the self-reposting status runnable. Without this it would keep firing, and keep
        // referencing the activity, after destruction.
        if(statusHandler!=null)
        statusHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        QCL_NetworkCheck.networkIsAvailable(MultipleServerLoginActivity.this);
        // Reloads the list from the database on every resume, so edits made on other screens show
        // up. It also rebuilds the adapter.
        updateView();
        if (isShowDlg) {
            mAutoPasteCtrl.activityOnResume();
            // While the two-step dialog is open, text copied in another app is pasted into the
            // security code when the user returns.
            if (mAutoPasteCtrl.isClipboardChanged()) {
                mNasLoginHandler.setSecurtiyCode(mAutoPasteCtrl.getClipboardText());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isShowDlg) {
            mAutoPasteCtrl.activityOnPause();
        }
    }

    /**
     * Opens EditServer in edit mode with a flag naming this screen as the caller. A RESULT_OK
     * reply reloads the list in onActivityResult.
     */
    private void editServerInfo(QCL_Server selServer) {
        Intent intent = EditServer.createIntent(MultipleServerLoginActivity.this, selServer, false, 0);
        intent.setAction("editserver");
        intent.putExtra("from_multiple_search_nas_screen", true);
        startActivityForResult(intent, REQUESTCODE_EDITSERVER);
    }

    /**
     * Acts as a toggle for a row tap. It returns true when no logged-in session has this unique
     * ID, compared case-insensitively, so the caller goes on to log in. When a match is found, it
     * removes that session from ServerId, the logged-in list and the shown-error hosts, and
     * returns false.
     */
    private boolean checkAndDeleteExistingServer(String ID) {
        if (!CommonResource.LOGGEDIN_QCL_SERVERS.isEmpty()) {
            for (QCL_Session session : CommonResource.LOGGEDIN_QCL_SERVERS) {
                if (session.getServer().getUniqueID().equalsIgnoreCase(ID)) {
                    try {
                        ServerId.remove(session);
                    } catch (Exception e) {
                        DebugLog.log("ServerId remove fail ! " + e);
                    }
                    // Removing from the list being iterated is followed by an immediate return.
                    // Iteration therefore never resumes, and no concurrent-modification error can
                    // occur.
                    CommonResource.LOGGEDIN_QCL_SERVERS.remove(session);
                    errorDialogDisplayedHosts.remove(session.getServerHost());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts a UDP-based login for the selServer field. The selServer field must be set and
     * mServerListAdapter must exist, because the row is marked as loading before the request. Any
     * exception thrown while starting shows the connection-fail dialog, whose Retry calls this
     * method again.
     */
    private void serverlogin() {
        try {
            // The network check only applies when QBW_NetworkUtil decides this server needs one.
            // When it fails, a toast is shown and no state changes.
            if (QBW_NetworkUtil.needCheckNetwork(selServer)) {
                if (!QCL_NetworkCheck.networkIsAvailable(MultipleServerLoginActivity.this)) {
                    Toast.makeText(MultipleServerLoginActivity.this, R.string.str_noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Drops a result still queued from an earlier attempt, so it cannot be handled as this
            // attempt's outcome.
            loginHandler.removeMessages(0);
            cancelLogin = false;

            mQtsStationAPI = new QtsSystemAPI(this, selServer);
            mServerID = selServer.getUniqueID();
            // Clears the address lists so the handler tries the server's addresses from scratch.
            selServer.cleanAlreadyConnectList();
            selServer.cleanConnectList();
            selServer.setStatus(getString(R.string.str_loading));
            // selServer can be a separate object from the list row, for example when it was loaded
            // with getServer. The row with the same ID is therefore marked as well.
            for(QCL_Server mServer:arrayServerData){
                if(mServer.getID().equals(selServer.getID())){
                    mServer.setStatus(getString(R.string.str_loading));
                    break;
                }
            }
            mServerListAdapter.notifyDataSetChanged();
            // Clears the shared API object. The login handler publishes mQtsStationAPI again only
            // after a successful sign-in.
            CommonResource.setOtsSystemAPI(null);
            if (mNasLoginHandler != null) {
                mNasLoginHandler = null;
            }
            QBW_NASLoginHandler.Builder nasLoginBuilder = new QBW_NASLoginHandler.Builder(this);
            mNasLoginHandler = nasLoginBuilder.setQBW_AuthenticationAPI(mQtsStationAPI)
                    .setLaunchBehavior(1)
                    .setSupportRedirect(true)
                    .create();

            // Results arrive through a new AuthLoginListener. The empty QCL_IPInfoItem leaves
            // address selection to the handler.
            mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), selServer, new QCL_IPInfoItem(),true);

        } catch (Exception e) {
            DebugLog.log(e);
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mNasLoginHandler != null) {
                        mNasLoginHandler.disableProgressDialog();
                    }
                    showDialog(DIALOG_SERVERLOGIN_CONNECTION_FAIL);
                }
            });
        }

    }

    /**
     * Builds the same handler as serverlogin, but shows the connection-method chooser instead of
     * logging in directly. The parameter shadows the selServer field, which is left untouched
     * here. Results still go to AuthLoginListener, which reads and updates the field.
     */
    private void selectConnectDlg(QCL_Server selServer) {
        try {

            loginHandler.removeMessages(0);
            cancelLogin = false;
            mQtsStationAPI = new QtsSystemAPI(this, selServer);
            mServerID = selServer.getUniqueID();
            selServer.cleanAlreadyConnectList();
            selServer.cleanConnectList();
            if (mNasLoginHandler != null) {
                mNasLoginHandler = null;
            }
            QBW_NASLoginHandler.Builder nasLoginBuilder = new QBW_NASLoginHandler.Builder(this);
            mNasLoginHandler = nasLoginBuilder.setQBW_AuthenticationAPI(mQtsStationAPI)
                    .setLaunchBehavior(1)
                    .setSupportRedirect(true)
                    .create();
            mNasLoginHandler.showSelectConnectDlg(new AuthLoginListener(), selServer);

        } catch (Exception e) {
            DebugLog.log(e);
            runOnUiThread(new Runnable() {
                public void run() {
                    mNasLoginHandler.disableProgressDialog();
                }
            });
        }
    }

    /**
     * Opens QidLoginActivity for a result. The target server is added only when it is not null.
     * The assigned QID and its sign-in site are added only for a non-empty QID, and the caller's
     * simple class name goes in as "fromclass".
     */
    private void signinQID(QCL_Server server, String qid) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (server != null) {
            bundle.putParcelable("targetServer", server);
        }
        if (qid != null && !qid.isEmpty()) {
            bundle.putString("assignedQid", qid);
            String qidLoginUrlSite = QCL_CloudUtil.getSigninSiteByQid(this, qid);
            bundle.putString("qidLoginUrlSite", qidLoginUrlSite);
        }
        String fromclass = getClass().getSimpleName();
        bundle.putString("fromclass", fromclass);
        intent.putExtras(bundle);
        intent.setClass(this, QidLoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_QID_LOGIN);
    }

    /**
     * Logs in again to the server of CommonResource.selectedSession. Before logging in, it drops
     * that session and clears the identity fields so the new login can fill them.
     */
    private void serverLoginWithTUTK() {
        DebugLog.log("[APP]---serverLoginWithTUTK()");
        try {
            cancelLogin = false;
            mSession = CommonResource.selectedSession;
            mServerID = CommonResource.selectedSession.getServer().getUniqueID();
            selServer = CommonResource.selectedSession.getServer();
            if (mSession != null) {
                QBW_SessionManager.getSingletonObject().removeSession(mSession);
            }
            //reset it if user re-login in order to allow it can fill right information again.
            selServer.setMAC0("");
            selServer.setModelName("");
            selServer.setInternalModelName("");
            selServer.setDisplayModelName("");
            selServer.setIsQGenie(false);
            selServer.cleanAlreadyConnectList();
            selServer.cleanConnectList();
            CommonResource.setOtsSystemAPI(null);
            mQtsStationAPI = new QtsSystemAPI(this, selServer);

            if (mNasLoginHandler != null) {
                mNasLoginHandler = null;
            }
            QBW_NASLoginHandler.Builder nasLoginBuilder = new QBW_NASLoginHandler.Builder(this);
            mNasLoginHandler = nasLoginBuilder.setQBW_AuthenticationAPI(mQtsStationAPI)
                    .setLaunchBehavior(1)
                    .setSupportRedirect(true)
                    .create();
            mNasLoginHandler.NASLoginWithTUTK(new AuthLoginListener(), selServer, new QCL_IPInfoItem());
        } catch (Exception e) {
            DebugLog.log(e);
            runOnUiThread(new Runnable() {
                public void run() {
                    mNasLoginHandler.disableProgressDialog();
                }
            });
        }
    }

    /**
     * Polls, then schedules itself again. The gap between rounds is five seconds plus the time
     * getIndexing takes to send its requests, since the replies are handled asynchronously.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            getIndexing();
            statusHandler.postDelayed(runnable, 5000);
        }
    };

    /**
     * Sends one status request per logged-in session. Each response is matched back to the list
     * row of the session it was sent for. Errors are ignored, so a host
     * that stops answering keeps its last shown status.
     */
    private void getIndexing() {
        // Counting restarts for each round, and onNext increments it as replies come in on the
        // main thread.
        serverLoginFailed = 0;
        IQsirchStation indexing = ServiceFactory
                .createService(IQsirchStation.class);
        for (final QCL_Session s : CommonResource.LOGGEDIN_QCL_SERVERS) {
            // The prefix comes from getFormattedHostUrl. "status?auth_token=" followed by the
            // session's sid is appended with no separator added here.
            String url = QsirchStation.getFormattedHostUrl(s) + String.format("status?auth_token=%s", s.getSid());
            try {
                // The request runs on a new thread, and results are delivered on the main thread
                // so onNext can update rows and show dialogs.
                indexing.getIndexing(url)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<IndexResponse>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Response<IndexResponse> indexResponseResponse) {
                                IndexResponse indexResponse = indexResponseResponse.body();
                                URL responseUrl = null;
                                try {
                                    // The host actually requested, taken from the raw response, is
                                    // the key used in errorDialogDisplayedHosts.
                                    String url = indexResponseResponse.raw().request().url().url().toString();
                                    responseUrl = new URL(url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                String host = responseUrl.getHost();
                                for (QCL_Server qServer : arrayServerData) {
                                    // A row matches when it is the server of the session this
                                    // request was sent for.
                                    if (qServer.getID().equals(s.getServer().getID())) {
                                        String status;
                                        // Known statuses are matched ignoring case and turned into
                                        // display strings. For example, "Indexing" becomes
                                        // str_indexing and "ready" becomes the platform OK text.
                                        // An unknown status is shown as the server sent it.
                                        if (indexResponse != null && indexResponse.getStatus() != null) {
                                            status = indexResponse.getStatus();
                                            if (indexResponse.getStatus().equalsIgnoreCase("ready")) {
                                                status = getString(android.R.string.ok);
                                            } else if (indexResponse.getStatus().equalsIgnoreCase("indexing")) {
                                                status = getString(R.string.str_indexing);
                                            } else if (indexResponse.getStatus().equalsIgnoreCase("pressure")) {
                                                status = getString(R.string.oom_msg);
                                            } else if (indexResponse.getStatus().equalsIgnoreCase("Unstable")) {
                                                status = getString(R.string.unstable);
                                            } else if (indexResponse.getStatus().equalsIgnoreCase("Busy")) {
                                                status = getString(R.string.insufficient_storage);
                                            } else if (indexResponse.getStatus().equalsIgnoreCase("No Extractor")) {
                                                status = getString(R.string.extractor_failed);
                                            } else if (indexResponse.getStatus().equalsIgnoreCase("paused")) {
                                                status = getString(R.string.indexing_paused);
                                            }
                                            // A disabled search service shows the failed text, and
                                            // once per host opens a dialog with the pause window's
                                            // from and to values. Any other status removes the
                                            // host so the dialog can appear again later.
                                            if (indexResponse.getStatus().equalsIgnoreCase("disabled")) {
                                                status = getString(R.string.str_message_failed);
                                                if (!errorDialogDisplayedHosts.contains(host)){
                                                    showSearchDisabledDialog(indexResponseResponse.body().getPause().from, indexResponseResponse.body().getPause().to);
                                                    errorDialogDisplayedHosts.add(host);
                                                }
                                            } else {
                                                if (errorDialogDisplayedHosts.contains(host)) {
                                                    errorDialogDisplayedHosts.remove(host);
                                                }
                                            }
                                            if (indexResponse.getStatus().equalsIgnoreCase("failed") || indexResponse.getStatus().equalsIgnoreCase("error")) {
                                                status = getString(R.string.str_message_failed);
                                                if (!errorDialogDisplayedHosts.contains(host)){
                                                    showErrorDialog();
                                                    errorDialogDisplayedHosts.add(host);
                                                }
                                            } else {
                                                // A disabled host is kept in the set here. Otherwise
                                                // this else branch would undo the previous block and
                                                // the disabled dialog would reopen on the next poll.
                                                if (errorDialogDisplayedHosts.contains(host) && !indexResponse.getStatus().equalsIgnoreCase("disabled")) {
                                                    errorDialogDisplayedHosts.remove(host);
                                                }
                                            }
                                        } else {
                                            // A reply with no body or no status field counts as a
                                            // failure.
                                            status = getString(R.string.str_message_failed);
                                        }
                                        // The count compares the final display text. Disabled,
                                        // failed, error and missing statuses therefore all add
                                        // one.
                                        if (status.equals(getString(R.string.str_message_failed))) {
                                            serverLoginFailed = serverLoginFailed + 1;
                                        }
                                        qServer.setStatus(status);
                                        mServerListAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-cancelable alert titled with the device name. It is used by the login handler to report
     * login errors.
     */
    private void showMessageAlarm(String targetDeviceName, String msg) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setCancelable(false)
                .setTitle(targetDeviceName)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                            }
                        }
                )
                .create()
                .show();
    }

    /**
     * Reloads the servers, then either rebuilds the adapter or hides the list when there are none.
     */
    public void updateView() {
        getServerList();
        if (arrayServerData != null && arrayServerData.size() != 0) {
            updateServerListView();
        } else {
            mServerListView.setVisibility(View.GONE);
        }
    }

    /**
     * Managed dialogs: the platform caches the dialog created for an ID until removeDialog is
     * called. That is why the long-press paths call removeDialog before showDialog, so the menu is
     * rebuilt with the current serverLongClick.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Exit confirms by saving the server list and cancelling all of the app's
            // notifications before finishing.
            case DIALOG_CONFIRM_EXIT: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage(R.string.str_confirm_to_exit)
                        .setCancelable(false)
                        .setPositiveButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                updateServerListBeforeExit();
                                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                nm.cancelAll();
                                mSystemExit = true;
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();

                return alert;
            }
            // Retry calls serverlogin again with the current selServer. The connection-fail and
            // network dialogs below work the same way.
            case DIALOG_SERVERLOGIN_PERMISSION_ERROR: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage(R.string.str_wrong_user_password_enter_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                serverlogin();
                            }
                        })
                        .setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();

                return alert;
            }
            case DIALOG_SERVERLOGIN_CONNECTION_FAIL: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage(R.string.str_connection_fail)
                        .setCancelable(false)
                        .setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                serverlogin();
                            }
                        })
                        .setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();

                return alert;
            }
            case DIALOG_FUNCTION_CONFIRM: {
                // Full menu for normal entries, and an edit-only menu for the auto-created TV
                // remote entry on a TAS device.
                CharSequence items[] = {getResources().getString(R.string.menuRemove), getResources().getString(R.string.edit), getResources().getString(R.string.str_select_a_connection_method)};
                CharSequence tvremoteItems[] = {getResources().getString(R.string.edit)};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                try {
                    DebugLog.log("[APP]---QCL_Server name is done: " + serverLongClick.getName());
                    builder.setTitle(serverLongClick.getName());
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setClass(this, MultipleServerLoginActivity.class);
                    this.startActivity(intent);
                    this.finish();
                }
                // The auto-created TV remote entry on a TAS device can only be edited, not removed
                // or reconnected.
                if (serverLongClick.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()) {
                    builder.setItems(tvremoteItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // "Edit" is the first item of this list
                            switch (item) {
                                case 0:
                                    removeDialog(DIALOG_FUNCTION_CONFIRM);
                                    editServerInfo(serverLongClick);
                                    break;
                                case 1:
                                    removeDialog(DIALOG_FUNCTION_CONFIRM);
                                    dialog.cancel();
                                    break;
                            }
                        }
                    });
                } else {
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
                                case ITEM_CANCEL:
                                    removeDialog(DIALOG_FUNCTION_CONFIRM);
                                    dialog.cancel();
                                    break;
                            }
                        }
                    });
                }

                AlertDialog alert = builder.create();

                return alert;
            }
            // The OK button removes the server synchronously through removeServer. The long-press
            // path uses showDeleteServerConfirmAlarm instead, which deletes on a worker thread.
            case DIALOG_SERVERREMOVE_CONFIRM: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setTitle(serverLongClick.getName())
                        .setMessage(R.string.str_remove_server)
                        .setCancelable(false)
                        .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                removeServer();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();

                return alert;
            }
            case DIALOG_NETWORK_DISCONNECTED: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage(R.string.str_noNetwork)
                        .setCancelable(false)
                        .setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                serverlogin();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();

                return alert;
            }
            // The version text is substituted into the resource's format string.
            case DIALOG_FIRMWARE_NOT_SUPPORTED: {
                String message = String.format(getResources().getString(R.string.str_only_support_nas_firmware_version_and_above), "4.3.0");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                return builder.create();
            }
        }

        return null;
    }

    /**
     * Deletes serverLongClick from the database, drops its stored certificate, and reloads the
     * list, all on the calling thread.
     */
    public void removeServer() {
        serverController.deleteServer(serverLongClick.getUniqueID());
        CertificateHelper.removeCertification(serverLongClick.getUniqueID(), this);
        Toast.makeText(MultipleServerLoginActivity.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
        updateView();
    }

    /**
     * Asks before deleting serverLongClick. On confirm, a progress dialog is shown, and a copy of
     * the server is removed on a worker thread. That way a later long press that changes
     * serverLongClick does not change which server is deleted. The worker then posts to
     * updateServerListHandler, which closes the progress dialog and reloads the list on the main
     * thread.
     */
    private void showDeleteServerConfirmAlarm() {
        new AlertDialog.Builder(MultipleServerLoginActivity.this)
                .setCancelable(false)
                .setTitle(serverLongClick.getName())
                .setMessage(getResources().getString(R.string.confrimDelete))
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                                final QCL_Server serverToBeDeleted = new QCL_Server(serverLongClick);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CertificateHelper.removeCertification(serverToBeDeleted.getUniqueID(), MultipleServerLoginActivity.this);
                                        serverController.deleteServer(serverToBeDeleted.getUniqueID());
                                        updateServerListHandler.sendEmptyMessage(0);
                                    }
                                }).start();
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }
                )
                .create()
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears every logged-in session and finishes without calling super. Any other key
        // only sets mSystemExit and goes through default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonResource.LOGGEDIN_QCL_SERVERS.clear();
            mSystemExit = true;
            finish();
            return false;
        } else {
            mSystemExit = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Routes results from the editor, search, QID and settings screens. Most branches reload the
     * list, and some start a login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.log("[APP]---ServerLogin onActivityResult()");
        if (requestCode == REQUESTCODE_EDITSERVER) {
            if (resultCode == RESULT_OK) {
                updateView();
            }
        } else if ((requestCode == REQUESTCODE_SERVERSEARCH) || (requestCode == REQUESTCODE_ADDSERVERMANUALLY)) {
            if (requestCode == REQUESTCODE_SERVERSEARCH && resultCode == 2) {
                jumptoServerSetting();
            } else if (resultCode == RESULT_OK) {
                // After a server is added or found, the list is reloaded and the entry at index 0
                // is logged into. The list must not be empty at this point.
                updateView();
                selServer = arrayServerData.get(0);
                serverlogin();
            }
        } else if (requestCode == REQUEST_CODE_QID_LOGIN) {
            if (resultCode == RESULT_OK) {
                DebugLog.log("[APP]---ServerLogin onActivityResult() Activity.RESULT_OK");
                return;
            } else if (resultCode == 10) {
                DebugLog.log("[APP]---ServerLogin onActivityResult() Target match");
                // The server is re-read by unique ID, so the data stored by the QID screen is used
                // for the retry.
                selServer = serverController.getServer(selServer.getUniqueID());
                serverlogin();
            } else if (resultCode == 11) {
                DebugLog.log("[APP]---ServerLogin onActivityResult() Target not match");
            }
        } else if (requestCode == REQUESTCODE_SYSTEMSETTING) {
            if (resultCode == RESULT_CANCELED) {
                updateView();
            }
        }
    }

    /**
     * Copies the saved entry's name and SSL flag onto the TAS entry. The TAS entry's port becomes
     * its own system port when SSL is "0", or the saved entry's SSL port otherwise. It does
     * nothing if either argument is null.
     */
    private void updateRemoteServer(QCL_Server tvRemoteServerFromDB, QCL_Server tasServer) {
        if (tvRemoteServerFromDB != null && tasServer != null) {
            if (tvRemoteServerFromDB.getSSL().equals("0")) {
                tasServer.setPort(tasServer.getSystemPort());
            } else {
                tasServer.setPort(tvRemoteServerFromDB.getSystemSSLPort());
            }
            tasServer.setName(tvRemoteServerFromDB.getName());
            tasServer.setSSL(tvRemoteServerFromDB.getSSL());
        }
    }

    private void getServerList() {
        //on a TAS device, sync the TAS server entry with the db
        if (QCL_BoxServerUtil.isTASDevice()) {
            QCL_Server tvRemoteServerFromDB = serverController.getTVRemoteServer();
            QCL_Server tasServer = QCL_HelperUtil.convertTASInfoToServer(QCL_BoxServerUtil.getTASServer());
            // With no TAS server info, a stale saved entry is deleted. With info and a saved entry
            // for the same box, the saved entry is written back; a different box replaces it. With
            // no saved entry, a new one is created.
            if (tasServer == null) {
                if (tvRemoteServerFromDB != null) {
                    deleteTASServer(tvRemoteServerFromDB);
                }
            } else {
                tasServer.updateModifiedTime();
                if (tvRemoteServerFromDB != null) {
                    if (QCL_BoxServerUtil.isSameBoxServer(new QCL_BoxServerInfo(tvRemoteServerFromDB.getUsername(), tvRemoteServerFromDB.getPassword()))) {
                        serverController.updateServer(tvRemoteServerFromDB.getUniqueID(), tvRemoteServerFromDB);
                    } else {
                        deleteTASServer(tvRemoteServerFromDB);
                        updateRemoteServer(tvRemoteServerFromDB, tasServer);
                        serverController.newServer(tasServer);
                    }
                } else {
                    // tvRemoteServerFromDB is null on this branch, so updateRemoteServer makes no
                    // change and the TAS entry is stored as converted.
                    updateRemoteServer(tvRemoteServerFromDB, tasServer);
                    serverController.newServer(tasServer);
                }
            }
        }
        DebugLog.log("[APP]---getServerList()");
        // Cleared and refilled in place, so the adapter that holds this list sees the new servers
        // after the next notify or rebuild.
        arrayServerData.clear();
        ArrayList<QCL_Server> temp = serverController.getServerList();
        arrayServerData.addAll(temp);
    }


    /**
     * The database row is removed on the calling thread, so the reload that follows in
     * getServerList no longer sees it. Removing the certificate is moved to a worker thread.
     */
    private void deleteTASServer(final QCL_Server serverToBeDeleted) {
        serverController.deleteServer(serverToBeDeleted.getUniqueID());
        new Thread(new Runnable() {
            @Override
            public void run() {
                CertificateHelper.removeCertification(serverToBeDeleted.getUniqueID(), MultipleServerLoginActivity.this);
            }
        }).start();
    }

    private void updateServerListView() {
        if (arrayServerData != null) {
            // A new adapter is built on every call and given the three Handlers. The adapter sends
            // the tapped row position in msg.arg1.
            mServerListAdapter = new MultipleServerListAdapter(this, arrayServerData);
            DebugLog.log("[APP]---mServerListAdapter.setDeleteItemNotifyListener()");
            mServerListAdapter.setServerMoreEditNotifyHandler(serverMoreEditHandler);
            mServerListAdapter.setClickItemNotifyHandler(clickServerItemHandler);
            mServerListAdapter.setLongClickItemNotifyHandler(longClickServerItemHandler);
            mServerListView.setAdapter(mServerListAdapter);
            mServerListView.setVisibility(View.VISIBLE);
            mServerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    public void updateServerListBeforeExit() {
        serverController.updateServerList();
    }

    /**
     * Shows the credential dialog on the UI thread. It is filled with the saved username and
     * remember flag. OK stores the typed values on selServer, saves the server and logs in; Cancel
     * only closes the dialog.
     */
    private void showDialogIsRemeberPasswordOFF() {
        runOnUiThread(new Runnable() {
            public void run() {
                final Dialog qts_showpwd_dialog = new Dialog(MultipleServerLoginActivity.this);
                qts_showpwd_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                qts_showpwd_dialog.setContentView(R.layout.dialog_username_or_password);
                qts_showpwd_dialog.setCancelable(false);
                final EditText editTextUsername = (EditText) qts_showpwd_dialog.findViewById(R.id.editText_username);
                final EditText editTextUserpassword = (EditText) qts_showpwd_dialog.findViewById(R.id.editText_userpassword);
                final CheckBox checkBoxRememberPassword = (CheckBox) qts_showpwd_dialog.findViewById(R.id.checkBox_RememberPassword);
                final TextView showPassword = (TextView) qts_showpwd_dialog.findViewById(R.id.showpassword_toggle);

                showPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Direction is chosen by the toggle's current text. The selection is then
                        // moved to the end so the caret stays after the last character when the
                        // input type changes.
                        if (showPassword.getText().equals((getString(R.string.show)))) {
                            editTextUserpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            showPassword.setText(R.string.hide);
                        } else {
                            editTextUserpassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            showPassword.setText(R.string.show);
                        }
                        editTextUserpassword.setSelection(editTextUserpassword.getText().length());
                    }
                });
                String serverName = selServer.getUsername();
                boolean isRememberPassword = selServer.getDoRememberPassword().equals("1") ? true : false;
                DebugLog.log("[APP]---isRememberPassword = " + isRememberPassword);
                editTextUsername.setText(serverName);
                checkBoxRememberPassword.setChecked(isRememberPassword);

                Button btn_ok = (Button) qts_showpwd_dialog.findViewById(R.id.btn_ok);
                Button btn_cancel = (Button) qts_showpwd_dialog.findViewById(R.id.btn_cancel);
                btn_ok.setText(getResources().getString(R.string.login));
                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Empty fields are stored as empty strings. Remember-password is saved as
                        // "1" or "0".
                        String inputUsername = (editTextUsername != null && editTextUsername.length() > 0) ? editTextUsername.getText().toString() : "";
                        String inputUserpassword = (editTextUserpassword != null && editTextUserpassword.length() > 0) ? editTextUserpassword.getText().toString() : "";
                        boolean isChecked = (checkBoxRememberPassword != null) ? checkBoxRememberPassword.isChecked() : false;
                        selServer.setUsername(inputUsername);
                        selServer.setPassword(inputUserpassword);
                        selServer.setRememberPassword(isChecked ? "1" : "0");
                        QCL_ScreenUtil.hideSoftInput(MultipleServerLoginActivity.this, editTextUsername.getWindowToken());
                        qts_showpwd_dialog.cancel();

                        serverController.updateServer(selServer.getUniqueID(), selServer);
                        serverlogin();
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        QCL_ScreenUtil.hideSoftInput(MultipleServerLoginActivity.this, editTextUsername.getWindowToken());
                        qts_showpwd_dialog.cancel();
                    }
                });
                qts_showpwd_dialog.show();
            }
        });
    }

    /**
     * Receives login outcomes from QBW_NASLoginHandler. Results 52, 53, 54 and 62 end the attempt;
     * 53, 54 and 62 open EditServer with mode 1, 2 or 0. Result 60 and 61 go to QID sign-in, and
     * any other result is handed to loginHandler.
     */
    class AuthLoginListener implements QBW_LoginStatusListener {
        @Override
        public void loginFinished(int result, QCL_Session session, QBW_CommandResultController commandResultController) {
            DebugLog.log("[APP]---loginFinished() event:" + result);
            // Kept for the domain-list worker started by the login handler.
            mCommandResultController = commandResultController;
            if (result == 52 || result == 53 || result == 54 || result == 62) {
                // the login attempt ends here
                if (mNasLoginHandler != null) {
                    mNasLoginHandler.cancel();
                    mNasLoginHandler.disableProgressDialog();
                }
                // Set so that a login message already queued takes the cancel path instead of
                // treating the attempt as a success.
                cancelLogin = true;
                if (result == 53 || result == 54 || result == 62) {
                    mSession = session;
                    mServerID = mSession.getServer().getUniqueID();
                    Message m = new Message();
                    if (result == 53) {
                        m.what = 1;
                    } else if (result == 54) {
                        m.what = 2;
                    } else {
                        m.what = 0;
                    }
                    DebugLog.log("[APP]---loginFinished() m.what:" + m.what);
                    gotoEditNasHandler.sendMessage(m);
                }
            } else if (result == 60) {
                // When cloud devices are known, the matching one is merged into selServer. A
                // server that still has no QID goes to sign-in, and one that now has a QID is
                // retried at once.
                QBW_QidController qidController = QidControllerManager.getInstance(MultipleServerLoginActivity.this);
                if (qidController != null && qidController.getCloudDeviceListCount() != 0) {
                    selServer = qidController.updateSimilarCloudDeviceToServer(selServer);
                    if (selServer.getQid() == null || selServer.getQid().isEmpty()) {
                        signinQID(selServer,"");
                    } else {
                        serverlogin();
                    }
                } else {
                    signinQID(selServer,"");
                }
            } else if (result == 61) {
                // Signs in with the server's own QID, which QidLoginActivity receives as
                // assignedQid.
                signinQID(selServer,selServer.getQid());
            } else {
                mSession = session;
                mServerID = mSession.getServer().getUniqueID();
                selServer = session.getServer();
                // Other screens get a copy of the session through CommonResource. The server
                // returned by the login is saved so that updated fields persist.
                CommonResource.selectedSession = new QCL_Session(session);
                DebugLog.log("[APP]---loginFinished mSession serverHost:" + mSession.getServerHost());
                DebugLog.log("[APP]---loginFinished mServer Host:" + selServer.getHost());
                ServerControlManager.getInstance(MultipleServerLoginActivity.this).updateServer(
                        selServer.getUniqueID(),
                        selServer);
                if (!cancelLogin) {
                    loginHandler.sendEmptyMessage(0);
                }
            }
        }

        @Override
        public void notifyTwoStepVerification(boolean isShow) {
            // Opening or closing the two-step dialog switches clipboard auto-paste on or off in
            // onResume and onPause.
            isShowDlg = isShow;
        }

        @Override
        public void notifyBatteryInfo(String batteryInfoString, String batteryLevel) {

        }

        @Override
        public void notifyConnectionTypeChange(String connectType) {

        }

        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            // Marks the selServer field, not the server argument, as SSL.
            if (selServer != null) {
                selServer.setSSL("1");
            }
        }

        @Override
        public void sendInformation(String information) {

        }

        @Override
        public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem info) {

        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem info) {

        }
    }

    /**
     * QID token-expiry callbacks. An expired token restarts sign-in for that QID with no target
     * server, and a removed QID reloads the list.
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

    /**
     * Owns mLoginDialog. SHOW replaces any visible dialog with a new one that has a Cancel button,
     * and DISMISS closes it and clears the reference.
     */
    private static class progressDialog extends Handler {

        private final WeakReference<MultipleServerLoginActivity> mActivity;

        public progressDialog(MultipleServerLoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultipleServerLoginActivity activity = mActivity.get();
            if (activity == null || Looper.myLooper() != Looper.getMainLooper()) {
                return;
            }
            DebugLog.log("[APP]---show handleMessage msg.what: " + msg.what);
            switch (msg.what) {
                case PROGRESS_DIALOG_SHOW: {

                    if (activity.mLoginDialog != null && activity.mLoginDialog.isShowing()) {
                        activity.mLoginDialog.dismiss();
                        activity.mLoginDialog = null;
                    }

                    activity.mLoginDialog = new ProgressDialog(activity);
                    if (activity.mLoginDialog != null) {
                        DebugLog.log("[APP]---show login dialog");
                        activity.mLoginDialog.setButton(activity.getResources().getString(R.string.cancel), activity.loginCancelButtonListener);
                        activity.mLoginDialog.setMessage(activity.getResources().getString(R.string.loading));
                        activity.mLoginDialog.setCanceledOnTouchOutside(false);
                        activity.mLoginDialog.show();
                    }
                    break;
                }
                case PROGRESS_DIALOG_DISMISS: {

                    if (activity.mLoginDialog != null) {
                        if (activity.mLoginDialog.isShowing()) {
                            activity.mLoginDialog.dismiss();
                        }
                    }
                    activity.mLoginDialog = null;
                    break;
                }
            }
        }
    }

    /**
     * Handles the message posted by loginFinished. On success, it publishes the session and signs
     * into the search service; otherwise it shows an error and marks the row failed.
     * mNasLoginHandler must be set, because it is used first on every path.
     */
    private static class login extends Handler {

        private final WeakReference<MultipleServerLoginActivity> mActivity;

        public login(MultipleServerLoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            final MultipleServerLoginActivity activity = mActivity.get();
            if (activity != null) {
                int errno;
                DebugLog.log("[APP]---handleMessage");
                activity.mNasLoginHandler.disableProgressDialog();
                if (activity.cancelLogin) {
                    DebugLog.log("[APP]---stopLogin");
                    activity.mNasLoginHandler.cancel();
                    if (activity.updateDomainListThread != null) {
                        activity.updateDomainListThread.interrupt();
                    }
                } else {
                    // Success is decided by a non-empty sid on the current session.
                    if (activity.mSession != null && !activity.mSession.getSid().equals("")) { //login is successful
                        DebugLog.log("[APP]---sid: " + activity.mSession.getSid());
                        DebugLog.log("[APP]---server host: " + activity.selServer.getHost());
                        if (activity.mQtsStationAPI != null) {
                            // System info stored on the session under "VideoLoginInfo" is pushed
                            // into the API object before that object is shared through
                            // CommonResource.
                            SYSSystemInfo mSystemInfo = (SYSSystemInfo) activity.mSession.getExtraInfo("VideoLoginInfo");
                            activity.mQtsStationAPI.updateLoginResultInfo(mSystemInfo);
                            CommonResource.setOtsSystemAPI(activity.mQtsStationAPI);
                        }
                        // A server with a cloud name but no QID is merged with a matching cloud
                        // device and saved, so later logins can use it.
                        if (activity.selServer.getQid().isEmpty() && !activity.selServer.getMycloudnas().isEmpty()) {
                            QBW_QidController qidController = QidControllerManager.getInstance(activity);
                            if (qidController != null && qidController.getCloudDeviceListCount() != 0) {
                                activity.selServer = qidController.updateSimilarCloudDeviceToServer(activity.selServer);
                                activity.serverController.updateServer(activity.selServer.getUniqueID(), activity.selServer);
                            }
                        }
                        // Runs off the main thread. It fills missing vlink IDs, fetches the
                        // server's domain and IP list, and either saves it or asks the user to
                        // confirm. Confirmation is needed when the addresses may point to a
                        // different box and this session has not yet been confirmed as the same
                        // server.
                        activity.updateDomainListThread = new Thread(new Runnable() {
                            public void run() {
                                DebugLog.log("[APP]---getHostnameAndExternalIpAddress()");
                                QCL_Server updateServer = activity.serverController.getServer(activity.mServerID);
                                if (!QCL_QNAPCommonResource.getVlinkHostName(updateServer).isEmpty() && updateServer.getVlinkId().isEmpty()) {
                                    QBW_VlinkInfoConfiguration.Builder vlinkInfoConfigBuilder = new QBW_VlinkInfoConfiguration.Builder();
                                    QBW_VlinkInfoConfiguration vlinkInfoConfiguration = vlinkInfoConfigBuilder.setServer(updateServer)
                                            .setLoginStatusListener(null)
                                            .setContext(activity)
                                            .build();
                                    VlinkController1_1 vlinkController1_1 = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(vlinkInfoConfiguration, activity.mCommandResultController, true);
                                    if (vlinkController1_1 != null){
                                        updateServer.setDeviceId(vlinkController1_1.getSearchDeviceId());
                                        updateServer.setVlinkId(vlinkController1_1.getCloudDeviceConnectionInfo().getVlinkId());
                                    }
                                }
                                try {
                                    QCL_DomainIPList mDomainIPList = new QCL_DomainIPList();
                                    activity.mQtsStationAPI.getDomainIPList(mDomainIPList, activity.mSession, activity.mCommandResultController);
                                    DebugLog.log("[APP]---updateDomainList() MyCloudNas:" + mDomainIPList.getMyCloudNas());
                                    DebugLog.log("[APP]---updateDomainList() ExternalIP:" + mDomainIPList.getExtIP());
                                    if (mDomainIPList.getDdnsList() != null) {
                                        for (String ddns : mDomainIPList.getDdnsList()) {
                                            DebugLog.log("[APP]---updateDomainList() DDNS:" + ddns);
                                        }
                                    }
                                    String confirm_msg = "";
                                    String domainList[] = mDomainIPList.getDomainIPList();
                                    if (!activity.mSession.getServer().isSameNasConfirmSuccess()) {
                                        confirm_msg = QCL_QNAPCommonResource.checkIsSameNAS(activity, updateServer, domainList);
                                    }

                                    // An empty confirmation message means the addresses were
                                    // accepted or the check was skipped, so they are saved on
                                    // another worker thread.
                                    if (confirm_msg.isEmpty()) {
                                        CommonResource.updateServerDomainInfoToDB updateServerDomainInfoToDB = new CommonResource.updateServerDomainInfoToDB(activity, updateServer, updateServer, null, updateServer.getUniqueID(), mDomainIPList);
                                        Thread thread = new Thread(updateServerDomainInfoToDB);
                                        thread.start();
                                    } else {
                                        String title = activity.getResources().getString(R.string.warning);
                                        CommonResource.showConfirmDialog(activity, title, confirm_msg, updateServer, updateServer, activity.mSession, updateServer.getUniqueID(), mDomainIPList, activity.mCommandResultController);
                                    }
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                }
                            }
                        });
                        activity.updateDomainListThread.start();
                        // Checked again because the domain-list worker is already running and
                        // cancel may have been requested in the meantime.
                        if (!activity.cancelLogin) {
                            QBW_ServerController serverController = ServerControlManager.getInstance(context);
                            activity.selServer.setNasAuthSid(activity.mSession.getSid());
                            // Captured because the Volley callbacks run later, when mSession and
                            // selServer may already point to another server's attempt.
                            final QCL_Session loginSession = activity.mSession;
                            final QCL_Server loginServer = activity.selServer;
                            // The search-service login URL is built from the session's host, and
                            // the NAS domain list URL carries the NAS sid.
                            String loginUrl = QsirchStation.getFormattedHostUrl(activity.mSession) + "login";
                            String getNetworkListUrl = QsirchStation.getFormattedNASIp(activity.mSession) + String.format("/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=%s", activity.mSession.getSid());
                            activity.isLogin = true;
                            // Search-service login body: the NAS username and password, a fixed
                            // app ID and version text, and remember_me set to true.
                            Map<String, Object> jsonParams = new HashMap<String, Object>();
                            jsonParams.put("account", activity.mSession.getUsername());
                            jsonParams.put("password", activity.mSession.getPassword());
                            jsonParams.put("app_id", "SL_STATION");
                            jsonParams.put("app_version", "string");
                            jsonParams.put("remember_me", true);
                            JSONObject jsonBody = new JSONObject(jsonParams);
                            JsonObjectRequest jsnRequest = new JsonObjectRequest(loginUrl, jsonBody,
                                    new com.android.volley.Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                DebugLog.log(response.toString());
                                                // A suid already stored in ServerId means another
                                                // saved entry reached the same service. For example,
                                                // if two entries for one box both return the same
                                                // suid, the second one only gets the same-NAS toast.
                                                // A reply without "suid" throws and is caught, so
                                                // nothing is added.
                                                String suid = (response.get("suid").toString());
                                                if (suid != null && !activity.ServerId.containsValue(suid)) {
                                                    activity.ServerId.put(loginSession, suid);
                                                    activity.isLogin = true;
                                                } else if (suid != null && activity.ServerId.containsValue(suid)) {
                                                    activity.isLogin = false;
                                                }
                                                if (activity.isLogin) {
                                                    CommonResource.LOGGEDIN_QCL_SERVERS.add(loginSession);
                                                    loginServer.setStatus(activity.getString(android.R.string.ok));
                                                    for (QCL_Server qServer : activity.arrayServerData) {
                                                        if (qServer.getID().equals(loginServer.getID())) {
                                                            qServer.setStatus(activity.getString(android.R.string.ok));
                                                            // The second setStatus wins, so the row shows the
                                                            // connected text. The server is also stored as the
                                                            // auto-login server.
                                                            qServer.setStatus(activity.getString(R.string.connected));
                                                            serverController.setAutoLoginServerByServerID(qServer.getUniqueID());
                                                            break;
                                                        }
                                                    }
                                                    activity.mServerListAdapter.notifyDataSetChanged();
                                                    // Polls at once rather than waiting up to five
                                                    // seconds for the first status.
                                                    activity.getIndexing();
                                                }else {
                                                    Toast.makeText(activity, activity.getResources()
                                                            .getString(R.string.str_login_same_nas), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // When the search-service login request fails, the session is
                                    // still added and marked OK, without a ServerId entry. Its
                                    // real state then comes from the status poll that starts right
                                    // away.
                                    DebugLog.log(error);
                                    CommonResource.LOGGEDIN_QCL_SERVERS.add(loginSession);
                                    loginServer.setStatus(activity.getString(android.R.string.ok));
                                    for (QCL_Server qServer : activity.arrayServerData) {
                                        if (qServer.getID().equals(loginServer.getID())) {
                                            qServer.setStatus(activity.getString(android.R.string.ok));
                                            break;
                                        }
                                    }
                                    activity.mServerListAdapter.notifyDataSetChanged();
                                    activity.getIndexing();
                                }
                            });
                            StringRequest strRequest = new StringRequest(getNetworkListUrl,
                                    new com.android.volley.Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Updates the saved server found by the selServer
                                            // field's unique ID at the time the reply arrives.
                                            // Local IPs are split on commas and keyed by index, so
                                            // "a,b" becomes {"0":"a","1":"b"}. A non-empty
                                            // ddns_hn_list replaces ddns_hn.
                                            try {
                                                QCL_Server server = ServerControlManager.getInstance(context).getServer(activity.selServer.getUniqueID());
                                                JSONObject network = new JSONObject(response);
                                                HashMap<String, String> localIPMap = new HashMap<>();
                                                String[] localIPs = network.get("local_ip_list").toString().split(",");
                                                for(int i = 0; i<localIPs.length;i++){
                                                    localIPMap.put(String.valueOf(i),localIPs[i]);
                                                }
                                                server.setLocalIP(localIPMap);
                                                server.setExternalIP(network.getString("external_ip"));
                                                server.setDdnsListString(network.getString("ddns_hn"));
                                                if (network.has("ddns_hn_list") && !network.getString("ddns_hn_list").equals("")) {
                                                    server.setDdnsListString(network.getString("ddns_hn_list"));
                                                }
                                                server.setMycloudnas(network.getString("mycloudnas_hn"));
                                                ServerControlManager.getInstance(context).updateServer(activity.selServer.getUniqueID(), server);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    DebugLog.log(error);
                                }
                            });
                            // Both requests are tagged with the server's unique ID before being
                            // queued.
                            jsnRequest.setServerId(activity.mSession.getServer().getUniqueID());
                            strRequest.setServerId(activity.mSession.getServer().getUniqueID());
                            if (activity.mSession.getSSL().equals("https://")) {
                                activity.SSLmQueue.add(jsnRequest);
                                activity.SSLmQueue.add(strRequest);
                            } else {
                                activity.mQueue.add(jsnRequest);
                                activity.mQueue.add(strRequest);
                            }
                        }
                    } else {
                        // The handler's error code picks the alert message. Codes 1, 2, 3 and 11
                        // have their own texts, and anything else shows the connection-failed
                        // text. The row and selServer are then marked failed.
                        errno = activity.mNasLoginHandler.getErrorCode();
                        switch (errno) {
                            case 1:
                                DebugLog.log("Can't access network");
                                activity.showMessageAlarm(activity.mSession.getServerName(), activity.getResources().getString(R.string.noNetwork));
                                break;
                            case 2:
                                DebugLog.log("Can't connect to server");
                                activity.showMessageAlarm(activity.mSession.getServerName(), activity.getResources().getString(R.string.str_connection_failed));
                                break;
                            case 3:
                                DebugLog.log("Wrong username or password");
                                activity.showMessageAlarm(activity.mSession.getServerName(), activity.getResources().getString(R.string.wrongUsernameorPassword));
                                break;
                            case 11:
                                DebugLog.log("FW version error");
                                activity.showMessageAlarm(activity.mSession.getServerName(), activity.getResources().getString(R.string.str_only_support_nas_firmware_version_and_above, "4.3.0"));
                                break;
                            default:
                                activity.showMessageAlarm(activity.mSession.getServerName(), activity.getResources().getString(R.string.str_connection_failed));
                                break;
                        }
                        activity.selServer.setStatus(activity.getString(R.string.str_message_failed));
                        for (QCL_Server qServer : activity.arrayServerData) {
                            if (qServer.getID().equals(activity.selServer.getID())) qServer.setStatus(activity.getString(R.string.str_message_failed));
                        }
                        activity.mServerListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Signalled by the delete worker in showDeleteServerConfirmAlarm.
     */
    private Handler updateServerListHandler = new updateServerList(this);

    private static class updateServerList extends Handler {

        private final WeakReference<MultipleServerLoginActivity> mActivity;

        public updateServerList(MultipleServerLoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            final MultipleServerLoginActivity activity = mActivity.get();
            if (activity != null) {
                activity.progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                Toast.makeText(activity, activity.getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
                activity.updateView();
            }
        }
    }

    /**
     * Takes the row straight from arrayServerData by position. removeDialog forces the cached menu
     * to be rebuilt for this server.
     */
    class ListViewNasServerOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
            serverLongClick = arrayServerData.get(position);
            removeDialog(DIALOG_FUNCTION_CONFIRM);
            showDialog(DIALOG_FUNCTION_CONFIRM);
            return true;
        }
    }

    /**
     * Moves on when at least one session is logged in and not all of them failed in the last poll.
     * For example, 2 sessions with 1 failure proceed, while 2 with 2 failures show a toast. It
     * marks the app as logged in, opens BasePageActivity and finishes the whole task affinity.
     */
    class BtnAddServerListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!CommonResource.LOGGEDIN_QCL_SERVERS.isEmpty() && serverLoginFailed != CommonResource.LOGGEDIN_QCL_SERVERS.size()) {
                AppPreferences.getAppPreferences(MultipleServerLoginActivity.this).putBoolean(AppPreferences.IS_LOGGED_IN, true);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(MultipleServerLoginActivity.this, BasePageActivity.class);
                MultipleServerLoginActivity.this.startActivity(intent);
                MultipleServerLoginActivity.this.finishAffinity();
            } else {
                Toast.makeText(MultipleServerLoginActivity.this, R.string.str_empty_connected_nas_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Automatic first login, run from onCreate. Once the list is loaded, a position inside the row
     * count selects either the Targetserver entry or the row at that position. The same toggle,
     * credential and login steps as a row tap then follow, but without the five-session limit.
     */
    private void loginFromServerLogin() {
        int r = SeverLoginPosition; //position
        updateView();
        final int mServerListCount = mServerListView.getCount();
        if (r < mServerListCount) {
            if(Targetserver != ""){
                selServer = serverController.getServer(Targetserver);
            }
            else {
                selServer = (QCL_Server) mServerListView.getItemAtPosition(r);
            }
            if (checkAndDeleteExistingServer(selServer.getUniqueID())) {
                if (selServer.getDoRememberPassword().equals("0") || selServer.getUsername().isEmpty()) {
                    showDialogIsRemeberPasswordOFF();
                } else {
                    serverlogin();
                }
            } else {
                mServerListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Intent that brings this screen back to the top of the task.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MultipleServerLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Returns the text of the SUID child under the first QDocRoot element; with several SUID
     * children, the last one wins. A parse failure, a missing QDocRoot or no SUID child gives
     * null.
     */
    private String DOMParser(InputSource is) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // refuse DOCTYPE declarations so external entities are never resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        String SUID = null;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is);
            doc.getDocumentElement();
            NodeList QDocRootItems = doc.getElementsByTagName("QDocRoot").item(0).getChildNodes();
            for (int i = 0; i < QDocRootItems.getLength(); i++) {
                Node item = QDocRootItems.item(i);
                if (item.getNodeName().equals("SUID")) {
                    DebugLog.log(item.getNodeName());
                    SUID = item.getChildNodes().item(0).getNodeValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SUID;
    }

    /**
     * Opens EditServer for the row whose position is in msg.arg1, if that position is inside the
     * list.
     */
    private static class serverMoreEdit extends Handler {
        private WeakReference<MultipleServerLoginActivity> mActivity;

        public serverMoreEdit(MultipleServerLoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultipleServerLoginActivity activity = mActivity.get();
            int r = msg.arg1;
            DebugLog.log("[APP]---position: " + r);
            if (r < activity.mServerListView.getCount()) {
                activity.selServer = (QCL_Server) activity.mServerListView.getItemAtPosition(r);
                if (activity.selServer != null) {
                    activity.editServerInfo(activity.selServer);
                }
            }
        }
    }

    /**
     * Sets serverLongClick from the row in msg.arg1, then rebuilds and shows the long-press menu.
     */
    private static class longClickServerItem extends Handler {

        private final WeakReference<MultipleServerLoginActivity> mActivity;

        public longClickServerItem(MultipleServerLoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultipleServerLoginActivity activity = mActivity.get();
            if (activity != null) {
                int r = msg.arg1;
                DebugLog.log("[APP]---position: " + r);
                if (r < activity.mServerListView.getCount()) {
                    activity.serverLongClick = (QCL_Server) activity.mServerListView.getItemAtPosition(r);
                    DebugLog.log("[APP]---serverLongClick: " + activity.serverLongClick.getName());
                    activity.removeDialog(DIALOG_FUNCTION_CONFIRM);
                    activity.showDialog(DIALOG_FUNCTION_CONFIRM);
                }
            }
        }
    }

    public Handler longClickServerItemHandler = new longClickServerItem(this);


    /**
     * Handles a row tap sent by the adapter, with the position in msg.arg1. Deselecting is checked
     * first, so a server that is already selected can be removed even when five are logged in. A
     * new selection is refused once five sessions are logged in. Otherwise it asks for credentials
     * or logs in.
     */
    private static class clickServerItem extends Handler {
        private final WeakReference<MultipleServerLoginActivity> mActivity;

        public clickServerItem(MultipleServerLoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultipleServerLoginActivity activity = mActivity.get();
            if (activity != null) {
                int r = msg.arg1;
                DebugLog.log("[APP]---position: " + r);
                if (r < activity.mServerListView.getCount()) {
                    activity.selServer = (QCL_Server) activity.mServerListView.getItemAtPosition(r);

                    if (activity.checkAndDeleteExistingServer(activity.selServer.getUniqueID())) {
                        if (CommonResource.LOGGEDIN_QCL_SERVERS.size() == 5) {
                            Toast.makeText(activity.getBaseContext(), context.getString(R.string.selected_five_nas), Toast.LENGTH_SHORT).show();
                        } else {
                            if (activity.selServer.getDoRememberPassword().equals("0") || activity.selServer.getUsername().isEmpty()) {
                                activity.showDialogIsRemeberPasswordOFF();
                            } else {
                                activity.serverlogin();
                            }
                        }
                    } else {
                        activity.mServerListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public Handler serverMoreEditHandler = new serverMoreEdit(this);
    public Handler clickServerItemHandler = new clickServerItem(this);

    /**
     * The three resource strings are joined with HTML line breaks before String.format fills in
     * from and to. Newlines in the long message become <br>, because Html.fromHtml would otherwise
     * collapse them.
     */
    public void showSearchDisabledDialog(String from, String to) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.search_function_disabled));
        String message = String.format(getString(R.string.pause_time_message) + "<br>"
                + getString(R.string.restart_time_message) + "<br><br>"
                + getString(R.string.search_disabled_message_long).replace("\n", "<br>"), from, to);
        alertDialogBuilder.setMessage(Html.fromHtml(message));
        alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
        androidx.appcompat.app.AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Shown once per host by getIndexing when the status is failed or error.
     */
    private void showErrorDialog(){
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.no_nas_connected_title));
        alertDialogBuilder.setMessage(getString(R.string.no_nas_connected_msg));
        alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
        androidx.appcompat.app.AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    private void jumptoServerSetting() {
    }

    /**
     * Opens EditServer for the current session's server, passing msg.what (0, 1 or 2 from
     * loginFinished) as the mode argument.
     */
    private static class gotoEditNas extends Handler {
        private final WeakReference<MultipleServerLoginActivity> mActivity;

        public gotoEditNas(MultipleServerLoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultipleServerLoginActivity activity = mActivity.get();
            if (activity != null) {
                activity.startActivity(EditServer.createIntent(activity, activity.mSession.getServer(), false, msg.what));
            }
        }
    }

    private Handler gotoEditNasHandler = new gotoEditNas(this);
}
