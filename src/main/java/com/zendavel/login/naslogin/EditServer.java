/*
 * Lets the user create or edit one saved server entry and, if asked, log in to it right away.
 * initMainFrameControl fills the form either from selServer, copied into the working mServer and
 * into the snapshot mOriginalServer, or with defaults for a manual add. It also wires listeners
 * that keep the simple and advanced port fields, the SSL box, guest mode and the derived cloud
 * name in step with mServer. The menu's done action runs getServerEditText, which checks the
 * fields, copies them into member strings and posts handDone; onDone then writes them into
 * mServer, saves new entries, and either calls serverlogin or saves and closes. serverlogin drives
 * a QBW_NASLoginHandler with an AuthLoginListener, whose loginFinished turns error codes into
 * error marks, a QID sign-in or an early close, and on success posts to loginHandler, which
 * refreshes the domain list on a worker thread and opens the next screen.
 */
package com.zendavel.login.naslogin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.login.common.CommonResource;
import com.zendavel.login.common.QidControllerManager;
import com.zendavel.login.common.QtsSystemAPI;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.login.qid.QidLoginActivity;
import com.zendavel.login.util.Constants;
import com.zendavel.mobile.R;
import com.zendavel.qdk.qtshttp.system.SYSSystemInfo;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.activity.MultipleServerLoginActivity;
import com.zendavel.qsirch.util.AppPreferences;
import com.zendavel.qsirch.util.UIUtils;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_AutoPasteUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The activity's mutable fields are shared by the UI thread, the login callbacks and the worker
 * threads started here. mServer is the copy that is edited and saved. mOriginalServer keeps the
 * values as loaded, for comparisons and for delete. The loose strings further down are filled by
 * getServerEditText and read only by onDone, so those two must run in that order.
 */
public class EditServer extends BaseActivity {

    /**
     * When the launching intent carries this action, the "login immediately" box starts unchecked,
     * unless the screen is in multiple-NAS mode, where that row is hidden anyway. Any other
     * action, or none, starts the box checked.
     */
    public static final String ACTION_EDITSERVER = "editserver";

    /**
     * The error mark values arrive in the "errorCode" extra and in messages to
     * updateErrorIconHandler. setErrorMark turns them into error icons on the field titles; any
     * value other than the two below clears every icon.
     */
    public static final int ERROR_NONE = 0;

    public static final int ERROR_UNKNOWN = 1;

    public static final int ERROR_USERNAME_PASSWORD = 2;

    private static final String WEBDAV_SSLON = "8081";

    /**
     * Default text of the WebDAV port field. It is also the fallback stored when the field is
     * empty and SystemConfig.WEBDAV_TURNON is not 1.
     */
    private static final String WEBDAV_SSLOFF = "80";

    /**
     * String flags stored on the server for remember-password and SSL: "1" means on and "0" means
     * off. The same flags are read back through getDoRememberPassword and getSSL.
     */
    private static final String requestON = "1";

    private static final String requestOFF = "0";

    /**
     * Request code for QidLoginActivity, started from loginFinished for error codes 60 and 61.
     * onActivityResult acts only on results that carry this code.
     */
    private static final int REQUEST_CODE_QID_LOGIN = 1;

    private QBW_ServerController mServerController;

    Context currentContext = null;

    EditText serverNameEditText = null;

    EditText serverHostEditText = null;

    EditText userNameEditText = null;

    EditText userPasswordEditText = null;

    LinearLayout domainLinearLayout = null;

    TextView serverLocalEditText = null;

    TextView serverMycloudEditText = null;

    TextView serverDDNSEditText = null;

    TextView serverExternalEditText = null;

    TextView mTextViewSSL = null;

    TextView mTextViewGuestLogin = null;

    CheckBox rememberPasswordBox = null;

    EditText webdavPort = null;

    CheckBox useSSLBox = null;

    CheckBox mCheckBoxGuestLogin = null;

    LinearLayout linearLayoutWebDav = null;

    public ProgressDialog loginDialog = null;

    private ProgressDialog progressDialog = null;

    /**
     * True while a login started by this screen is running. loginHandler reads it to choose
     * between handling the result and tearing the attempt down, and then resets it to false.
     */
    private boolean logingFlag = false;

    private QCL_Session mSession = null;

    /**
     * Host as loaded from selServer, or empty for a manual add. getServerEditText compares the
     * current host text with it to decide whether the stored addresses are kept and whether
     * loginRefresh is set.
     */
    private String serverHostOrig = "";

    private QCL_Server mServer = new QCL_Server();

    private QCL_Server mOriginalServer = new QCL_Server();

    /**
     * Copied from the "addServer" extra once the form is set up. onDone saves the entry to the
     * database only when this is true, and loginFinished deletes that new record again when the
     * login fails with a blocking code.
     */
    private boolean mAddServer = false;

    /**
     * Reset to true at the start of each getServerEditText call. Any missing required field clears
     * it, which shows the alert instead of posting handDone.
     */
    boolean checkFlag = true;

    String serverName = "";
    String serverHost = "";
    String userName = "";
    String userPassword = "";
    String rememberPassword = "";
    String port = "";
    String useSSL = "";
    HashMap<String, String> local_ips = new HashMap<>();
    String mycloudnas = "";
    private ArrayList<String> ddnsList = new ArrayList<>();
    String external_ip = "";
    String loginRefresh = "";
    String webDavport = "";
    boolean enableQsync = false;
    boolean oldServerHost = true;

    private QBW_CommandResultController mErrorHandlingContext = null;
    private CheckBox checkBoxLoginImmediately = null;
    private QBW_NASLoginHandler mNasLoginHandler = null;
    private long mStartTime = 0;
    private long mEndTime = 0;

    // myQNAPcloud
    private TextView mMyqnapcloudText = null;

    // Auto Port
    private LinearLayout mAutoportLinearLayout = null;
    private LinearLayout mNicknameLinearLayout = null;
    private CheckBox mUseAutoPortBox = null;
    private EditText mInternalPortEditText = null;
    private EditText mExternalPortEditText = null;

    private FrameLayout mGotoAdvancedFrame = null;

    private String mMyQNAPcloudTemp = "";

    // myQNAPcloud auto append flag to separate input or auto append string's action
    private boolean mFirstChange = true;

    private ScrollView mEditNasWidget = null;

    private boolean mUseAutoPort = true;
    private boolean mUseSSLConnect = false;
    private int mUserUseInputPortMode = 0;    // 0:LocalFirst 1:InternetFirst 2:LocalOnly 3:InternetOnly
    private String mUserInputInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private String mUserInputExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private TextView mUserInputInternalPortInfo = null;
    private TextView mUserInputExternalPortInfo = null;
    private ProgressDialog mDoneDialog = null;
    /**
     * True when a server found by auto search is being added. It enables the show-password toggle
     * at once and lets gotoAdvancedSetting copy that server's ports. Editing the host to a value
     * that gets no cloud suffix clears it.
     */
    private boolean mAddServerFromAutoSearch = false;
    private Button mBtnGotoAdvanceSetting = null;
    private Button mBtnGotoSimpleSetting = null;

    private TextView mServerNameEditTitle = null;

    private TextView mServerHostEditTitle = null;

    private TextView mUserNameEditTitle = null;

    private TextView mTxtInternalPortEditTitle = null;
    private TextView mTxtExternalPortEditTitle = null;

    private TextView mUserPasswordEditTitle = null;
    private TextView mShowPasswordDetail = null;
    private EditText mPortSimple = null;
    private String mTempPasswrd = "";

    private LinearLayout mHostTitleAllAreaLinearLayout = null;

    private LinearLayout mUsernameTitleAllAreaLinearLayout = null;
    private LinearLayout mUserpdTitleAllAreaLinearLayout = null;

    private Spinner mHostUsePortBySpinner = null;
    private boolean mPasswordGetFocus = false;

    private TextView mHostErrorIcon = null;
    private TextView mUsernameErrorIcon = null;
    private TextView mPasswordErrorIcon = null;
    private TextView mAutoPortErrorIcon = null;
    private TextView mUseAutoPortText = null;

    /**
     * Holds the single character captured by the password watcher. That character replaces a
     * stored, masked password on the first edit.
     */
    private String mPasswordTemp = "";

    private LinearLayout mHostSelectPortAllAreaLinearLayout = null;
    private TextView mMoreDetail = null;
    private LinearLayout mAutoPortSimpleArea = null;
    private LinearLayout mAutoPortAdvanceArea = null;

    private boolean mInitCompleted = false;

    /**
     * Set when no selServer was supplied. onDone then marks the new entry to try the default port.
     */
    private boolean mManualAdd = false;

    private QCL_AutoPasteUtil mAutoPasteCtrl = new QCL_AutoPasteUtil();

    /**
     * Set by notifyTwoStepVerification. While it is true, onResume and onPause pass the lifecycle
     * to the auto-paste helper, so a code copied in another app can be handed to the login
     * handler.
     */
    private boolean isShowDlg = false;

    private boolean isMultipleNASMode;

    /**
     * Shared by all three port fields. It clears the hint while a field has focus, so that only
     * the typed port shows, and puts the SSL-dependent port hint back on blur. Each time a field
     * gains focus the cursor moves to the end of its text.
     */
    private View.OnFocusChangeListener mPortFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                String hintText = QCL_QNAPCommonResource.getHintPortText(v.getContext(), mUseSSLConnect);
                EditText edt = (EditText) v;
                edt.setHint(hasFocus ? "" : hintText);
                if (hasFocus) {
                    edt.setSelection(edt.length());
                }

            }
        }
    };

    /**
     * Read from the intent extras. When true, a successful login replaces the matching entry in
     * the logged-in session list and closes this screen. When false, the login becomes the only
     * session and the main page opens.
     */
    private boolean LoginFromAdapter;

    /**
     * Set by loginFinished once it has handled a blocking error code, and cleared by serverlogin.
     * While it is set, a later success callback does not post to loginHandler.
     */
    private boolean cancelLogin = false;
    private QtsSystemAPI qtsSystemAPI = null;

    private String mServerID = "";

    /**
     * Worker started by loginHandler after a successful login. It is interrupted when loginHandler
     * runs while no login is in progress.
     */
    private Thread updateDomainListThread = null;

    private boolean mIsTasServerByAuto = false;

    private View.OnClickListener deleteEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            deleteServerConfirm();
        }

    };

    /**
     * The soft keyboard is hidden before the layout changes. The advanced rows then appear without
     * the keyboard covering them.
     */
    private View.OnClickListener advancedSettingsEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoAdvancedSetting();
        }

    };

    private View.OnClickListener simpleSettingsEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoSimpleSetting();
        }

    };

    /**
     * Posted by getServerEditText once the fields pass the checks. It shows a progress dialog that
     * cannot be cancelled and calls onDone, which dismisses that dialog after the entry is saved.
     */
    private Handler handDone = new Handler() {
        public void handleMessage(Message msg) {
            DebugLog.log("[QNAP]---EditServer handDone()");
            mDoneDialog = new ProgressDialog(EditServer.this);
            if (mDoneDialog != null) {
                mDoneDialog.setCanceledOnTouchOutside(false);
                mDoneDialog.setCancelable(false);
                mDoneDialog.show();
            }
            onDone();
        }
    };

    /**
     * Sets the button text to white on every touch event. It returns false so that the normal
     * click listener still runs.
     */
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            Button view = (Button) v.findViewById(v.getId());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    view.setTextColor(Color.WHITE);
                    break;
                default:
                    view.setTextColor(Color.WHITE);
                    break;
            }
            return false;
        }
    };

    /**
     * Toggling SSL stores the new state and refills every port field. When selServer is null the
     * entry counts as new, so the SSL or non-SSL default ports are used instead of the ports the
     * server reported.
     */
    private CompoundButton.OnCheckedChangeListener portChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mUseSSLConnect = isChecked;
            fillPortInfo(mUseSSLConnect, selServer == null, mServer);
        }
    };

    /**
     * While auto port is on, every manual port widget and its title are disabled and the fields
     * are refilled through changeInternalExternalPortInfo. Turning auto port off only enables
     * those widgets again and moves the cursors to the end; the port text stays as it was.
     */
    private CompoundButton.OnCheckedChangeListener useAutoPortChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mInternalPortEditText.setEnabled(false);
                mExternalPortEditText.setEnabled(false);
                mHostUsePortBySpinner.setEnabled(false);
                mUserInputInternalPortInfo.setEnabled(false);
                mUserInputExternalPortInfo.setEnabled(false);
                mPortSimple.setEnabled(false);
                ((TextView) findViewById(R.id.internal_port_edit_title)).setEnabled(false);
                ((TextView) findViewById(R.id.external_port_edit_title)).setEnabled(false);
                ((TextView) findViewById(R.id.useinternalport_title)).setEnabled(false);
                ((TextView) findViewById(R.id.host_port_mode_description)).setEnabled(false);
                ((TextView) findViewById(R.id.port_simple_title)).setEnabled(false);
                ((TextView) findViewById(R.id.more_toggle)).setEnabled(false);

                changeInternalExternalPortInfo(isChecked, useSSLBox.isChecked(), selServer == null, mServer);
            } else {
                mInternalPortEditText.setEnabled(true);
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
                mExternalPortEditText.setEnabled(true);
                mHostUsePortBySpinner.setEnabled(true);
                mUserInputInternalPortInfo.setEnabled(true);
                mUserInputExternalPortInfo.setEnabled(true);
                mPortSimple.setEnabled(true);
                mPortSimple.setSelection(mPortSimple.getText().length());
                ((TextView) findViewById(R.id.internal_port_edit_title)).setEnabled(true);
                ((TextView) findViewById(R.id.external_port_edit_title)).setEnabled(true);
                ((TextView) findViewById(R.id.useinternalport_title)).setEnabled(true);
                ((TextView) findViewById(R.id.host_port_mode_description)).setEnabled(true);
                ((TextView) findViewById(R.id.port_simple_title)).setEnabled(true);
                ((TextView) findViewById(R.id.more_toggle)).setEnabled(true);
            }
        }
    };

    /**
     * Guest mode forces the username "guest", clears and disables the password field and checks
     * remember-password while disabling that box. The flag is also set on mServer so that it is
     * saved with the entry.
     */
    private CompoundButton.OnCheckedChangeListener guestLoginChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                userNameEditText.setText("guest");
                rememberPasswordBox.setEnabled(false);
                rememberPasswordBox.setChecked(true);
                userPasswordEditText.setText("");
                userPasswordEditText.setEnabled(false);
                userPasswordEditText.setHint("");
                mServer.setIsGuestLogin(true);

                ((TextView) findViewById(R.id.textView_UserPasswordElementTitle)).setEnabled(false);
            } else {
                // The username is restored from the original server. The password field becomes
                // the original stored password only when that server remembers its password and
                // its username is "admin", and is cleared when it does not remember it.
                rememberPasswordBox.setEnabled(true);
                userNameEditText.setText(mOriginalServer.getUsername());
                userPasswordEditText.setEnabled(true);
                userPasswordEditText.setHint(R.string.str_hint_userpassword);
                mServer.setIsGuestLogin(false);

                ((TextView) findViewById(R.id.textView_UserPasswordElementTitle)).setEnabled(true);

                if (mOriginalServer.getDoRememberPassword().equals("1")) {
                    if (mOriginalServer.getUsername().equals("admin"))
                        userPasswordEditText.setText(mOriginalServer.getPassword());
                } else
                    userPasswordEditText.setText("");
            }
        }
    };

    private Handler progressDialogHandler;

    /**
     * The message's what value is one of the ERROR_ constants and is passed to setErrorMark.
     * loginFinished uses it to mark the failing fields before it returns.
     */
    public Handler updateErrorIconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setErrorMark(msg.what);
        }
    };

    /**
     * Receives message 0, which loginFinished posts on success and which serverlogin removes
     * before each new attempt. It has three outcomes: a session with a sid leads on to the next
     * screen, a session without one shows an error and finishes, and a call made while logingFlag
     * is false cancels the pending work.
     */
    public Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (logingFlag) {
                // A non-empty sid is what counts as a successful login here. Anything else,
                // including a null session, takes the failure branch below.
                if (mSession != null && !mSession.getSid().equals("")) {
                    final String serverID = mSession.getServer().getUniqueID();
                    DebugLog.log("[QNAP]---loginHandler mSession sid" + mSession.getSid());
                    // The login result stored on the session under "VideoLoginInfo" is copied into
                    // this screen's API object. That object is then published through
                    // CommonResource so other screens can use it.
                    if (qtsSystemAPI != null) {
                        SYSSystemInfo systemInfo = (SYSSystemInfo) mSession.getExtraInfo("VideoLoginInfo");
                        qtsSystemAPI.updateLoginResultInfo(systemInfo);
                        CommonResource.setOtsSystemAPI(qtsSystemAPI);
                    }

                    // A server that has a cloud name but no QID gets its details filled from a
                    // matching cloud device. This happens only when the QID controller already
                    // holds devices, and the result is saved at once.
                    if (mServer.getQid().isEmpty() && !mServer.getMycloudnas().isEmpty()) {
                        QBW_QidController cloudDeviceCtl = QidControllerManager.getInstance(EditServer.this);
                        if (0 != cloudDeviceCtl.getCloudDeviceListCount()) {
                            mServer = cloudDeviceCtl.updateSimilarCloudDeviceToServer(mServer);
                            mServerController.updateServer(mServer.getUniqueID(), mServer);
                        }
                    }

                    // Runs off the UI thread. It reloads the server from the database by serverID,
                    // fills in missing vlink and device ids, and fetches the NAS's current domain
                    // and IP list. The list is then checked against the saved entry, so that a
                    // host that now points to another device is not silently stored.
                    updateDomainListThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            QCL_Server updateTargetServer = null;
                            QCL_DomainIPList domainIPList = null;
                            DebugLog.log("[QNAP]---updateDomainList()");
                            updateTargetServer = mServerController.getServer(serverID);

                            // The vlink lookup runs only when the server has a vlink host name but
                            // no vlink id yet. If the lookup returns null, the ids stay empty and
                            // the domain update still goes ahead.
                            if (!QCL_QNAPCommonResource.getVlinkHostName(updateTargetServer).isEmpty() && updateTargetServer.getVlinkId().isEmpty()) {
                                VlinkController1_1 vlinkCtrl = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(
                                        new QBW_VlinkInfoConfiguration.Builder()
                                                .setServer(updateTargetServer)
                                                .setLoginStatusListener(null)
                                                .setContext(EditServer.this).build(),
                                        mCommandResultController, true);
                                if (vlinkCtrl != null) {
                                    updateTargetServer.setDeviceId(vlinkCtrl.getSearchDeviceId());
                                    updateTargetServer.setVlinkId(vlinkCtrl.getCloudDeviceConnectionInfo().getVlinkId());
                                }
                            }
                            try {
                                domainIPList = new QCL_DomainIPList();
                                qtsSystemAPI.getDomainIPList(domainIPList, mSession, mCommandResultController);
                                DebugLog.log("[QNAP]---updateDomainList() MyCloudNas:" + domainIPList.getMyCloudNas());
                                DebugLog.log("[QNAP]---updateDomainList() ExternalIP:" + domainIPList.getExtIP());
                                if (domainIPList.getDdnsList() != null)
                                    for (String s : domainIPList.getDdnsList())
                                        DebugLog.log("[QNAP]---updateDomainList() DDNS:" + s);
                                String message = "";
                                // The same-NAS check is skipped once the session's server has
                                // already been confirmed. An empty message means no mismatch was
                                // found.
                                if (!mSession.getServer().isSameNasConfirmSuccess()) {
                                    message = QCL_QNAPCommonResource.checkIsSameNAS(EditServer.this, updateTargetServer, domainIPList.getDomainIPList());
                                }
                                if (message.isEmpty()) {
                                    DebugLog.log("[QNAP]---updateDomainList() to DB");
                                    // The domain info is written to the database on yet another
                                    // thread. The confirm dialog path hands the same data to
                                    // CommonResource, which writes it only after the user decides.
                                    new Thread(
                                            new CommonResource.updateServerDomainInfoToDB(EditServer.this, updateTargetServer, updateTargetServer, mSession, serverID, domainIPList)).start();
                                } else {
                                    DebugLog.log("[QNAP]---updateDomainList() enter wrong nas.");
                                    String title = getResources().getString(R.string.warning);
                                    CommonResource.showConfirmDialog(EditServer.this, title, message, updateTargetServer, updateTargetServer, mSession, serverID, domainIPList, mCommandResultController);
                                }
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }

                        }
                    });
                    updateDomainListThread.start();

                    // The elapsed time measures from mStartTime, set in onDone, to this success.
                    // It is logged and shown only as a debug toast.
                    mEndTime = System.currentTimeMillis();
                    DebugLog.log("[QNAP]---[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
                    DebugToast.show(EditServer.this, "Login time: " + (mEndTime - mStartTime) + "ms", Toast.LENGTH_LONG);

                    if (LoginFromAdapter) {
                        // Finds the logged-in session with the same unique id and swaps in the new
                        // session. The old entry's Qsirch version is kept on the new session. If
                        // no entry matches, the list is left unchanged and the screen still
                        // closes.
                        for (int i = 0; i < CommonResource.LOGGEDIN_QCL_SERVERS.size(); i++) {
                            if (mSession.getServer().getUniqueID().equals(CommonResource.LOGGEDIN_QCL_SERVERS.get(i).getServer().getUniqueID())) {
                                String tempVer = CommonResource.LOGGEDIN_QCL_SERVERS.get(i).getQsirchVer();
                                mSession.setQsirchVer(tempVer);
                                CommonResource.LOGGEDIN_QCL_SERVERS.remove(i);
                                CommonResource.LOGGEDIN_QCL_SERVERS.add(mSession);
                                break;
                            }
                        }
                        closeActivity();
                    } else {
                        // Outside the adapter flow only one session is kept. The list is cleared
                        // before the new session is added, and the logged-in preference is set.
                        CommonResource.LOGGEDIN_QCL_SERVERS.clear();
                        CommonResource.LOGGEDIN_QCL_SERVERS.add(mSession);
                        AppPreferences.getAppPreferences(EditServer.this).putBoolean(AppPreferences.IS_LOGGED_IN, true);

                        // set auto login server if auto login function has been set
                        if (AppPreferences.getAppPreferences(getContext()).getBoolean("is_auto_login", false)) {
                            // Removing the auto-login table first means that only the server just
                            // logged in to remains as the auto-login server.
                            mServerController.deleteAutoLoginTableFromDB();
                            mServerController.setAutoLoginServerByServerID(mSession.getServer().getUniqueID());
                        }

                        // CLEAR_TOP together with finishAffinity drops this screen and the
                        // activities below it in the same task. The main page is then the only
                        // screen left.
                        Intent it = new Intent();
                        it.setClass(EditServer.this, BasePageActivity.class);
                        it.putExtra("server", mServer);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                        finishAffinity();
                        // The success toast is shown only when debug toasts are off, because the
                        // login-time debug toast has already been shown.
                        if (!DebugToast.getEnable())
                            Toast.makeText(EditServer.this, getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // The failed session is removed from the session manager so that it cannot be
                    // reused. The handler's error code then picks the toast.
                    if (mSession != null) {
                        QBW_SessionManager.getSingletonObject().removeSession(mSession);
                    }

                    mEndTime = System.currentTimeMillis();
                    DebugLog.log("[QNAP]---[Analysis] Login failed time: " + (mEndTime - mStartTime) + "ms");
                    DebugToast.show(EditServer.this, "Login time failed: " + (mEndTime - mStartTime) + "ms", Toast.LENGTH_LONG);

                    // Error codes 1, 2, 3 and 11 each get their own toast: no network, connection
                    // failed, wrong credentials, firmware too old. Any other code falls back to
                    // the connection-failed toast.
                    switch (mNasLoginHandler.getErrorCode()) {
                        case 1:
                            DebugLog.log("[QNAP]---Can't access network");
                            Toast.makeText(EditServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            DebugLog.log("[QNAP]---Can't connect to server");
                            Toast.makeText(EditServer.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
                            break;
                        case 3:
                            DebugLog.log("[QNAP]---Wrong username or password");
                            Toast.makeText(EditServer.this, R.string.wrongUsernameorPassword, Toast.LENGTH_LONG).show();
                            break;
                        case 11:
                            DebugLog.log("[QNAP]---FW support version error");
                            Toast.makeText(EditServer.this, String.format(getString(R.string.str_only_support_nas_firmware_version_and_above), "4.3.0"), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            DebugLog.log("[QNAP]---Can't connect to server");
                            Toast.makeText(EditServer.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
                            break;
                    }
                    // -1 is the value of RESULT_OK. The caller therefore sees this failed login as
                    // a normal finish, after the toast has been shown.
                    setResult(-1);
                    finish();
                }
            } else {
                // Reached when the handler runs with no login in progress. The command controller
                // is cancelled and the domain-list worker is interrupted so that neither keeps
                // running for this screen.
                logingFlag = false;
                if (null != mErrorHandlingContext) {
                    mErrorHandlingContext.cancel();
                }
                if (updateDomainListThread != null)
                    updateDomainListThread.interrupt();
            }

            // The login dialog is dismissed and the flag is cleared in every branch. A new attempt
            // then starts from a clean state.
            if (null != loginDialog && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }

            logingFlag = false;
        }
    };

    /**
     * Sends the same message 2 that updateServerAndCloseActivity sends after its database write.
     */
    private Handler updateServerAndFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            progressDialogHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Posted by the delete worker after the certificate and the database record have been removed.
     * It shows the toast and finishes with -1, which is RESULT_OK.
     */
    private Handler updateServerListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Toast.makeText(EditServer.this, EditServer.this.getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
            setResult(-1);
            finish();
        }
    };

    /**
     * Builds the intent used to open this screen. initMainFrameControl reads back the server, the
     * add flag and the error mark. "LoginFromAdapter" is not set here, so getBoolean reads it as
     * false.
     */
    public static Intent createIntent(Context context, final QCL_Server server, boolean isAddServer, int errorMark) {
        Intent intent = new Intent();
        intent.setClass(context, EditServer.class);
        intent.putExtra("server", server);
        intent.putExtra("addServer", isAddServer);
        intent.putExtra("errorCode", errorMark);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_activity_edit_server);
        initToolbar();
        setToolbarTitle(getString(R.string.app_name));
        initMainFrameControl();
        UIUtils.adjustUI(findViewById(R.id.ServerListMain));
    }

    /**
     * Runs once from onCreate. The order matters: views are looked up before the selServer branch
     * fills them, that branch builds mServer before the port code reads it, and the text watchers
     * are attached last. The watchers therefore do not fire while the form is being filled.
     */
    protected boolean initMainFrameControl() {
        LoginFromAdapter = getIntent().getExtras().getBoolean("LoginFromAdapter");
        setStatusBarColor();
        isMultipleNASMode = getIntent().getBooleanExtra("from_multiple_search_nas_screen", false);
        // The waiting dialog handler is created only once. Later code drives it with messages 1
        // and 2.
        if (progressDialogHandler == null) {
            progressDialogHandler = QBU_DialogManager.getWaitingDialogHandler(this, "", false, null);
        }

        // Writes second_launch = 1 to the app's preference file each time the screen opens.
        getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE).edit().putInt("second_launch", 1).commit();
        // get server information form
        mServerController = ServerControlManager.getInstance(this);
        serverNameEditText = (EditText) findViewById(R.id.server_name_edit);
        mServerNameEditTitle = (TextView) findViewById(R.id.server_name_title);

        serverHostEditText = (EditText) findViewById(R.id.server_host_edit);
        mServerHostEditTitle = (TextView) findViewById(R.id.server_host_title);

        mNicknameLinearLayout = (LinearLayout) findViewById(R.id.layout_server_name_edit);

        mUserNameEditTitle = (TextView) findViewById(R.id.textView_UserNameElementTitle);

        mUserPasswordEditTitle = (TextView) findViewById(R.id.textView_UserPasswordElementTitle);

        userNameEditText = (EditText) findViewById(R.id.user_name_edit);
        userPasswordEditText = (EditText) findViewById(R.id.user_password_edit);

        rememberPasswordBox = (CheckBox) findViewById(R.id.remember_password_checkbox);
        View rememberPasswordView = findViewById(R.id.remember_password);

        mTxtInternalPortEditTitle = (TextView) findViewById(R.id.internal_port_edit_title);
        mTxtExternalPortEditTitle = (TextView) findViewById(R.id.external_port_edit_title);

        // Each row view, when present, forwards a tap to toggleCheckBoxItemEvent. That handler
        // flips the checkbox the row holds, so the whole row acts as the box.
        if (rememberPasswordView != null) {
            rememberPasswordView.setOnClickListener(toggleCheckBoxItemEvent);
        }

        webdavPort = (EditText) findViewById(R.id.webdav_port_edit);
        linearLayoutWebDav = (LinearLayout) findViewById(R.id.linearLayout_WebDavPort);

        useSSLBox = (CheckBox) findViewById(R.id.safe_connection_checkbox);
        useSSLBox.setOnCheckedChangeListener(portChange);

        View safeConnectionView = findViewById(R.id.safe_connection);
        if (safeConnectionView != null) {
            safeConnectionView.setOnClickListener(toggleCheckBoxItemEvent);
        }

        domainLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_domain);

        serverLocalEditText = (TextView) findViewById(R.id.localEdit);
        serverMycloudEditText = (TextView) findViewById(R.id.mycloudEdit);
        serverDDNSEditText = (TextView) findViewById(R.id.ddnsEdit);
        serverExternalEditText = (TextView) findViewById(R.id.externalEdit);

        serverLocalEditText.setSelected(true);
        serverMycloudEditText.setSelected(true);
        serverDDNSEditText.setSelected(true);
        serverExternalEditText.setSelected(true);

        mAutoportLinearLayout = (LinearLayout) findViewById(R.id.layout_AutoPort);
        mUseAutoPortBox = (CheckBox) findViewById(R.id.autoport_checkbox);
        mUseAutoPortBox.setOnCheckedChangeListener(useAutoPortChange);

        View autoPortView = findViewById(R.id.AutoPort);
        if (autoPortView != null) {
            autoPortView.setOnClickListener(toggleCheckBoxItemEvent);
        }

        mMyqnapcloudText = (TextView) findViewById(R.id.server_myqnapcloud_info);
        mInternalPortEditText = (EditText) findViewById(R.id.internal_port_edit);
        mExternalPortEditText = (EditText) findViewById(R.id.external_port_edit);

        mGotoAdvancedFrame = (FrameLayout) findViewById(R.id.gotoAdvancedSettings);

        mEditNasWidget = (ScrollView) findViewById(R.id.editserver_widget);

        mUserInputInternalPortInfo = (TextView) findViewById(R.id.internal_port_edit_description);
        mUserInputExternalPortInfo = (TextView) findViewById(R.id.external_port_edit_description);

        mHostUsePortBySpinner = (Spinner) findViewById(R.id.host_port_mode_order);
        mUseAutoPortText = (TextView) findViewById(R.id.textView_AutoPort);

        mHostTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_host_title_allarea);
        mUsernameTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_username_title_allarea);
        mUserpdTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_userpassword_title_allarea);
        mTextViewSSL = (TextView) findViewById(R.id.textView_SSL);
        mTextViewGuestLogin = (TextView) findViewById(R.id.textView_Guest);

        mAutoPortSimpleArea = (LinearLayout) findViewById(R.id.port_simple_display);
        mAutoPortAdvanceArea = (LinearLayout) findViewById(R.id.advance_area);

        checkBoxLoginImmediately = (CheckBox) findViewById(R.id.checkBox_LoginImmediately);

        // In multiple-NAS mode this screen never logs in: the box is unchecked and hidden.
        // closeActivity then opens the multiple-server login screen instead.
        if (isMultipleNASMode) {
            checkBoxLoginImmediately.setChecked(false);
            findViewById(R.id.LoginImmediately).setVisibility(View.GONE);
        } else {
            findViewById(R.id.LoginImmediately).setVisibility(View.VISIBLE);
            if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_EDITSERVER)) {
                checkBoxLoginImmediately.setChecked(false);
            } else {
                checkBoxLoginImmediately.setChecked(true);
            }
        }

        View loginImmediateView = findViewById(R.id.LoginImmediately);
        if (loginImmediateView != null) {
            loginImmediateView.setOnClickListener(toggleCheckBoxItemEvent);
        }

        mHostSelectPortAllAreaLinearLayout = (LinearLayout) findViewById(R.id.host_select_port_all);
        mHostSelectPortAllAreaLinearLayout.setVisibility(View.GONE);

        mCheckBoxGuestLogin = (CheckBox) findViewById(R.id.checkBox_GuestLogin);
        mCheckBoxGuestLogin.setOnCheckedChangeListener(guestLoginChange);

        mPortSimple = (EditText) findViewById(R.id.port_simple);
        String defaultPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
        mPortSimple.setText(defaultPort);
        String portHintText = QCL_QNAPCommonResource.getHintPortText(this, mUseSSLConnect);
        mPortSimple.setHint(portHintText);
        mInternalPortEditText.setHint(portHintText);
        mExternalPortEditText.setHint(portHintText);

        mShowPasswordDetail = (TextView) findViewById(R.id.showpassword_toggle);
        mShowPasswordDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mShowPasswordDetail.getText().equals((getString(R.string.show)))) {
                    userPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPasswordDetail.setText(R.string.hide);
                } else {
                    userPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPasswordDetail.setText(R.string.show);
                }
                userPasswordEditText.setSelection(userPasswordEditText.getText().length());
            }

        });


        mMoreDetail = (TextView) findViewById(R.id.more_toggle);
        mMoreDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInternalPortEditText.setText(String.valueOf(mPortSimple.getText()));
                mExternalPortEditText.setText(String.valueOf(mPortSimple.getText()));
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
                mExternalPortEditText.setSelection(mExternalPortEditText.getText().length());
                mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
                mAutoPortSimpleArea.setVisibility(View.GONE);
                mInternalPortEditText.requestFocus();
            }
        });

        currentContext = this;

        Button deleteButton = (Button) findViewById(R.id.button_DeleteServer);
        deleteButton.setOnTouchListener(buttonOnTouch);
        deleteButton.setOnClickListener(deleteEvent);
        deleteButton.setLongClickable(false);

        mBtnGotoAdvanceSetting = (Button) findViewById(R.id.button_goto_advanced);
        mBtnGotoAdvanceSetting.setOnClickListener(advancedSettingsEvent);
        mBtnGotoAdvanceSetting.setLongClickable(false);

        mBtnGotoSimpleSetting = (Button) findViewById(R.id.button_goto_simple);
        mBtnGotoSimpleSetting.setOnClickListener(simpleSettingsEvent);
        mBtnGotoSimpleSetting.setLongClickable(false);

        // The WebDAV port starts at the default value. Its row is hidden when
        // SystemConfig.WEBDAV_TURNON is 0.
        webdavPort.setText(WEBDAV_SSLOFF);
        if (SystemConfig.WEBDAV_TURNON == 0) {
            linearLayoutWebDav.setVisibility(View.GONE);
        }

        rememberPasswordBox.setChecked(true);

        Intent intent = getIntent();
        boolean isAddServer = true;
        int errorMark = ERROR_NONE;
        if (intent != null) {
            isAddServer = intent.getBooleanExtra("addServer", true);
            errorMark = intent.getIntExtra("errorCode", ERROR_NONE);
        }

        // Editing or adding a known server. The fields are filled from a copy of selServer. An add
        // from this branch counts as coming from auto search, which changes how the password and
        // ports behave later.
        if (selServer != null) {
            if (isAddServer) {
                mAddServerFromAutoSearch = true;
            }
            mIsTasServerByAuto = selServer.isTVRemoteByAuto();
            String serverID = selServer.getUniqueID();
            DebugLog.log("[QNAP]---selServer serverID: " + serverID);
            String password = selServer.getPassword();
            QCL_Server server = new QCL_Server(selServer);

            int userPasswordSize = server.getUsername().length();

            serverNameEditText.setText(server.getName());
            serverHostEditText.setText(server.getHost());
            serverHostOrig = server.getHost();
            userNameEditText.setText(server.getUsername());

            // The derived cloud name is shown under the host only when it is set and differs from
            // the host text itself.
            if ((!server.getMycloudnas().isEmpty()) && (!server.getMycloudnas().equals(server.getHost()))) {
                mMyQNAPcloudTemp = server.getMycloudnas();
                mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                mMyqnapcloudText.setVisibility(View.VISIBLE);
            } else {
                mMyqnapcloudText.setVisibility(View.GONE);
                mMyQNAPcloudTemp = "";
            }

            // An empty remember flag is treated as "1". Servers saved without the flag therefore
            // start with remember-password on.
            if (server.getDoRememberPassword().isEmpty()) {
                server.setRememberPassword("1");
            }

            boolean isRememberPasswordCheckBoxOn = server.getDoRememberPassword().equals(requestON);
            rememberPasswordBox.setChecked(isRememberPasswordCheckBoxOn);

            mTextViewSSL.setVisibility(View.VISIBLE);
            mTextViewGuestLogin.setVisibility(View.GONE);
            useSSLBox.setVisibility(View.VISIBLE);
            mCheckBoxGuestLogin.setVisibility(View.GONE);

            // The password comes from selServer's own password when that is non-empty. Otherwise
            // the stored password is used if the server remembers it, and otherwise the copy's
            // password is cleared.
            if (!password.equals("")) {
                userPasswordEditText.setText(password);
            } else if (server.getDoRememberPassword().equals(requestON)) {
                userPasswordEditText.setText(server.getPassword());
            } else {
                server.setPassword("");
            }

            boolean ssl = server.getSSL().equals(requestON);
            useSSLBox.setChecked(ssl);


            DebugLog.log("[QNAP]---QCL_Server for edit: " + serverID);
            // Two separate copies are taken: mServer receives every edit, while mOriginalServer
            // stays as loaded. onDone compares the two to decide whether the token is kept and the
            // connection info is reset.
            mServer = new QCL_Server(server);

            mOriginalServer = new QCL_Server(server);

            // Outside the auto-search add, the show-password toggle starts disabled. While it is
            // disabled, the password watcher swaps the stored password for the first character
            // typed.
            if (mAddServerFromAutoSearch) {
                mShowPasswordDetail.setEnabled(true);
            } else {
                mShowPasswordDetail.setEnabled(false);
            }
        } else {
            // Manually added server
            mManualAdd = true;
            // The manual-add path has no server to load. Remember-password and, outside
            // multiple-NAS mode, login-immediately start checked, and the toolbar and domain rows
            // are hidden.
            rememberPasswordBox.setChecked(true);
            ((FrameLayout) findViewById(R.id.ToolBar)).setVisibility(View.GONE);
            domainLinearLayout.setVisibility(View.GONE);

            if (!isMultipleNASMode) {
                checkBoxLoginImmediately.setChecked(true);
            }

            mShowPasswordDetail.setEnabled(true);
        }

        processEditText(userNameEditText);

        // Adding shows only the basic fields, with a button to reach the advanced ones. Editing
        // shows the nickname, the auto-port rows, the toolbar and the stored addresses.
        if (isAddServer) {
            domainLinearLayout.setVisibility(View.GONE);
            mAutoportLinearLayout.setVisibility(View.GONE);
            mNicknameLinearLayout.setVisibility(View.GONE);
            mGotoAdvancedFrame.setVisibility(View.VISIBLE);
            ((FrameLayout) findViewById(R.id.ToolBar)).setVisibility(View.GONE);
        } else {
            mAutoportLinearLayout.setVisibility(View.VISIBLE);
            mNicknameLinearLayout.setVisibility(View.VISIBLE);
            mGotoAdvancedFrame.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.ToolBar)).setVisibility(View.VISIBLE);

            // The address section stays hidden when the server has no local IP, cloud name, DDNS
            // entry or external IP.
            if (mServer.getLocalIP().size() == 0 && mServer.getMycloudnas().isEmpty() && mServer.getDdnsList().isEmpty() && mServer.getExternalIP().isEmpty()) {
                domainLinearLayout.setVisibility(View.GONE);
            } else {
                domainLinearLayout.setVisibility(View.VISIBLE);

                // Joins the local IP values with ", " in map iteration order. Empty values are
                // skipped, but their separators are still added. For example, the values "a", "",
                // "b" give "a, , b".
                Iterator entries = mServer.getLocalIP().entrySet().iterator();
                String localips = "";

                while (entries.hasNext()) {
                    Map.Entry thisEntry = (Map.Entry) entries.next();
                    if (!((String) thisEntry.getValue()).isEmpty())
                        localips += (String) thisEntry.getValue();
                    if (entries.hasNext()) {
                        localips += ", ";
                    }
                }

                Iterator<String> it = mServer.getDdnsList().iterator();
                String ddns = "";
                while (it.hasNext()) {
                    // Each DDNS entry is prefixed with ", " and the first prefix is removed after
                    // the loop. For example, ["x", "y"] gives ", x, y" and then "x, y".
                    ddns = ddns + ", " + it.next();
                }

                if (!ddns.isEmpty())
                    ddns = ddns.replaceFirst(", ", "");

                DebugLog.log("[QNAP]---localips: " + localips);
                serverLocalEditText.setText(localips);
                serverMycloudEditText.setText(mServer.getMycloudnas());
                serverDDNSEditText.setText(ddns);
                serverExternalEditText.setText(mServer.getExternalIP());
            }
        }

        mAddServer = isAddServer;

        mUseAutoPortBox.setChecked(mServer.isUseAutoPort());

        DebugLog.log("[QNAP]---EditServer mAddServer:" + mAddServer);

        // A user-input port of "-1" on either side means none was ever stored. Both sides are then
        // set to the server port, which is first defaulted from the SSL flag if it is empty, and
        // auto port is switched on.
        if (mServer.getUserInputInternalPort().equals("-1") || mServer.getUserInputExternalPort().equals("-1")) {
            if (mServer.getPort().equals(""))
                if (mServer.getSSL().equals("1")) {
                    mServer.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                } else {
                    mServer.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                }
            mServer.setUserInputInternalPort(mServer.getPort());
            mServer.setUserInputExternalPort(mServer.getPort());

            // check original server useSSLBox checked status for correct port be assigned
            mServer.setUseAutoPort(true);
            mUseAutoPortBox.setChecked(true);
            if (useSSLBox.isChecked()) {
                mServer.setSystemSSLPort(mServer.getPort());
            } else {
                mServer.setSystemPort(mServer.getPort());
            }
        }

        // Fills the port fields from the current checkbox states. The call is made after any "-1"
        // repair above, so it sees the repaired ports.
        changeInternalExternalPortInfo(mUseAutoPortBox.isChecked(), useSSLBox.isChecked(), selServer == null, mServer);

        initUserPortPriority();

        setClickArea();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Reacts to every host edit, with whitespace removed. A host that can take the cloud
        // suffix gets it appended and shown below the field. Otherwise the cloud name is kept only
        // if the host already contains the cloud domain fragment tested here.
        serverHostEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String host = s.toString().replaceAll("\\s", "");

                if (host.isEmpty() || !QCL_QNAPCommonResource.canAppendMyqnapcloud(host)) {
                    if (host.contains(".myqnapcloud.")) {
                        mServer.setMycloudnas(host);
                        mycloudnas = host;
                    } else {
                        mServer.setMycloudnas("");
                        mycloudnas = "";
                    }
                    mMyQNAPcloudTemp = "";

                    mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                    mMyqnapcloudText.setVisibility(View.GONE);
                    mAddServerFromAutoSearch = false;

                    // A host that changes away from a cloud name is treated as a new server. The
                    // port goes back to the SSL default, every detected port is set to -1, and
                    // selServer is cleared so later SSL toggles also use defaults.
                    mServer.setPort(useSSLBox.isChecked() ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                    mServer.setInternalHttpPort(-1);
                    mServer.setInternalHttpsPort(-1);
                    mServer.setExternalHttpPort(-1);
                    mServer.setExternalHttpsPort(-1);
                    selServer = null;

                } else {
                    mMyQNAPcloudTemp = host + QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH;
                    mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                    mServer.setMycloudnas(mMyQNAPcloudTemp);

                    mMyqnapcloudText.setVisibility(View.VISIBLE);
                    mycloudnas = mMyQNAPcloudTemp;
                }

                mFirstChange = false;
                // When adding with the nickname row hidden, a host edit clears the name.
                // getServerEditText then falls back to the new host as the name.
                if (mAddServer && mNicknameLinearLayout.getVisibility() == View.GONE) {
                    mServer.setName("");
                    serverNameEditText.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        mUseAutoPortBox.setChecked(mServer.isUseAutoPort());
        mTempPasswrd = String.valueOf(userPasswordEditText.getText());

        userPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!arg1) {
                    userPasswordEditText.setHint(R.string.str_hint_userpassword);
                    mPasswordGetFocus = false;
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(arg0, 0);
                    userPasswordEditText.setHint("");
                    mPasswordGetFocus = true;
                }
            }

        });

        // Replaces a stored, masked password on the first edit. onTextChanged captures the single
        // character typed, or an empty string on a one-character delete. afterTextChanged then
        // enables the show toggle and sets the field to that capture. For example, typing "x"
        // after a stored six-letter password leaves only "x".
        userPasswordEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = s.toString();

                if (!mShowPasswordDetail.isEnabled() && mPasswordGetFocus) {
                    if (before == 0 && count == 1) {

                        mPasswordTemp = password.substring(start, start + 1);

                    } else if (before == 1 && count == 0) {

                        mPasswordTemp = "";

                    } else if (before > 0 && count > 0) {

                        mPasswordTemp = password.substring(start, start + 1);
                    }
                }
            }

            public void afterTextChanged(Editable s) {
                String password = s.toString();

                // Runs only while the field has focus, the toggle is still disabled and text
                // remains. Enabling the toggle and clearing the focus flag first stops the
                // replacement below from triggering this branch again.
                if (mPasswordGetFocus && password != null && password.length() > 0 && !mShowPasswordDetail.isEnabled()) {
                    mShowPasswordDetail.setEnabled(true);
                    mPasswordGetFocus = false;

                    final Handler mHandler = new Handler();
                    // The replacement is posted for a later turn of the main loop instead of
                    // changing the text inside the watcher that is reporting the change. The
                    // cursor is then moved to the end.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            userPasswordEditText.setText(mPasswordTemp);
                            userPasswordEditText.setSelection(userPasswordEditText.getText().length());
                        }
                    }, 1);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

        });

        // The simple port field is the single source while it is shown. Every edit is copied into
        // both advanced fields and into both user-input ports on mServer.
        mPortSimple.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String port = s.toString();
                if (mServer != null) {
                    mServer.setUserInputInternalPort(port);
                    mServer.setUserInputExternalPort(port);
                }
                mInternalPortEditText.setText(port);
                mExternalPortEditText.setText(port);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Runs after all port filling. The simple or the advanced port area is shown depending on
        // whether the two advanced fields now hold the same text.
        updatePortArea();
        setDefaultFocus();

        setErrorMark(errorMark);

        // For a server flagged as TV remote by auto on a TAS device, every editable section is
        // hidden, leaving little beyond the login controls.
        if (mServer.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()) {
            findViewById(R.id.gotoAdvancedSettings).setVisibility(View.GONE);
            findViewById(R.id.ToolBar).setVisibility(View.GONE);
            findViewById(R.id.linearlayout_domain).setVisibility(View.GONE);
            findViewById(R.id.server_host_title_allarea).setVisibility(View.GONE);
            findViewById(R.id.server_username_title_allarea).setVisibility(View.GONE);
            findViewById(R.id.server_userpassword_title_allarea).setVisibility(View.GONE);
            findViewById(R.id.remember_password).setVisibility(View.GONE);
            findViewById(R.id.linearLayout_WebDavPort).setVisibility(View.GONE);
            findViewById(R.id.layout_AutoPort).setVisibility(View.GONE);
        }
        mInitCompleted = true;

        // The default helper created at field setup is replaced by one built for this activity.
        // onResume and onPause use it while a two-step dialog is showing.
        mAutoPasteCtrl = QCL_AutoPasteUtil.build(this);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.server_setting_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Done hides the keyboard and starts validation; its result arrives through handDone, not
     * through the return value. Home cancels without saving anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.server_edit_done:
                hideSoftInput();
                getServerEditText();
                return true;
            case android.R.id.home:
                hideSoftInput();
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Focus goes to the first empty field that is showing, nickname before host. When both are
     * filled, focus goes to the username with the cursor at its end.
     */
    private void setDefaultFocus() {
        if (mNicknameLinearLayout != null && mNicknameLinearLayout.getVisibility() == View.VISIBLE && serverNameEditText != null && String.valueOf(serverNameEditText.getText()).length() == 0) {
            serverNameEditText.requestFocus();
        } else if (serverHostEditText != null && serverHostEditText.getVisibility() == View.VISIBLE && String.valueOf(serverHostEditText.getText()).length() == 0) {
            serverHostEditText.requestFocus();
        } else {
            userNameEditText.requestFocus();
            userNameEditText.setSelection(userNameEditText.getText().length());
        }
    }

    /**
     * Equal internal and external ports are shown as one simple field. Otherwise both advanced
     * fields stay visible so that the difference is not hidden.
     */
    private void updatePortArea() {
        if (String.valueOf(mExternalPortEditText.getText()).equals(String.valueOf(mInternalPortEditText.getText()))) {
            mPortSimple.setText(mInternalPortEditText.getText());
            mAutoPortSimpleArea.setVisibility(View.VISIBLE);
            mAutoPortAdvanceArea.setVisibility(View.GONE);
        } else {
            mAutoPortSimpleArea.setVisibility(View.GONE);
            mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
        }
    }

    private void setErrorMark(int errorMark) {
        if (errorMark == ERROR_UNKNOWN) {
            mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);

            serverHostEditText.requestFocus();
            serverHostEditText.setSelection(serverHostEditText.getText().length());
            // The box is synced with mServer's remember flag, which loginFinished has just copied
            // from the failed session.
            if (mServer != null)
                rememberPasswordBox.setChecked(mServer.getDoRememberPassword().equals(requestON));
        } else if (errorMark == ERROR_USERNAME_PASSWORD) {
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);

            userNameEditText.requestFocus();
            userNameEditText.setSelection(userNameEditText.getText().length());
            if (mServer != null)
                rememberPasswordBox.setChecked(mServer.getDoRememberPassword().equals(requestON));
        } else {
            mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUseAutoPortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Makes each title and title row a larger tap target that focuses its own field with the
     * cursor at the end. It also sets the hint handling for the host, name, username and port
     * fields.
     */
    private void setClickArea() {
        mServerNameEditTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                serverNameEditText.setSelection(serverNameEditText.getText().length());
                serverNameEditText.requestFocus();
            }

        });

        mHostTitleAllAreaLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                serverHostEditText.setSelection(serverHostEditText.getText().length());
                serverHostEditText.requestFocus();
            }

        });

        mServerHostEditTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                serverHostEditText.setSelection(serverHostEditText.getText().length());
                serverHostEditText.requestFocus();
            }

        });

        mUserNameEditTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userNameEditText.setSelection(userNameEditText.getText().length());
                userNameEditText.requestFocus();
            }

        });

        mUsernameTitleAllAreaLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userNameEditText.setSelection(userNameEditText.getText().length());
                userNameEditText.requestFocus();
            }

        });

        mUserPasswordEditTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userPasswordEditText.setSelection(userPasswordEditText.getText().length());
                userPasswordEditText.requestFocus();
            }

        });

        mUserpdTitleAllAreaLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userPasswordEditText.setSelection(userPasswordEditText.getText().length());
                userPasswordEditText.requestFocus();
            }

        });

        mPortSimple.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPortSimple.setSelection(mPortSimple.getText().length());
                mPortSimple.requestFocus();
            }
        });

        mTxtInternalPortEditTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
                mInternalPortEditText.requestFocus();
            }
        });

        mTxtExternalPortEditTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mExternalPortEditText.setSelection(mExternalPortEditText.getText().length());
                mExternalPortEditText.requestFocus();
            }
        });

        // The host hint is shown only when the field has lost focus and is empty. It is cleared
        // while the user types.
        serverHostEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!arg1) {
                    if (serverHostEditText.getText().toString().isEmpty()) {
                        serverHostEditText.setHint(QCL_QNAPCommonResource.getHintServerHostText(EditServer.this));
                    } else {
                        serverHostEditText.setHint("");
                    }
                } else {
                    serverHostEditText.setHint("");
                }
            }
        });

        serverNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!arg1) {
                    serverNameEditText.setHint(R.string.str_hint_servername);
                } else {
                    serverNameEditText.setHint("");
                }
            }
        });

        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!arg1) {
                    userNameEditText.setHint(R.string.str_hint_user_name);
                } else {
                    userNameEditText.setHint("");
                }
            }
        });

        mExternalPortEditText.setOnFocusChangeListener(mPortFocusChangeListener);
        mInternalPortEditText.setOnFocusChangeListener(mPortFocusChangeListener);
        mPortSimple.setOnFocusChangeListener(mPortFocusChangeListener);


    }

    /**
     * Only QID sign-in results are handled. Code 10, logged as a target match, reloads the server
     * from the database and retries the login. Code 11 and the standard results only log.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("[QNAP]---EditServer onActivityResult() requestCode:" + requestCode);
        DebugLog.log("[QNAP]---EditServer onActivityResult() resultCode:" + resultCode);

        if (requestCode == REQUEST_CODE_QID_LOGIN) {
            if (resultCode == RESULT_OK) {
                DebugLog.log("[QNAP]---EditServer onActivityResult() Activity.RESULT_OK");
            } else if (resultCode == 10) {
                DebugLog.log("[QNAP]---EditServer onActivityResult() Target match");
                mServer = mServerController.getServer(mServer.getUniqueID());
                serverlogin();
            } else if (resultCode == 11) {
                DebugLog.log("[QNAP]---EditServer onActivityResult() Target not match");
                return;
            } else if (resultCode == RESULT_CANCELED) {
                DebugLog.log("[QNAP]---EditServer onActivityResult() Activity.RESULT_CANCELED");
            }
        }
    }

    /**
     * While a two-step verification dialog is showing, clipboard text that changed while the app
     * was in the background is passed to the login handler as the security code.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isShowDlg) {
            mAutoPasteCtrl.activityOnResume();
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
     * Only requests focus. When it is called for several fields in a row, the last one called
     * keeps the focus.
     */
    protected void processEditText(EditText edt) {
        edt.requestFocus();
    }

    /**
     * Pending messages are removed from every handler before the activity is destroyed. They
     * therefore cannot run against a finished screen.
     */
    @Override
    protected void onDestroy() {
        if (progressDialogHandler != null) {
            progressDialogHandler.removeCallbacksAndMessages(null);
        }

        if (loginHandler != null) {
            loginHandler.removeCallbacksAndMessages(null);
        }

        if (updateServerAndFinishHandler != null) {
            updateServerAndFinishHandler.removeCallbacksAndMessages(null);
        }

        if (updateServerListHandler != null) {
            updateServerListHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    /**
     * Shows the collected messages in a dialog that cannot be cancelled and has a single confirm
     * button that only closes it.
     */
    private void alarm(String string, View v) {
        new AlertDialog.Builder(EditServer.this).setCancelable(false)
                .setTitle(R.string.app_name).setMessage(string)
                .setPositiveButton(this.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Validates the form and copies it into the member strings that onDone reads. Each missing
     * required field adds a line to tmp and clears checkFlag. Valid input posts handDone and
     * returns mServer; invalid input shows every message at once and returns null.
     */
    private QCL_Server getServerEditText() {
        String tmp = "";
        DebugLog.log("[QNAP]---EditServer getServerEditText()");
        checkFlag = true;

        if (serverHostEditText != null && String.valueOf(serverHostEditText.getText()).length() > 0) {
            serverHost = String.valueOf(serverHostEditText.getText()).replaceAll("\\s", "");
            DebugLog.log("[QNAP]---serverHost: " + serverHost);
        } else {
            tmp = this.getString(R.string.noServerHost) + "\n";
            DebugLog.log("[QNAP]---No serverHost");
            checkFlag = false;
        }

        if (serverNameEditText != null && String.valueOf(serverNameEditText.getText()).length() > 0) {
            serverName = String.valueOf(serverNameEditText.getText());
            DebugLog.log("[QNAP]---serverName: " + serverName);
        } else {
            // An empty nickname falls back to the whitespace-stripped host. For example, host
            // "nas.local" with no name saves the name "nas.local".
            serverName = serverHost;
            DebugLog.log("[QNAP]---No server name,set with serverHost name");
        }

        if (userNameEditText != null && String.valueOf(userNameEditText.getText()).length() > 0) {
            userName = String.valueOf(userNameEditText.getText());
            DebugLog.log("[QNAP]---userName: " + userName);
        } else {
            tmp += this.getString(R.string.noUsername) + "\n";
            DebugLog.log("[QNAP]---No userName");
            checkFlag = false;
        }

        if (rememberPasswordBox != null) {
            if (rememberPasswordBox.isChecked()) {
                rememberPassword = requestON;
            } else {
                rememberPassword = requestOFF;
            }
        }

        // An empty password is allowed and stored as "". The missing-password message appears only
        // when the field itself is absent.
        if (userPasswordEditText != null) {
            if (String.valueOf(userPasswordEditText.getText()).length() > 0) {
                userPassword = String.valueOf(userPasswordEditText.getText());
                DebugLog.log("[QNAP]---userPassword entered");
            } else {
                userPassword = "";
            }
        } else {
            tmp += this.getString(R.string.noPassword) + "\n";
            DebugLog.log("[QNAP]---No userPassword");
            checkFlag = false;
        }

        if (useSSLBox != null) {
            if (useSSLBox.isChecked()) {
                useSSL = requestON;
            } else {
                useSSL = requestOFF;
            }
        }

        if (mUseAutoPortBox != null) {
            mUseAutoPort = mUseAutoPortBox.isChecked();
        } else {
            mUseAutoPort = false;
        }


        // Server port setting
        if (mUseAutoPortBox != null) {
            // Auto port takes the simple field, or the SSL or non-SSL default when it is empty.
            // Manual port with the advanced area shown takes the internal field for modes 0 and 2
            // and the external field for modes 1 and 3. For example, mode 3 with internal "5000"
            // and external "6000" gives "6000". Otherwise the simple field is used.
            if (mUseAutoPort) {
                if (useSSL == requestON) {
                    port = String.valueOf(mPortSimple.getText()).isEmpty() ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : String.valueOf(mPortSimple.getText());
                } else {
                    port = String.valueOf(mPortSimple.getText()).isEmpty() ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF : String.valueOf(mPortSimple.getText());
                }
            } else {

                if (mAutoPortAdvanceArea.getVisibility() == View.VISIBLE) {
                    if (mInternalPortEditText != null && String.valueOf(mInternalPortEditText.getText()).length() > 0) {
                        if (mUserUseInputPortMode == 0 || mUserUseInputPortMode == 2) {
                            port = String.valueOf(mInternalPortEditText.getText());
                        }
                    } else {
                        tmp += this.getString(R.string.nolanport) + "\n";
                        checkFlag = false;
                    }

                    if (mExternalPortEditText != null && String.valueOf(mExternalPortEditText.getText()).length() > 0) {
                        if (mUserUseInputPortMode == 1 || mUserUseInputPortMode == 3) {
                            port = String.valueOf(mExternalPortEditText.getText());
                        }
                    } else {
                        tmp += this.getString(R.string.nointernetport) + "\n";
                        checkFlag = false;
                    }
                } else {
                    if (mPortSimple != null && String.valueOf(mPortSimple.getText()).length() > 0) {
                        port = String.valueOf(mPortSimple.getText());
                    } else {
                        tmp += this.getString(R.string.nolanport) + "\n";
                        checkFlag = false;
                    }
                }
            }
        }

        if (mInternalPortEditText != null) {
            mUserInputInternalPort = String.valueOf(mInternalPortEditText.getText());
        }

        if (mExternalPortEditText != null) {
            mUserInputExternalPort = String.valueOf(mExternalPortEditText.getText());
        }

        //Server webdavPort
        if (webdavPort != null && String.valueOf(webdavPort.getText()).length() > 0) {
            webDavport = String.valueOf(webdavPort.getText());
        } else {
            if (SystemConfig.WEBDAV_TURNON == 1) {
                tmp += "No WebDav port" + "\n";
                DebugLog.log("[QNAP]---No WebDav Port");
                checkFlag = false;
            } else {
                webDavport = WEBDAV_SSLOFF;
            }
        }

        // Compares the raw host text, before any whitespace is removed, with the host as loaded.
        // The result decides whether stored addresses are carried over and whether loginRefresh is
        // set.
        if (String.valueOf(serverHostEditText.getText()).equals(serverHostOrig)) {
            oldServerHost = true;
        } else {
            oldServerHost = false;
        }

        // The local IPs and DDNS list are cleared whenever their display fields are non-empty, and
        // refilled from mOriginalServer only when the host is unchanged. A new host therefore
        // saves them empty.
        if (serverLocalEditText != null && String.valueOf(serverLocalEditText.getText()).length() > 0) {
            local_ips.clear();
            if (oldServerHost) {
                HashMap<String, String> localips = mOriginalServer.getLocalIP();
                if (localips != null)
                    local_ips.putAll(localips);
            }
        }

        // The cloud name and the external IP are taken from the display fields only when the host
        // is unchanged. Otherwise they keep their earlier values, such as the cloud name set by
        // the host watcher.
        if (serverMycloudEditText != null && String.valueOf(serverMycloudEditText.getText()).length() > 0) {
            if (oldServerHost) {
                mycloudnas = String.valueOf(serverMycloudEditText.getText());
            }
        }

        if (serverDDNSEditText != null && String.valueOf(serverDDNSEditText.getText()).length() > 0) {
            ddnsList.clear();
            if (oldServerHost) {
                if (mOriginalServer.getDdnsList() != null) {
                    ddnsList.addAll(mOriginalServer.getDdnsList());
                }
            }
        }

        if (serverExternalEditText != null && String.valueOf(serverExternalEditText.getText()).length() > 0) {
            if (oldServerHost) {
                external_ip = String.valueOf(serverExternalEditText.getText());
            }
        }

        DebugLog.log("[QNAP]---EditServer getServerEditText() checkFlag:" + checkFlag);
        // loginRefresh becomes "1" when the host changed and stays empty otherwise. onDone passes
        // it to setServerInfo.
        if (checkFlag) {
            if (oldServerHost) {
                loginRefresh = "";
            } else {
                loginRefresh = "1";
            }
            handDone.sendEmptyMessage(0);
            return mServer;
        } else {
            alarm(tmp, this.getCurrentFocus());
            return null;
        }
    }

    /**
     * Runs on the UI thread through handDone. It grants cloud access permission, writes the
     * gathered fields into mServer, clears the token and the connection data where the credentials
     * or host changed, and saves the entry when adding. It then either logs in or saves and
     * closes.
     */
    private void onDone() {
        int result = 0;
        QCL_ServerListDatabaseManager DB = new QCL_ServerListDatabaseManager(this);
        try {
            result = DB.setCloudAccessPermission(mServer.getUniqueID(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("210913 - Update value CloudAccessPermission, result: " + result);

        DebugLog.log("[QNAP]---EditServer onDone()");

        // The password field goes back to masked input with the toggle reading "show", whatever
        // state it was left in.
        mShowPasswordDetail.setText(R.string.show);
        userPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // A changed host resets the auto-upload flag, the NAS identity, the detected ports (-1),
        // the last connection details and the address lists. Those values belonged to the old
        // device.
        if (!serverHost.equals(mServer.getHost())) {
            mServer.setServerInfo(serverName, serverHost, userName, userPassword, rememberPassword,
                    port, useSSL, local_ips, mycloudnas, ddnsList, external_ip, loginRefresh, false,
                    "", "", "", "",
                    -1, -1, -1, -1, "", "",
                    new HashMap<String, String>(), new ArrayList<String>(), -1);
            domainLinearLayout.setVisibility(View.GONE);
        } else {
            mServer.setServerInfo(serverName, serverHost, userName, userPassword, rememberPassword,
                    port, useSSL, local_ips, mycloudnas, ddnsList, external_ip, loginRefresh,
                    mServer.isEnableAutoUpload(),
                    mServer.getPhotoAutoUploadPath(),
                    mServer.getNASUid(),
                    mServer.getFWversion(),
                    mServer.getMAC0(),
                    mServer.getInternalHttpPort(), mServer.getInternalHttpsPort(),
                    mServer.getExternalHttpPort(), mServer.getExternalHttpsPort(),
                    mServer.getLastConnectAddr(), mServer.getLastConnectPort(),
                    mServer.getAlreadytryList(), mServer.getConnectList(), mServer.getLastConnectType());
        }

        mServer.setUseAutoPort(mUseAutoPort);

        mServer.setUserInputInternalPort(mUserInputInternalPort);
        mServer.setUserInputExternalPort(mUserInputExternalPort);
        mServer.setHostUseInputPortMode(mUserUseInputPortMode);

        // When adding, the cloud name derived from the host takes priority over the value passed
        // to setServerInfo.
        if (mAddServer && !mMyQNAPcloudTemp.isEmpty()) {
            mServer.setMycloudnas(mMyQNAPcloudTemp);
        }

        // The token is kept only when the host, username and password all match the loaded values
        // and remember-password is not "0". Any other case clears it, forcing a full login.
        if (mServer.getHost().equals(mOriginalServer.getHost()) &&
                mServer.getUsername().equals(mOriginalServer.getUsername()) &&
                mServer.getPassword().equals(mOriginalServer.getPassword()) &&
                !mServer.getDoRememberPassword().equals("0")) {
        } else {
            mServer.setQtoken("");
        }

        // A new host also clears the last connection info and the QID link, and the entry is
        // passed through cleanSever. Nothing from the old device is then reused.
        if (!mServer.getHost().equals(mOriginalServer.getHost())) {
            mServer.resetLastConnectionInfo();
            mServer = QCL_QNAPCommonResource.cleanSever(mServer, this);
            mServer.resetQIDInfo();
        }

        if (mAddServer) {
            DebugLog.log("[QNAP]---EditServer onDone() mServer.getUniqueID():" + mServer.getUniqueID());

            if (mManualAdd) {
                mServer.setTryDefaultPort(true);
            }

            // An entry without a unique id is inserted, and the id is read back as the latest one
            // assigned. Without that id, loginFinished could not delete the record again.
            if (mServer.getUniqueID().equals("")) {
                mServer.updateModifiedTime();
                mServerController.newServer(mServer);

                String serverUniqueID = ServerControlManager.getInstance(this).getLatestServerUniqueID();
                DebugLog.log("[QNAP]---EditServer onDone() uniqueID:" + serverUniqueID);
                if (serverUniqueID != null && !serverUniqueID.equals("")) {
                    DebugLog.log("[QNAP]---EditServer onDone() set uniqueid");
                    mServer.setUniqueID(serverUniqueID);
                }
            } else {
                DebugLog.log("[QNAP]---EditServer onDone() not null server uniqueID:" + mServer.getUniqueID());
                mServerController.updateServer(mServer.getUniqueID(), mServer);
            }
        }

        if (mDoneDialog != null)
            mDoneDialog.dismiss();

        setErrorMark(ERROR_NONE);

        // In the adapter flow a login always follows, whatever the checkbox shows.
        if (LoginFromAdapter) {
            checkBoxLoginImmediately.setChecked(true);
        }

        if (checkBoxLoginImmediately != null && checkBoxLoginImmediately.isChecked()) {
            //change last modified time to let this server be the latest one
            mServer.updateModifiedTime();

            // When the network is needed but unavailable, the flow moves to the server login
            // screen. The credentials are passed as extras when the password is not remembered.
            if (QBW_NetworkUtil.needCheckNetwork(mServer)) {
                if (!QCL_NetworkCheck.networkIsAvailable(EditServer.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EditServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();

                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(EditServer.this, ServerLogin.class);
                            intent.putExtra("server", mServer);

                            if (mServer.getDoRememberPassword().equals(requestOFF)) {
                                Bundle bData = new Bundle();
                                bData.putString("serverID", mServer.getUniqueID());
                                bData.putString("userName", mServer.getUsername());
                                bData.putString("password", mServer.getPassword());
                                intent.putExtras(bData);
                            }

                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    return;
                }
            }

            // Remember-password off with an empty password, or an empty username, asks for
            // credentials in a dialog instead of trying a login that is bound to fail.
            if ((mServer.getDoRememberPassword().equals(requestOFF) && userPassword.isEmpty()) || mServer.getUsername().isEmpty()) {
                ///Show dialog message.
                logingFlag = false;

                showDialogIsRemeberPasswordOFF();
            } else {
                mStartTime = System.currentTimeMillis();
                logingFlag = true;
                serverlogin();
            }
        } else {
            updateServerAndCloseActivity();
        }
    }

    /**
     * Starts a login for mServer. The new login handler reports back through AuthLoginListener.
     * Exceptions are only logged, and the handler's progress dialog is closed on the UI thread.
     */
    private void serverlogin() {
        DebugLog.log("[QNAP]---serverlogin()");

        try {
            if (QBW_NetworkUtil.needCheckNetwork(mServer)) {
                if (!QCL_NetworkCheck.networkIsAvailable(EditServer.this)) {
                    Toast.makeText(EditServer.this, R.string.str_noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Dropping a pending success message from an earlier attempt keeps loginHandler from
            // acting on a stale session.
            loginHandler.removeMessages(0);
            cancelLogin = false;
            logingFlag = true;
            // The shared API is cleared before a new one is built for mServer. loginHandler
            // publishes the new one only after a successful login.
            CommonResource.setOtsSystemAPI(null);

            DebugLog.log("[QNAP]---serverlogin() host:" + mServer.getHost());

            qtsSystemAPI = new QtsSystemAPI(EditServer.this, mServer);
            DebugLog.log("[QNAP]---serverlogin() mServerID:" + mServer.getUniqueID());
            DebugLog.log("[QNAP]---serverlogin() QID:" + mServer.getQid());

            // The connection lists are emptied so that this attempt tries every address again
            // rather than skipping those tried before.
            mServer.cleanAlreadyConnectList();
            mServer.cleanConnectList();

            // A still-running earlier handler is cancelled and dropped. Only the new handler's
            // callbacks then reach this screen.
            if (null != mNasLoginHandler) {
                mNasLoginHandler.cancel();
                mNasLoginHandler = null;
            }

            mNasLoginHandler = new QBW_NASLoginHandler.Builder(EditServer.this)
                    .setQBW_AuthenticationAPI(qtsSystemAPI)
                    .setSupportRedirect(true)
                    .setLaunchBehavior(2).create();

            mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(EditServer.this), mServer, new QCL_IPInfoItem());
        } catch (Exception exception) {
            DebugLog.log("[QNAP]---serverlogin() exception");
            DebugLog.log(exception);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mNasLoginHandler != null) {
                        mNasLoginHandler.disableProgressDialog();
                    }
                }
            });

        }
    }

    /**
     * The waiting dialog receives 1 before the database update and 2 after it. The update runs on
     * a worker thread, and closeActivity moves back to the UI thread to finish.
     */
    private void updateServerAndCloseActivity() {
        DebugLog.log("updateServerAndCloseActivity() called");
        progressDialogHandler.sendEmptyMessage(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mServerController.updateServer(mServer.getUniqueID(), mServer);
                progressDialogHandler.sendEmptyMessage(2);
                closeActivity();
            }
        }).start();
    }

    /**
     * Outside the adapter flow, when no server login page exists yet, it is set up and started
     * first: the multiple-server variant in multiple-NAS mode, the single one otherwise. This
     * screen then finishes with RESULT_OK.
     */
    private void closeActivity() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!LoginFromAdapter && !Constants.HAS_SERVERLOGIN_PAGE) {
                    DebugLog.log("[QNAP]---first init serverlogin");
                    CommonResource.initServerLogin(EditServer.this);
                    Intent serverLoginIntent = isMultipleNASMode ? MultipleServerLoginActivity.createIntent(EditServer.this) : ServerLogin.createIntent(EditServer.this);
                    startActivity(serverLoginIntent);
                }

                Toast.makeText(EditServer.this, EditServer.this.getResources().getString(R.string.editServerSuccess), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }

        });
    }

    /**
     * Fills the three port fields. For a known server the detected port is used when it is greater
     * than 0, otherwise the system port for the chosen scheme. For example, with SSL on and an
     * internal HTTPS port of -1, the system SSL port is used. New servers always get the SSL or
     * non-SSL default.
     */
    private void fillPortInfo(boolean isSSL, boolean isNewServer, QCL_Server server) {
        String internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
        String externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;

        if (isSSL) {
            if (!isNewServer) {
                if (server.getInternalHttpsPort() > 0)
                    internalPort = Integer.toString(server.getInternalHttpsPort());
                else
                    internalPort = server.getSystemSSLPort();

                if (server.getExternalHttpsPort() > 0)
                    externalPort = Integer.toString(server.getExternalHttpsPort());
                else
                    externalPort = server.getSystemSSLPort();
            } else {
                internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
                externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
            }
        } else {
            if (!isNewServer) {
                if (server.getInternalHttpPort() > 0)
                    internalPort = Integer.toString(server.getInternalHttpPort());
                else
                    internalPort = server.getSystemPort();

                if (server.getExternalHttpPort() > 0)
                    externalPort = Integer.toString(server.getExternalHttpPort());
                else
                    externalPort = server.getSystemPort();
            } else {
                internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
                externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
            }
        }
        // The simple field takes the internal port, so a differing external port shows only in the
        // advanced area.
        mPortSimple.setText(internalPort);
        mInternalPortEditText.setText(internalPort);
        mExternalPortEditText.setText(externalPort);
        String portHintText = QCL_QNAPCommonResource.getHintPortText(this, isSSL);
        mPortSimple.setHint(portHintText);
        mInternalPortEditText.setHint(portHintText);
        mExternalPortEditText.setHint(portHintText);
    }

    /**
     * Shows the SSL playback notice unless "ssl_playback_dont_show_again" is non-zero. The
     * dialog's checkbox writes 1 or 0 to that key at once.
     */
    public void SelectSSLPromptingMsg() {
        final SharedPreferences settings = this.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE);
        boolean isPromptingChecked = settings.getInt("ssl_playback_dont_show_again", 0) != 0;
        if (isPromptingChecked) {
            return; // No show prompting
        }

        View checkboxLayout = View.inflate(this, R.layout.checkbox_framelayout, null);
        CheckBox checkbox = (CheckBox) checkboxLayout.findViewById(R.id.checkbox);
        checkbox.setText(R.string.str_do_not_show_this_message_again);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugLog.log("isChecked: " + isChecked);
                SharedPreferences.Editor editor = settings.edit();
                if (isChecked) {
                    editor.putInt("ssl_playback_dont_show_again", 1).commit();
                } else {
                    editor.putInt("ssl_playback_dont_show_again", 0).commit();
                }
            }
        });
        new AlertDialog.Builder(this).setMessage(R.string.not_play_in_ssl_mode).setView(checkboxLayout).setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();

    }

    /**
     * Each row toggles the checkbox it holds. The safe-connection row is shared: it toggles the
     * SSL box when that is shown, and the guest box otherwise.
     */
    private View.OnClickListener toggleCheckBoxItemEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.AutoPort:
                    if (mUseAutoPortBox == null)
                        break;
                    boolean portBoxChecked = mUseAutoPortBox.isChecked();
                    mUseAutoPortBox.setChecked(!portBoxChecked);
                    break;
                case R.id.LoginImmediately:
                    if (checkBoxLoginImmediately == null)
                        break;
                    boolean loginBoxChecked = checkBoxLoginImmediately.isChecked();
                    checkBoxLoginImmediately.setChecked(!loginBoxChecked);
                    break;
                case R.id.safe_connection:
                    if (useSSLBox != null && useSSLBox.isShown()) {
                        boolean safeConnectionBoxChecked = useSSLBox.isChecked();
                        useSSLBox.setChecked(!safeConnectionBoxChecked);
                    } else if (mCheckBoxGuestLogin != null && mCheckBoxGuestLogin.isShown()) {
                        boolean guestBoxChecked = mCheckBoxGuestLogin.isChecked();
                        mCheckBoxGuestLogin.setChecked(!guestBoxChecked);
                    }
                    break;
                case R.id.remember_password:
                    if (rememberPasswordBox == null)
                        break;
                    boolean rememberChecked = rememberPasswordBox.isChecked();
                    rememberPasswordBox.setChecked(!rememberChecked);
                    break;
            }
        }
    };

    private void deleteServerConfirm() {
        showDeleteServerConfirmAlarm();
    }

    /**
     * The spinner entries are added in mode order, 0 to 3, so a position is also the mode value
     * stored by onDone. The starting selection comes from the server's saved mode.
     */
    private void initUserPortPriority() {
        if (mHostUsePortBySpinner != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.add(getString(R.string.lan_port_first));
            adapter.add(getString(R.string.internet_port_first));
            adapter.add(getString(R.string.lan_port_only));
            adapter.add(getString(R.string.internet_port_only));
            mHostUsePortBySpinner.setAdapter(adapter);
            mHostUsePortBySpinner.setSelection(mServer.getHostUseInputPortMode());
            mHostUsePortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (mHostUsePortBySpinner.getSelectedItemPosition() == 0) {
                        mUserUseInputPortMode = 0;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 1) {
                        mUserUseInputPortMode = 1;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 2) {
                        mUserUseInputPortMode = 2;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 3) {
                        mUserUseInputPortMode = 3;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
        }
    }

    /**
     * Shows the nickname and auto-port rows. An empty nickname is filled with the stripped host.
     * For an auto-search add with auto port on, the port fields are taken from selServer's system
     * ports.
     */
    private void gotoAdvancedSetting() {
        mBtnGotoAdvanceSetting.setVisibility(View.GONE);
        mBtnGotoSimpleSetting.setVisibility(View.VISIBLE);

        mEditNasWidget = (ScrollView) findViewById(R.id.editserver_widget);

        if (mEditNasWidget != null) {
            mEditNasWidget.smoothScrollTo(0, 0);
        }

        if (serverHostEditText != null && String.valueOf(serverHostEditText.getText()).length() > 0) {
            serverHost = String.valueOf(serverHostEditText.getText()).replaceAll("\\s", "");
        }

        if (serverNameEditText != null && String.valueOf(serverNameEditText.getText()).length() > 0) {
            serverName = String.valueOf(serverNameEditText.getText());
        } else {
            serverName = serverHost;
            serverNameEditText.setText(serverName);
        }

        mNicknameLinearLayout.setVisibility(View.VISIBLE);

        if (selServer != null && mAddServerFromAutoSearch) {
            if (mUseAutoPortBox.isChecked()) {
                if (useSSLBox.isChecked()) {
                    mInternalPortEditText.setText(selServer.getSystemSSLPort());
                    mExternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                } else {
                    mInternalPortEditText.setText(selServer.getSystemPort());
                    mExternalPortEditText.setText(selServer.getUserInputExternalPort());
                }
            }
        }
        mAutoportLinearLayout.setVisibility(View.VISIBLE);
        setDefaultFocus();
    }

    /**
     * Hides the advanced rows again. Values typed there stay in their fields and are still read by
     * getServerEditText.
     */
    private void gotoSimpleSetting() {
        mBtnGotoAdvanceSetting.setVisibility(View.VISIBLE);
        mBtnGotoSimpleSetting.setVisibility(View.GONE);
        mAutoportLinearLayout.setVisibility(View.GONE);
        mNicknameLinearLayout.setVisibility(View.GONE);

        mEditNasWidget = (ScrollView) findViewById(R.id.editserver_widget);

        if (mEditNasWidget != null) {
            mEditNasWidget.smoothScrollTo(0, 0);
        }
        setDefaultFocus();
    }

    /**
     * Deletion uses a copy of mOriginalServer, so the id loaded with the screen is removed even if
     * the form was edited. The certificate and the record are removed on a worker thread, and
     * updateServerListHandler then finishes.
     */
    private void showDeleteServerConfirmAlarm() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(mServer.getName())
                .setMessage(this.getResources().getString(R.string.confrimDelete))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final QCL_Server server = new QCL_Server(mOriginalServer);
                        new Thread(new Runnable() {
                            public void run() {
                                CertificateHelper.removeCertification(server.getUniqueID(), EditServer.this);
                                mServerController.deleteServer(server.getUniqueID());
                                updateServerListHandler.sendEmptyMessage(0);
                            }
                        }).start();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Auto port derives the fields from the server's ports. Manual mode restores the user-input
     * ports saved on the server. In both cases focus ends on the external field.
     */
    private void changeInternalExternalPortInfo(boolean isAutoPort, boolean isSSL, boolean isNewServer, QCL_Server server) {
        if (isAutoPort) {
            fillPortInfo(isSSL, isNewServer, server);
        } else {
            mInternalPortEditText.setText(server.getUserInputInternalPort());
            mExternalPortEditText.setText(server.getUserInputExternalPort());
            mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
        }
        processEditText(mInternalPortEditText);
        processEditText(mExternalPortEditText);
    }

    /**
     * The keyboard is hidden only if the input method reports that it is accepting text. The host
     * field's window token stands for the whole window.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isAcceptingText();
        if (isOpen) {
            DebugLog.log("[QNAP]---Software Keyboard was shown");
            imm.hideSoftInputFromWindow(serverHostEditText.getWindowToken(), 0);
        } else {
            DebugLog.log("[QNAP]---Software Keyboard was not shown");
        }
    }

    /**
     * Built on the UI thread. The dialog is prefilled with the current username and remember flag.
     * OK writes the entered values into mServer, without saving them to the database, and starts a
     * login; Cancel only closes the dialog.
     */
    private void showDialogIsRemeberPasswordOFF() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final Dialog dialog = new Dialog(EditServer.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_username_or_password);
                dialog.setCancelable(false);

                final EditText editTextUsername = (EditText) dialog.findViewById(R.id.editText_username);
                final EditText editTextUserpassword = (EditText) dialog.findViewById(R.id.editText_userpassword);
                final CheckBox checkBoxRememberPassword = (CheckBox) dialog.findViewById(R.id.checkBox_RememberPassword);
                String username = mServer.getUsername();
                boolean isRememberPassword = mServer.getDoRememberPassword().equals(requestON);
                DebugLog.log("[QNAP]---isRememberPassword = " + isRememberPassword);

                editTextUsername.setText(username);
                checkBoxRememberPassword.setChecked(isRememberPassword);

                Button btnOK = (Button) dialog.findViewById(R.id.btn_ok);
                Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

                btnOK.setText(getResources().getString(R.string.login));
                btnOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String userName = "";
                        String userPassword = "";
                        boolean rememberPassword = false;

                        if (editTextUsername != null && editTextUsername.length() > 0) {
                            userName = editTextUsername.getText().toString();
                        }

                        if (editTextUserpassword != null && editTextUserpassword.length() > 0) {
                            userPassword = editTextUserpassword.getText().toString();
                        }

                        if (checkBoxRememberPassword != null) {
                            rememberPassword = checkBoxRememberPassword.isChecked();
                        }

                        mServer.setUsername(userName);
                        mServer.setPassword(userPassword);
                        mServer.setRememberPassword(rememberPassword ? requestON : requestOFF);

                        QCL_ScreenUtil.hideSoftInput(EditServer.this, editTextUsername.getWindowToken());
                        dialog.cancel();

                        serverlogin();
                    }

                });

                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        QCL_ScreenUtil.hideSoftInput(EditServer.this, editTextUsername.getWindowToken());
                        dialog.cancel();
                    }

                });

                dialog.show();
            }

        });
    }

    /**
     * Callbacks from QBW_NASLoginHandler for one attempt. Only the two-step flag, the forced-SSL
     * update and loginFinished act on this screen; the other callbacks do nothing.
     */
    class AuthLoginListener implements QBW_LoginStatusListener {
        private Context context;

        public AuthLoginListener(Context context) {
            this.context = context;
        }

        @Override
        public void sendInformation(String info) {
        }

        @Override
        public void notifyTwoStepVerification(boolean needAuth) {
            isShowDlg = needAuth;
        }

        /**
         * The server asked for SSL, so the flag is set and the box checked. The box's listener
         * then refills the port fields for SSL.
         */
        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            mServer.setSSL("1");
            if (null != useSSLBox) useSSLBox.setChecked(true);
        }

        @Override
        public void notifyBatteryInfo(String battery, String charger) {
        }

        @Override
        public void notifyConnectionTypeChange(String type) {

        }

        @Override
        public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem ipInfoItem) {

        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipInfoItem) {

        }

        /**
         * The controller is stored where the domain-list worker can use it. Codes 52, 53, 54 and
         * 62 abort; 60 and 61 open QID sign-in; 55 saves and closes. Any other code is treated as
         * a finished login and passed on through loginHandler.
         */
        @Override
        public void loginFinished(int errorCode, QCL_Session session, QBW_CommandResultController controller) {
            DebugLog.log("[QNAP]---loginFinished() event:" + errorCode);
            mCommandResultController = controller;
            if (errorCode == 52
                    || errorCode == 53
                    || errorCode == 54
                    || errorCode == 62) {
                final String mServerID = mServer.getUniqueID();
                DebugLog.log("[QNAP]---loginFinished() mServerID:" + mServer.getUniqueID());
                // A server added during this attempt is deleted again off the UI thread, and its
                // id is cleared. A retry from the form then inserts a fresh record.
                if (mAddServer) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.log("[QNAP]---loginFinished() deleteServer mServerID:" + mServerID);
                            mServerController.deleteServer(mServerID);
                            DebugLog.log("[QNAP]---loginFinished() deleteServer setid");
                            mServer.setUniqueID("");
                        }
                    }).start();
                }
                if (mNasLoginHandler != null) {
                    mNasLoginHandler.cancel();
                    mNasLoginHandler.disableProgressDialog();
                }
                cancelLogin = true;
                // Code 54 marks the username and password fields, code 53 also marks the host, and
                // codes 52 and 62 clear the marks.
                Message msg = new Message();
                if (errorCode == 54)
                    msg.what = ERROR_USERNAME_PASSWORD;
                else if (errorCode == 53)
                    msg.what = ERROR_UNKNOWN;
                else
                    msg.what = ERROR_NONE;

                if (mServer != null) {
                    // The remember flag is copied from the session's server, so the session must
                    // be present even for these codes.
                    mServer.setRememberPassword(session.getServer().getDoRememberPassword());
                }
                updateErrorIconHandler.sendMessage(msg);
                return;
            } else if (errorCode == 60) {
                Intent it = new Intent();

                Bundle data = new Bundle();
                data.putParcelable("targetServer", mServer);
                data.putString("fromclass", getClass().getSimpleName());

                it.putExtras(data);
                it.setClass(EditServer.this, QidLoginActivity.class);
                startActivityForResult(it, REQUEST_CODE_QID_LOGIN);
                return;
            } else if (errorCode == 61) {
                Intent it = new Intent();

                Bundle data = new Bundle();

                data.putString("assignedQid", mServer.getQid());
                data.putString("qidLoginUrlSite", QCL_CloudUtil.getSigninSiteByQid(EditServer.this, mServer.getQid()));
                data.putParcelable("targetServer", mServer);

                it.putExtras(data);
                it.setClass(EditServer.this, QidLoginActivity.class);
                startActivityForResult(it, REQUEST_CODE_QID_LOGIN);
                return;
            } else if (errorCode == 55) {
                updateServerAndCloseActivity();
                return;
            }
            mSession = session;

            mServerID = session.getServer().getUniqueID();
            DebugLog.log("[QNAP]---loginFinished() success mServerID:" + mServerID);

            // The selected session is a copy, while mSession keeps the object itself. The
            // session's server is saved under its own unique id before loginHandler is posted.
            CommonResource.selectedSession = new QCL_Session(session);

            ServerControlManager.getInstance(EditServer.this).updateServer(session.getServer().getUniqueID(), session.getServer());

            if (!cancelLogin)
                loginHandler.sendEmptyMessage(0);
        }
    }
}
