/*
 * Signs a user in with a cloud ID inside an embedded web page, then reconciles that ID's cloud
 * device lists with the locally saved server list. onCreate reads the intent extras and an asset
 * config file, then attaches a QIDFragment. When onWebViewFinished is called, a background thread
 * uses the tokens stored earlier through setAccessToken and setRefreshToken to fetch the ID's
 * profile and store it. It then either merges every cloud device into the saved servers or, when a
 * target server was passed in, checks that server against the cloud devices. Each outcome is
 * posted back with runOnUiThread, which sends message 2 to mProgressHandler, may set the activity
 * result, and shows a success, mismatch or failure dialog. The worker thread and the UI thread
 * share mQid, the tokens, mIsTargetServerMatch and the three fetch-success flags.
 */
package com.zendavel.login.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.login.fragment.QIDFragment;
import com.zendavel.login.naslogin.ServerLogin;
import com.zendavel.login.naslogin.ServerSearch;
import com.zendavel.mobile.R;
import com.zendavel.qsirch.activity.MultipleServerLoginActivity;
import com.zendavel.qsirch.util.UIUtils;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subclasses can override beforeActivityFinished and getCloudServerSiteType, and can read the
 * protected config fields and getters; the private helpers below do the sign-in bookkeeping.
 */
public class QidLoginActivity extends BaseActivity
{
    /**
     * Created lazily in initControl and again in the worker thread if still null; it holds the
     * profile and device lists from the last fetch, so its getters are read right after each fetch
     * call.
     */
    protected  VlinkController1_1 mVlinkController;
    protected  QBW_ServerController mServerController;
    protected  QBW_QidController mQidController;
    /**
     * These values and the ones below come from loadDataFromAsset; each keeps its initial value
     * when its key is absent or the asset cannot be read.
     */
    protected  String mAppPackageName = "";
    protected  String mAppName        = "";
    protected  String mAppId          = "";
    protected  String mAppKey         = "";
    protected  String mRedUrl         = "";
    /**
     * Overwritten only when the asset has a fetch_qidinfo_version line with a non-empty value, for
     * example "fetch_qidinfo_version=2" gives 2.
     */
    protected  int mFetchQidInfoVersion = 1;

    /**
     * Sent with the profile request and saved with the profile and the cloud device list; it must
     * be set before onWebViewFinished runs, or the request goes out with an empty token.
     */
    protected  String mAccessToken = "";

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    /**
     * Not used for any request here; it is only stored alongside the access token when the profile
     * and device list are written.
     */
    protected  String mRefreshToken = "";
    public  void setRefreshToken(String token) {
        mRefreshToken = token;
    }

    public static final String DEBUG_TAG = "[QBW]---";

    /**
     * Filled from the "fromclass" extra, which yields null when the extra is missing but other
     * extras exist; it stays "" when the intent has no extras at all, and null, "" and unknown
     * names take different navigation paths in the success dialog.
     */
    public String mFromClass = "";
    /**
     * Result codes used only when a target server was supplied: 10 after a match, 11 when the user
     * cancels the mismatch dialog.
     */
    public static final int RESULT_CODE_TARGET_SERVER_MATCH = 10;
    public static final int RESULT_CODE_TARGET_SERVER_NOT_MATCH = 11;

    /**
     * Written by the worker thread from the profile fetch, then read by the dialogs on the UI
     * thread and by every merge helper, which tag servers and device records with it.
     */
    protected String mQid = "";

    private void setQid(String qid) {
        mQid = qid;
    }

    /**
     * Holds the most recently started profile-fetch thread; each onWebViewFinished call replaces
     * it.
     */
    private Thread mGetQidThread = null;

    private QCL_Server mTargetServer = null;                        // Target server passed in through the intent extra "targetServer"

    /**
     * Rebuilt on each merge, then written back to the server database entry by entry.
     */
    private ArrayList<QCL_Server> mQclServerList = null;            //databaseNasList 做 merge 後的 NAS list

    private ArrayList<String> mQidInDbList = null;

    /**
     * Comes from the "assignedQid" extra; getQidEmail hands it out.
     */
    private String mAssignedQid = "";

    /**
     * Set on the worker thread by compareTargetServerWithCloudDeviceList and read later inside the
     * runnable posted to the UI thread.
     */
    private boolean mIsTargetServerMatch = false;

    /**
     * Each flag records whether the last fetch of that device list succeeded; the merge and
     * compare helpers both overwrite them, and the callers test different combinations of them.
     */
    private boolean mIsFetchMyDeviceList = false;
    private boolean mIsFetchSharedDeviceList = false;
    boolean mIsFetchOrganizationDeviceList = false;

    private AlertDialog mServerNotMatchDlg = null;
    /**
     * Kept so that the mismatch and duplicate-ID dialogs can reload its web view for another
     * sign-in attempt.
     */
    private QIDFragment mQidFragment = null;

    /**
     * Comes from the "qidLoginUrlSite" extra and is forwarded to the fragment as the
     * "QID_Login_Url_Site" argument.
     */
    protected String mQidLoginUrlSite = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before initToolbar and initControl, because both look up views in
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qid_login);
        initToolbar();
        setToolbarTitle(getString(R.string.str_add_nas));
        initControl();
        UIUtils.adjustUI(findViewById(R.id.main_container));
    }

    /**
     * Reads the extras, builds the controllers, wires the add-server button and loads the asset
     * config, all before the fragment is created, so the public getters already return file values
     * by then.
     */
    protected void initControl()
    {
        setStatusBarColor();
        // getParcelableExtra returns null when the extra is absent, and a null target selects the
        // full-merge branch in onWebViewFinished.
        mTargetServer = getIntent().getParcelableExtra("targetServer");

        // getExtras() is null when the activity is started with no extras; the three strings then
        // keep their "" defaults.
        if(getIntent().getExtras()!=null)
        {
            mAssignedQid = getIntent().getExtras().getString("assignedQid", "");
            mQidLoginUrlSite = getIntent().getExtras().getString("qidLoginUrlSite", "");
            mFromClass = getIntent().getExtras().getString("fromclass");
        }

        // Created only when unset, so a subclass that assigns its own controller before this runs
        // keeps it.
        if (mVlinkController == null)
        {
            mVlinkController = new VlinkController1_1(getApplicationContext());
        }

        // firstlogin defaults to true. The function bar with the add-server button is shown and up
        // navigation is removed, except when the caller is AuthLoginListener, where the bar is
        // hidden.
        if(getIntent().getBooleanExtra("firstlogin",true) && !"AuthLoginListener".equals(mFromClass))
        {
            findViewById(R.id.relativelayout_functionbar).setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else
        {
            findViewById(R.id.relativelayout_functionbar).setVisibility(View.GONE);
        }

        // Fresh lists on every initControl, so nothing from an earlier run carries over.
        mQclServerList = new ArrayList<>();
        mQidInDbList = new ArrayList<>();

        mServerController = new QBW_ServerController(this);
        mQidController = new QBW_QidController(this);

        findViewById(R.id.addServer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished right after the server login screen starts, so back
                // navigation does not return here.
                QidLoginActivity.this.navigateToServerLoginScreen();
                QidLoginActivity.this.finish();
            }
        });
        loadDataFromAsset(QidLoginActivity.this.getApplicationContext());

        getQidLoginFragment();
    }
    protected QCL_Server getTargetServer()
    {
        return mTargetServer;
    }

    protected String getAssignedQid() {
        return mAssignedQid;
    }

    /**
     * Despite its name, it returns nothing: it builds the fragment, hands it the login site
     * through its arguments plus a reference to this activity, and swaps it into the container
     * with replace.
     */
    protected void getQidLoginFragment()
    {
        final Bundle bundle = new Bundle();
        bundle.putString("QID_Login_Url_Site", mQidLoginUrlSite);

        mQidFragment = QIDFragment.getInstance();
        mQidFragment.setArguments(bundle);
        mQidFragment.setQidLoginActivity(this);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main_container, mQidFragment).commit();
    }

    public String getActionBarTitleString() {
        return getResources().getString(R.string.qbu_add_nas);
    }

    public String getAppId()
    {
        return mAppId;
    }

    public String getRedirectUrl()
    {
        return mRedUrl;
    }

    /**
     * Returns the ID assigned through the intent extras, not one read from the signed-in profile.
     */
    public String getQidEmail()
    {
        return getAssignedQid();
    }

    public int getQidInfoVersion()
    {
        return mFetchQidInfoVersion;
    }

    public String getQidLoginUrlSite()
    {
        return mQidLoginUrlSite;
    }

    /**
     * Starts a background thread for the post-sign-in work. The thread fetches the profile with
     * the stored access token, then either merges all cloud devices when no target server exists
     * or matches the target server. Every path ends on the UI thread with message 2 to the
     * progress handler followed by a dialog, so network and database work never runs on the UI
     * thread.
     */
    public void onWebViewFinished()
    {
        mGetQidThread = new Thread()
        {
            @Override
            public void run()
            {
                // Re-creates the controller if it was never set, because the fetch calls below
                // need it.
                if (mVlinkController == null)
                {
                    mVlinkController = new VlinkController1_1(getApplicationContext());
                }

                // A false return means the profile request failed and leads straight to the
                // cloud-server failure dialog in the outer else branch.
                if (mVlinkController.fetchQidMeInfo("", mAccessToken))
                {
                    mQid = mVlinkController.getQid();
                    DebugLog.log( DEBUG_TAG + "mGetQidThread: " + mQid);

                    // A successful fetch that still yields a null or empty ID is handled as a
                    // failure too, because every later step keys records by mQid.
                    if(mQid!=null && !mQid.equals(""))
                    {
                        // No target server means this is a plain account sign-in, so the whole
                        // server list is reconciled with the cloud devices.
                        if (getTargetServer() == null)
                        {
                            // An ID already known from an earlier sign-in is signed out first,
                            // with false as the second argument, before its stored record is
                            // replaced.
                            if(isQidExistedInDb())
                            {
                                QCL_CloudInfo cloudAccount = new QCL_CloudInfo("", mQid, "");
                                mVlinkController.signOutQid(cloudAccount, false);
                            }

                            // Deleting before writing means the stored record reflects only this
                            // sign-in's tokens and profile fields.
                            QCL_CloudUtil.deleteQidInfoFromDB(QidLoginActivity.this, mQid);
                            mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken, mVlinkController.getQIDDisplayName(), mVlinkController.getQIDPhoneList(), mVlinkController.getQIDEmailList(), mVlinkController.getQIDUserId(), mVlinkController.getQIDSite());

                            mergeCloudDeviceListToServerList();

                            // Success here needs both the own-device and shared-device lists; a
                            // failed organization list alone does not trigger the failure dialog.
                            if(mIsFetchMyDeviceList && mIsFetchSharedDeviceList)
                            {
                                QidLoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if(mProgressHandler != null)
                                        {
                                            mProgressHandler.sendEmptyMessage(2);
                                        }

                                        // The result is set before the dialog appears, and the
                                        // dialog's OK button is what finishes the activity.
                                        QidLoginActivity.this.setResult(Activity.RESULT_OK);
                                        showQidSigninSuccessDlg();
                                    }
                                });
                            }
                            else
                            {
                                QidLoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if(mProgressHandler != null)
                                        {
                                            mProgressHandler.sendEmptyMessage(2);
                                        }

                                        QBW_QidHelper.showGetCloudListFailedDlg(QidLoginActivity.this);
                                    }
                                });
                            }
                        }
                        else
                        {
                            // In target-server mode the profile is written without deleting any
                            // earlier record first, unlike the branch above.
                            mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken, mVlinkController.getQIDDisplayName(), mVlinkController.getQIDPhoneList(), mVlinkController.getQIDEmailList(), mVlinkController.getQIDUserId(), mVlinkController.getQIDSite());
                            mIsTargetServerMatch = compareTargetServerWithCloudDeviceList();

                            // When the target server matched no cloud device, this ID's session is
                            // signed out again, with true as the second argument.
                            if (!mIsTargetServerMatch)
                            {
                                QCL_CloudInfo cloudAccount = new QCL_CloudInfo("", mQid, "");
                                mVlinkController.signOutQid(cloudAccount, true);
                            }

                            // Here either the own or the shared list is enough to count as
                            // fetched, a looser test than in the no-target branch.
                            if(mIsFetchMyDeviceList || mIsFetchSharedDeviceList)
                            {
                                // The subclass hook runs on this worker thread, before the UI
                                // runnable is posted.
                                beforeActivityFinished();
                                QidLoginActivity.this.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(mProgressHandler != null)
                                        {
                                            mProgressHandler.sendEmptyMessage(2);
                                        }

                                        if(getTargetServer() != null)
                                        {
                                            // Result code 10 tells the caller that the target
                                            // server was matched and updated with the cloud data.
                                            if(mIsTargetServerMatch)
                                            {
                                                QidLoginActivity.this.setResult(RESULT_CODE_TARGET_SERVER_MATCH);
                                                showQidSigninSuccessDlg();
                                            }
                                            else
                                            {
                                                showServerNotMatchDlg();
                                            }
                                        }
                                        else
                                        {
                                            QidLoginActivity.this.setResult(Activity.RESULT_OK);
                                            showQidSigninSuccessDlg();
                                        }
                                    }
                                });
                            }
                            else
                            {
                                QidLoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if(mProgressHandler != null)
                                        {
                                            mProgressHandler.sendEmptyMessage(2);
                                        }

                                        QBW_QidHelper.showGetCloudListFailedDlg(QidLoginActivity.this);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        // Profile fetched but the ID is null or empty.
                        QidLoginActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(mProgressHandler != null)
                                {
                                    mProgressHandler.sendEmptyMessage(2);
                                }
                                QBW_QidHelper.showGetCloudServerFailedDlg(QidLoginActivity.this);
                            }
                        });
                    }
                }
                else
                {
                    // The profile request itself failed.
                    QidLoginActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(mProgressHandler != null)
                            {
                                mProgressHandler.sendEmptyMessage(2);
                            }
                            QBW_QidHelper.showGetCloudServerFailedDlg(QidLoginActivity.this);
                        }
                    });
                }
            }
        };

        mGetQidThread.start();
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK, which picks the next screen and
     * always finishes this activity. fromQIDSetting is checked first and just finishes. For
     * AuthLoginListener or MultipleServerLoginActivity, the target's unique ID is passed under
     * "targetserver". TutorialActivity opens ServerLogin with no extras. A null mFromClass opens
     * ServerLogin with CLEAR_TOP and NEW_TASK, and any other name opens nothing.
     */
    private void showQidSigninSuccessDlg()
    {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin showQidSigninSuccessDlg()");

        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);

        dialog_builder.setCancelable(false);
        dialog_builder.setTitle(getResources().getString(R.string.qid_signin_success));
        // The message shows the nickname that QCL_CloudUtil.getNickInfo returns for mQid.
        dialog_builder.setMessage(String.format(getResources().getString(R.string.qid_signin_success_message), QCL_CloudUtil.getNickInfo(this, mQid)));

        dialog_builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();

                if(getIntent().getBooleanExtra("fromQIDSetting",false))
                {
                    finish();
                }
                else if(mFromClass != null)
                {
                    if(mFromClass.equals("AuthLoginListener"))
                    {
                        Intent intent = new Intent(QidLoginActivity.this, ServerLogin.class);
                        intent.putExtra("targetserver", getTargetServer().getUniqueID());
                        startActivity(intent);
                    }
                    else if(mFromClass.equals("MultipleServerLoginActivity"))
                    {
                        Intent intent = new Intent(QidLoginActivity.this, MultipleServerLoginActivity.class);
                        intent.putExtra("targetserver", getTargetServer().getUniqueID());
                        startActivity(intent);
                    }
                    else if(mFromClass.equals("TutorialActivity"))
                    {
                        Intent intent = new Intent(QidLoginActivity.this, ServerLogin.class);
                        startActivity(intent);
                    }
                }
                else
                {
                    Intent intent = new Intent(QidLoginActivity.this, ServerLogin.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });

        AlertDialog dialog = dialog_builder.create();
        dialog.show();
    }

    /**
     * Marks the launch with "fromlogout" set to true; the add-server button uses it before
     * finishing this screen.
     */
    public void navigateToServerLoginScreen()
    {
        Intent intent = new Intent();
        intent.putExtra("fromlogout",true);
        intent.setClass(this, ServerLogin.class);
        startActivity(intent);
    }
    /**
     * Builds its intent through the ServerSearch factory method instead of setting a class
     * directly.
     */
    private void navigateToServerSearchScreen() {
        Intent intent = ServerSearch.createIntent(this);
        startActivity(intent);
    }
    /**
     * Shown after the worker thread has already signed the mismatched ID out. OK keeps the
     * activity open and reloads the web view for another sign-in attempt. Cancel returns code 11
     * and finishes, and the dialog cannot be dismissed any other way.
     */
    private void showServerNotMatchDlg()
    {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin showServerNotMatchDlg()");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.qid_server_not_match_qid);
        builder.setMessage(String.format(getResources().getString(R.string.qid_server_not_match_qid_message), QCL_CloudUtil.getNickInfo(this, mQid)));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                mQidFragment.reloadWebView();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();

                QidLoginActivity.this.setResult(RESULT_CODE_TARGET_SERVER_NOT_MATCH);
                finish();
            }
        });

        // Kept in a field as well as shown, so the instance stays reachable after this method
        // returns.
        mServerNotMatchDlg = builder.create();
        mServerNotMatchDlg.show();
    }

    /**
     * Runs the full merge on a new thread. On success it returns RESULT_OK with the signed-in ID
     * under "Logged_In_QID" and finishes directly, with no success dialog. When the own or shared
     * list fails, it shows the list-failure dialog and stays open.
     */
    private void mergeQidInfo()
    {
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mergeCloudDeviceListToServerList();

                if(mIsFetchMyDeviceList && mIsFetchSharedDeviceList)
                {
                    QidLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if(mProgressHandler != null)
                            {
                                mProgressHandler.sendEmptyMessage(2);
                            }
                            final Intent intent = new Intent();
                            intent.putExtra("Logged_In_QID", mQid);
                            QidLoginActivity.this.setResult(Activity.RESULT_OK, intent);
                            QidLoginActivity.this.finish();
                        }
                    });
                }
                else
                {
                    QidLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if(mProgressHandler != null)
                            {
                                mProgressHandler.sendEmptyMessage(2);
                            }
                            QBW_QidHelper.showGetCloudListFailedDlg(QidLoginActivity.this);
                        }
                    });
                }
            }
        });

        thread.start();
    }

    /**
     * Stops the progress display before asking. Yes merges this ID's devices through mergeQidInfo,
     * and no reloads the web view so another account can sign in. Touches outside the dialog do
     * not close it.
     */
    private void showQidExistDlg()
    {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin showExistQidDlg()");

        if(mProgressHandler != null)
        {
            mProgressHandler.sendEmptyMessage(2);
        }

        final AlertDialog existQidDlg = new AlertDialog.Builder(this)
                .setTitle(R.string.qid_duplicate_qid_title)
                .setMessage(R.string.qid_duplicate_qid_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichbutton)
                    {
                        dialog.dismiss();
                        mergeQidInfo();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichbutton)
                    {
                        dialog.dismiss();
                        mQidFragment.reloadWebView();
                    }
                }).create();
        existQidDlg.setCanceledOnTouchOutside(false);
        existQidDlg.show();
    }

    /**
     * Sends message 1 before starting and message 2 when done. The merge runs on a worker thread
     * and then follows the same navigation as the success dialog's OK button, minus the
     * TutorialActivity case, finishing without showing a dialog.
     */
    @Deprecated
    private void reloadNasList()
    {
        if (mProgressHandler != null)
        {
            mProgressHandler.sendEmptyMessage(1);
        }

        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mergeCloudDeviceListToServerList();

                if(mIsFetchMyDeviceList && mIsFetchSharedDeviceList)
                {
                    QidLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if(mProgressHandler != null)
                            {
                                mProgressHandler.sendEmptyMessage(2);
                            }

                            QidLoginActivity.this.setResult(Activity.RESULT_OK);

                            if(getIntent().getBooleanExtra("fromQIDSetting",false))
                            {
                                QidLoginActivity.this.finish();
                            }
                            else if(mFromClass != null)
                            {
                                if (mFromClass.equals("AuthLoginListener")) {
                                    Intent intent = new Intent(QidLoginActivity.this, ServerLogin.class);
                                    intent.putExtra("targetserver", getTargetServer().getUniqueID());
                                    startActivity(intent);
                                } else if (mFromClass.equals("MultipleServerLoginActivity")) {
                                    Intent intent = new Intent(QidLoginActivity.this, MultipleServerLoginActivity.class);
                                    intent.putExtra("targetserver", getTargetServer().getUniqueID());
                                    startActivity(intent);
                                }
                            }
                            else
                            {
                                Intent intent = new Intent(QidLoginActivity.this, ServerLogin.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            QidLoginActivity.this.finish();
                        }
                    });
                }
                else
                {
                    QidLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if(mProgressHandler != null)
                            {
                                mProgressHandler.sendEmptyMessage(2);
                            }
                            QBW_QidHelper.showGetCloudListFailedDlg(QidLoginActivity.this);
                        }
                    });
                }
            }
        });

        thread.start();
    }

    /**
     * Empty hook apart from logging; it is called on the worker thread in target-server mode just
     * before results go to the UI thread.
     */
    protected void beforeActivityFinished()
    {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin beforeActivityFinished()");
    }

    /**
     * Looks for mQid among the stored user IDs, then the stored IDs, then the first
     * comma-separated part of each stored email entry. The first hit returns true. All three lists
     * must be non-null, since their sizes are read.
     */
    private boolean isQidExistedInDb()
    {
        final ArrayList<String> qidInDb = mQidController.getQidListFromDB();
        final ArrayList<String> userIdInDb = mQidController.getUserIdListFromDB();
        final ArrayList<String> emailInDb = mQidController.getEmailListFromDB();

        // With all three lists empty the loops would find nothing anyway, so this early return
        // gives the same false result.
        if(qidInDb.size()==0 && userIdInDb.size()==0 && emailInDb.size()==0)
        {
            return false;
        }
        else
        {
            for(int index = 0; index < userIdInDb.size(); index++)
            {
                if(mQid.equals(userIdInDb.get(index)))
                {
                    return true;
                }
            }

            for(int index = 0; index < qidInDb.size(); index++)
            {
                if(mQid.equals(qidInDb.get(index)))
                {
                    return true;
                }
            }

            for(int index = 0; index < emailInDb.size(); index++)
            {
                // Only the part before the first comma is compared; an entry "first,second" is
                // compared as "first", and an entry without a comma is compared whole.
                final String emailFromDb = emailInDb.get(index).split(",")[0];

                if(mQid.equals(emailFromDb))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fetches the own, shared and organization lists and joins them into one list in that order.
     * It returns false when none of the fetches succeeded, when the joined list is empty, or when
     * no device scores as a match for the target server. Otherwise it updates the target and other
     * eligible servers, adds unmatched devices as new servers, writes the device list and returns
     * true.
     */
    private boolean compareTargetServerWithCloudDeviceList()
    {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin compareTargetServerWithCloudDeviceList()");

        final ArrayList<CloudDeviceInfo> deviceList = new ArrayList<>();
        final QCL_Server targetServer = getTargetServer();
        final QCL_CloudInfo cloudAccount = new QCL_CloudInfo("", mQid, "");

        // Each fetch is independent: a failure clears its flag but the remaining lists are still
        // fetched, so partial results are possible.
        if(mVlinkController.fetchMyDeviceList(cloudAccount))
        {
            mIsFetchMyDeviceList = true;

            for(int index = 0; index < mVlinkController.getMyDeviceList().size(); index++)
            {
                // Every device goes through checkMyQnapCloudExist before it is collected, and the
                // same happens in the other two loops.
                mQidController.checkMyQnapCloudExist(mVlinkController.getMyDeviceList().get(index));
                deviceList.add(mVlinkController.getMyDeviceList().get(index));
            }
        }
        else
        {
            mIsFetchMyDeviceList = false;
        }

        if(mVlinkController.fetchSharedDeviceList(cloudAccount))
        {
            mIsFetchSharedDeviceList = true;

            for(int index = 0; index < mVlinkController.getSharedToMeDeviceList().size(); index++)
            {
                mQidController.checkMyQnapCloudExist(mVlinkController.getSharedToMeDeviceList().get(index));
                deviceList.add(mVlinkController.getSharedToMeDeviceList().get(index));
            }
        }
        else
        {
            mIsFetchSharedDeviceList = false;
        }

        if(mVlinkController.fetchOrganizationDeviceList(cloudAccount))
        {
            mIsFetchOrganizationDeviceList = true;

            for(int index = 0; index < mVlinkController.getOrganizationDeviceList().size(); index++)
            {
                mQidController.checkMyQnapCloudExist(mVlinkController.getOrganizationDeviceList().get(index));
                deviceList.add(mVlinkController.getOrganizationDeviceList().get(index));
            }
        }
        else
        {
            mIsFetchOrganizationDeviceList = false;
        }

        // All three fetches failing returns false before anything is written, so the target counts
        // as unmatched.
        if(!mIsFetchMyDeviceList && !mIsFetchSharedDeviceList && !mIsFetchOrganizationDeviceList)
        {
            return false;
        }
        else
        {
            if(deviceList.size() == 0)
            {
                return false;
            }
            else
            {
                // One flag per entry of deviceList, set once that device is the best match for
                // some server; several servers may pick the same device.
                final Boolean[] cloudDeviceMatchDeviceIdFlags = new Boolean[deviceList.size()];
                Arrays.fill(cloudDeviceMatchDeviceIdFlags, false);

                final ArrayList<Integer> cloudDeviceMatchScoreList = new ArrayList<>();

                //check target server
                for (int index = 0; index < deviceList.size(); index++) {   //跟每一個 cloud device 做比較
                    // Scores are added in deviceList order, so the index from maxScoreIndex points
                    // into deviceList. With two own devices and one shared device, index 2 is the
                    // shared one.
                    int matchScore = mQidController.calculateSimilarScore(targetServer, deviceList.get(index));
                    cloudDeviceMatchScoreList.add(matchScore);
                }

                int topScoreIndex = mQidController.maxScoreIndex(cloudDeviceMatchScoreList);

                // -1 means no device qualifies for the target, and the method then returns false
                // without writing the device list.
                if (topScoreIndex > -1) {
                    QCL_Server similarDeviceServer = null;
                    cloudDeviceMatchDeviceIdFlags[topScoreIndex] = true;

                    // The device's belong type is copied onto the server; a device of any type
                    // other than 0, 1 or 4 leaves similarDeviceServer null, so the target is not
                    // updated.
                    if (deviceList.get(topScoreIndex).getBelongType() == 0)
                    {
                        similarDeviceServer = updateSimilarCloudDeviceToServer(targetServer, deviceList.get(topScoreIndex), 0);
                    } else if (deviceList.get(topScoreIndex).getBelongType() == 1) {
                        similarDeviceServer = updateSimilarCloudDeviceToServer(targetServer, deviceList.get(topScoreIndex), 1);
                    } else if(deviceList.get(topScoreIndex).getBelongType() == 4) {
                        similarDeviceServer = updateSimilarCloudDeviceToServer(targetServer, deviceList.get(topScoreIndex), 4);
                    }

                    if (similarDeviceServer != null) {
                        mServerController.updateServer(similarDeviceServer.getUniqueID(), similarDeviceServer);
                    }

                    //update other servers -> same to target server
                    final ArrayList<QCL_Server> serverList = mServerController.getServerList();

                    for (int index = 0; index < serverList.size(); ++index)          //把每一個 server 都跟 cloud devices 做比較
                    {
                        // Only servers with no ID yet, or with this same ID, are re-matched;
                        // servers tied to another ID are left alone.
                        if(serverList.get(index).getQid().isEmpty() || serverList.get(index).getQid().equals(mQid))
                        {

                            // The target was handled above and is skipped here.
                            if(!serverList.get(index).getUniqueID().equals(targetServer.getUniqueID()))
                            {
                                // The score list is reused, so it must be cleared; otherwise
                                // indexes would no longer line up with deviceList.
                                cloudDeviceMatchScoreList.clear();

                                for(int count = 0; count < deviceList.size(); ++count)               //跟每一個 cloud device 做比較
                                {
                                    int matchScore = mQidController.calculateSimilarScore(serverList.get(index), deviceList.get(count));
                                    cloudDeviceMatchScoreList.add(matchScore);
                                }

                                topScoreIndex = mQidController.maxScoreIndex(cloudDeviceMatchScoreList);

                                if (topScoreIndex > -1)
                                {
                                    cloudDeviceMatchDeviceIdFlags[topScoreIndex] = true;

                                    if (deviceList.get(topScoreIndex).getBelongType() == 0)
                                    {
                                        similarDeviceServer = updateSimilarCloudDeviceToServer(serverList.get(index), deviceList.get(topScoreIndex), 0);
                                    } else if (deviceList.get(topScoreIndex).getBelongType() == 1) {
                                        similarDeviceServer = updateSimilarCloudDeviceToServer(serverList.get(index), deviceList.get(topScoreIndex), 1);
                                    }
                                    else if(deviceList.get(topScoreIndex).getBelongType() == 4)
                                    {
                                        similarDeviceServer = updateSimilarCloudDeviceToServer(serverList.get(index), deviceList.get(topScoreIndex), 4);
                                    }
                                }

                                if (similarDeviceServer != null)
                                {
                                    mServerController.updateServer(similarDeviceServer.getUniqueID(), similarDeviceServer);
                                }
                            }
                        }
                    }

                    for (int index = 0; index < deviceList.size(); index++)     //未比對到的 Device，則新增 Server
                    {
                        // Unmatched devices are created as new servers only for belong types 0, 1
                        // and 4; any other type is skipped.
                        if (cloudDeviceMatchDeviceIdFlags[index].booleanValue() == false) {
                            if (deviceList.get(index).getBelongType() == 0)
                            {
                                mServerController.newServer(copyCloudDeviceToServer(deviceList.get(index), 0));
                            }
                            else if (deviceList.get(index).getBelongType() == 1)
                            {
                                mServerController.newServer(copyCloudDeviceToServer(deviceList.get(index), 1));
                            }
                            else if (deviceList.get(index).getBelongType() == 4)
                            {
                                mServerController.newServer(copyCloudDeviceToServer(deviceList.get(index), 4));
                            }
                        }
                    }

                    //更新 cloud device
                    mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, deviceList);

                    // The device list is written here without the delete that the merge path does
                    // first.
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
    }

    //將 cloudDeviceList 與 qclServerList 資料進行比較
    private void mergeCloudDeviceListToServerList()
    {
        // Rebuilds mQclServerList from the saved servers and the freshly fetched cloud devices,
        // then writes it back. Every saved server is deleted first and then re-added, so each
        // branch below must place every saved server into mQclServerList. When all three fetches
        // fail, nothing is deleted or written and the list stays empty.
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin mergeCloudDeviceListToServerList()");

        final ArrayList<CloudDeviceInfo> deviceList = new ArrayList<>();

        // Cleared rather than replaced when it exists, so earlier merge results never mix with
        // this one.
        if (mQclServerList == null)
        {
            mQclServerList = new ArrayList<>();
        } else {
            mQclServerList.clear();
        }

        // Only the ID is filled in; the fetch calls below take this account object.
        final QCL_CloudInfo cloudAccount = new QCL_CloudInfo("", mQid, "");

        // The fetch pattern matches the compare method, with the same concatenation order of own,
        // shared and organization devices.
        if(mVlinkController.fetchMyDeviceList(cloudAccount))
        {
            mIsFetchMyDeviceList = true;

            for(int index = 0; index < mVlinkController.getMyDeviceList().size(); index++)
            {
                mQidController.checkMyQnapCloudExist(mVlinkController.getMyDeviceList().get(index));
                deviceList.add(mVlinkController.getMyDeviceList().get(index));
            }
        }
        else
        {
            mIsFetchMyDeviceList = false;
        }

        if(mVlinkController.fetchSharedDeviceList(cloudAccount))
        {
            mIsFetchSharedDeviceList = true;

            for(int index = 0; index < mVlinkController.getSharedToMeDeviceList().size(); index++)
            {
                mQidController.checkMyQnapCloudExist(mVlinkController.getSharedToMeDeviceList().get(index));
                deviceList.add(mVlinkController.getSharedToMeDeviceList().get(index));
            }
        }
        else
        {
            mIsFetchSharedDeviceList = false;
        }

        if(mVlinkController.fetchOrganizationDeviceList(cloudAccount))
        {
            mIsFetchOrganizationDeviceList = true;

            for(int index = 0; index < mVlinkController.getOrganizationDeviceList().size(); index++)
            {
                mQidController.checkMyQnapCloudExist(mVlinkController.getOrganizationDeviceList().get(index));
                deviceList.add(mVlinkController.getOrganizationDeviceList().get(index));
            }
        }
        else
        {
            mIsFetchOrganizationDeviceList = false;
        }

        // Even one successful list is enough to rewrite the database, so devices from a failed
        // list are absent from the stored device list until the next merge.
        if(mIsFetchMyDeviceList || mIsFetchSharedDeviceList || mIsFetchOrganizationDeviceList)
        {
            // The old device records for this ID are removed before the new list is written, so
            // devices no longer in the cloud do not linger.
            mQidController.deleteCloudDeviceListFromDB(mQid);

            //更新 cloud device
            mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, deviceList);

            // The list is read before deletion and becomes the source for the rebuild; after this
            // loop the rebuilt entries are written back at the end.
            final ArrayList<QCL_Server> serverList = mServerController.getServerList();

            for (int index = 0; index < serverList.size(); index++)
            {
                mServerController.deleteServer(serverList.get(index).getUniqueID());
            }

            if (deviceList.size() == 0)     //如果 cloudDeviceList 沒有東西，新的 qidServerList 就直接複製 databaseNasList
            {
                // mQclServerList becomes the same list object as serverList, so every saved server
                // is kept unchanged.
                mQclServerList = serverList;
            } else if (serverList.size() == 0)             //如果 databaseNasList 沒有東西，直接將 cloudDeviceList 複製到 qidServerList
            {
                // With no saved servers, each device of belong type 0, 1 or 4 becomes a new
                // server, and devices of other types are dropped.
                for (int index = 0; index < deviceList.size(); ++index) {
                    if (deviceList.get(index).getBelongType() == 0)
                    {
                        mQclServerList.add(copyCloudDeviceToServer(deviceList.get(index), 0));
                    } else if (deviceList.get(index).getBelongType() == 1)
                    {
                        mQclServerList.add(copyCloudDeviceToServer(deviceList.get(index), 1));
                    } else if (deviceList.get(index).getBelongType() == 4)
                    {
                        mQclServerList.add(copyCloudDeviceToServer(deviceList.get(index), 4));
                    }
                }
            } else              //如果 cloudDeviceList 跟 databaseNasList 皆有值，將 cloudDeviceList 與 databaseNasList 資料進行比較
            {
                // Same flag scheme as in compareTargetServerWithCloudDeviceList: one flag per
                // device index, set when some server picks that device.
                final Boolean[] cloudDeviceMatchDeviceIdFlags = new Boolean[deviceList.size()];
                Arrays.fill(cloudDeviceMatchDeviceIdFlags, false);

                final ArrayList<Integer> cloudDeviceMatchScoreList = new ArrayList<>();

                for(int index = 0; index < serverList.size(); ++index)      //把每一個 server 都跟 cloud devices 做比較
                {

                    //屬於其他 QID 的 server 直接保留，不必繼續比較
                    if(!serverList.get(index).getQid().isEmpty() && !serverList.get(index).getQid().equals(mQid))
                    {
                        mQclServerList.add(serverList.get(index));
                        continue;
                    }

                    // Cleared for each server so score positions keep matching device positions.
                    cloudDeviceMatchScoreList.clear();

                    for(int count = 0; count < deviceList.size(); ++count)               //跟每一個 cloud device 做比較
                    {
                        int matchScore = mQidController.calculateSimilarScore(serverList.get(index), deviceList.get(count));
                        cloudDeviceMatchScoreList.add(matchScore);
                    }

                    // -1 means no device scored as a match, and the else branch below then keeps
                    // the server as it was.
                    int topScoreIndex = mQidController.maxScoreIndex(cloudDeviceMatchScoreList);

                    if (topScoreIndex > -1)
                    {
                        cloudDeviceMatchDeviceIdFlags[topScoreIndex] = true;

                        if (deviceList.get(topScoreIndex).getBelongType() == 0)
                        {
                            mQclServerList.add(updateSimilarCloudDeviceToServer(serverList.get(index), deviceList.get(topScoreIndex), 0));
                        } else if (deviceList.get(topScoreIndex).getBelongType() == 1)
                        {
                            mQclServerList.add(updateSimilarCloudDeviceToServer(serverList.get(index), deviceList.get(topScoreIndex), 1));
                        } else if (deviceList.get(topScoreIndex).getBelongType() == 4)
                        {
                            mQclServerList.add(updateSimilarCloudDeviceToServer(serverList.get(index), deviceList.get(topScoreIndex), 4));
                        }
                        else
                        {
                            mQclServerList.add(serverList.get(index));
                        }
                    }
                    else            //無相符的 cloud device，保留原本的 server
                    {
                        mQclServerList.add(serverList.get(index));
                    }
                }

                for (int index = 0; index < deviceList.size(); ++index)     //未比對到的 Device，則新增 Server
                {
                    // Any device no server picked is turned into a new server, limited to belong
                    // types 0, 1 and 4.
                    if (cloudDeviceMatchDeviceIdFlags[index].booleanValue() == false) {
                        if (deviceList.get(index).getBelongType() == 0)
                        {
                            mQclServerList.add(copyCloudDeviceToServer(deviceList.get(index), 0));
                        }
                        else if (deviceList.get(index).getBelongType() == 1)
                        {
                            mQclServerList.add(copyCloudDeviceToServer(deviceList.get(index), 1));
                        }
                        else if (deviceList.get(index).getBelongType() == 4)
                        {
                            mQclServerList.add(copyCloudDeviceToServer(deviceList.get(index), 4));
                        }
                    }
                }
            }

            //update DB
            final QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(this);

            // Walks the merged list from last to first, so newServer receives servers in reverse
            // of the merged order. Servers that the controller still finds by unique ID are
            // updated without changing their order; the rest are inserted as new.
            for(int index = mQclServerList.size() - 1; index >= 0; index--)
            {
                final String serverUniqueID = mQclServerList.get(index).getUniqueID();

                if(mServerController.getServerByUniqueID(serverUniqueID) != null)
                {
                    mServerController.updateServerNoChangeOrderToDB(serverUniqueID, mQclServerList.get(index));
                }
                else
                {
                    mServerController.newServer(mQclServerList.get(index));
                }

                // Save QID to permission table (if the qid is not null or empty)
                if(!TextUtils.isEmpty(serverUniqueID) && !TextUtils.isEmpty(mQclServerList.get(index).getQid())) {
                    // Permission is only ever set to true here; a server without an ID leaves its
                    // permission entry untouched.
                    manager.setCloudAccessPermission(serverUniqueID,true);
                }
            }
        }
    }

    /**
     * Builds a new server from a cloud device, using the device name as both name and host. The
     * cloud address comes from the device when present; otherwise it is built from the device name
     * plus the alpha or production suffix, and it is not set when neither site is active. A null
     * device returns null.
     */
    private QCL_Server copyCloudDeviceToServer(CloudDeviceInfo cloudDevice, int deviceType) {
        if (cloudDevice != null) {
            QCL_Server qclServer = new QCL_Server();

            qclServer.setName(cloudDevice.getDeviceName());
            qclServer.setHost(cloudDevice.getDeviceName());
            qclServer.setModelName(cloudDevice.getModelName());
            qclServer.setDisplayModelName(cloudDevice.getDisplayModelName());
            qclServer.setMAC0(cloudDevice.getMac0());

            if(cloudDevice.getMyQNAPcloudAddress() != null && !cloudDevice.getMyQNAPcloudAddress().equals(""))
            {
                qclServer.setMycloudnas(cloudDevice.getMyQNAPcloudAddress());
            }
            else if(cloudDevice.getDeviceName() != null && !cloudDevice.getDeviceName().equals(""))
            {
                if(VlinkController1_1.useAlphaSite())
                {
                    qclServer.setMycloudnas(cloudDevice.getDeviceName() + QCL_QNAPCommonResource.MYQNAPCLOUD_ALPHA_FULL_PATH);
                }
                else if(VlinkController1_1.useProductionSite())
                {
                    qclServer.setMycloudnas(cloudDevice.getDeviceName() + QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH);
                }
            }

            qclServer.setQid(mQid);
            qclServer.setDeviceId(cloudDevice.getDeviceId());
            qclServer.setCloudDeviceBelongType(deviceType);

            // Internal and external HTTP and HTTPS ports are copied one to one from the device.
            qclServer.setInternalHttpPort(cloudDevice.getInternalPort());
            qclServer.setInternalHttpsPort(cloudDevice.getInternalSslPort());
            qclServer.setExternalHttpPort(cloudDevice.getExternalPort());
            qclServer.setExternalHttpsPort(cloudDevice.getExternalSslPort());

            String ipListString = "";

            // LAN addresses are joined with ';' and no trailing separator, so three entries "a",
            // "b", "c" become "a;b;c", and an empty list gives "".
            for (int count = 0; count < cloudDevice.getLanIpV4List().size(); ++count) {
                if (count == cloudDevice.getLanIpV4List().size() - 1) {
                    ipListString += cloudDevice.getLanIpV4List().get(count);
                } else {
                    ipListString += cloudDevice.getLanIpV4List().get(count) + ";";
                }
            }

            qclServer.setLocalIPstring(ipListString);

            // Each WAN entry is passed to setExternalIP in turn, so the last entry is the one set
            // last, and an empty list leaves the external IP untouched.
            for (int count = 0; count < cloudDevice.getWanIpV4List().size(); ++count) {
                qclServer.setExternalIP(cloudDevice.getWanIpV4List().get(count));
            }

            return qclServer;
        } else {
            return null;
        }
    }

    /**
     * Updates the given server in place and returns that same object, not a copy, so callers can
     * pass the result to updateServer by its unique ID. Unlike copyCloudDeviceToServer, it keeps
     * the server's existing name and host and overwrites model, MAC, cloud address, ID, device ID,
     * belong type, ports and IP fields from the device.
     */
    private QCL_Server updateSimilarCloudDeviceToServer(QCL_Server updateServer, CloudDeviceInfo cloudDevice, int deviceType) {
        if (cloudDevice != null) {
            QCL_Server qclServer = updateServer;

            qclServer.setModelName(cloudDevice.getModelName());
            qclServer.setDisplayModelName(cloudDevice.getDisplayModelName());
            qclServer.setMAC0(cloudDevice.getMac0());

            if(cloudDevice.getMyQNAPcloudAddress() != null && !cloudDevice.getMyQNAPcloudAddress().equals(""))
            {
                qclServer.setMycloudnas(cloudDevice.getMyQNAPcloudAddress());
            }
            else if(cloudDevice.getDeviceName() != null && !cloudDevice.getDeviceName().equals(""))
            {
                if(VlinkController1_1.useAlphaSite())
                {
                    qclServer.setMycloudnas(cloudDevice.getDeviceName() + QCL_QNAPCommonResource.MYQNAPCLOUD_ALPHA_FULL_PATH);
                }
                else if(VlinkController1_1.useProductionSite())
                {
                    qclServer.setMycloudnas(cloudDevice.getDeviceName() + QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH);
                }
            }

            qclServer.setQid(mQid);
            qclServer.setDeviceId(cloudDevice.getDeviceId());
            qclServer.setCloudDeviceBelongType(deviceType);

            qclServer.setInternalHttpPort(cloudDevice.getInternalPort());
            qclServer.setInternalHttpsPort(cloudDevice.getInternalSslPort());
            qclServer.setExternalHttpPort(cloudDevice.getExternalPort());
            qclServer.setExternalHttpsPort(cloudDevice.getExternalSslPort());

            String ipListString = "";

            for (int count = 0; count < cloudDevice.getLanIpV4List().size(); ++count) {
                if (count == cloudDevice.getLanIpV4List().size() - 1) {
                    ipListString += cloudDevice.getLanIpV4List().get(count);
                } else {
                    ipListString += cloudDevice.getLanIpV4List().get(count) + ";";
                }
            }

            qclServer.setLocalIPstring(ipListString);

            for (int count = 0; count < cloudDevice.getWanIpV4List().size(); ++count) {
                qclServer.setExternalIP(cloudDevice.getWanIpV4List().get(count));
            }

            return qclServer;
        } else {
            return null;
        }
    }

    /**
     * Fixed at 3 here; it is public and non-final, so a subclass can return another value.
     */
    public int getCloudServerSiteType()
    {
        return 3;
    }

    /**
     * Reads the asset line by line as key=value, storing the text after the first '=' into the
     * matching field. Keys are matched with contains, not equality. In alpha-site mode only the
     * app_alpha_id and app_alpha_key lines fill the ID and key, and otherwise only app_id and
     * app_key do. A failure to open or read the asset is logged, and the fields keep whatever they
     * held.
     */
    private void loadDataFromAsset(Context context)
    {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = context.getAssets().open("Vlink_Info_1_1.txt");
            if (is != null) {
                reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null){
                    // For "app_name=Demo" the '=' is at index 8, so the value is "Demo"; a line
                    // without '=' gives indexOf -1, and the whole line becomes the value.
                    String value = line.substring(line.indexOf("=")+1);
                    // Only one of these three keys is taken per line, tested in this order, though
                    // the same line is still checked against the ID, key and version keys below.
                    if(line.contains("package_name")){
                        mAppPackageName = value;
                    }else if(line.contains("app_name")){
                        mAppName = value;
                    }else if(line.contains("redir_url")){
                        mRedUrl = value;
                    }

                    if(VlinkController1_1.useAlphaSite()){
                        if(line.contains("app_alpha_id")){
                            mAppId = value;
                        }else if(line.contains("app_alpha_key")){
                            mAppKey = value;
                        }
                    }
                    else {
                        if(line.contains("app_id")){
                            mAppId = value;
                        }else if(line.contains("app_key")){
                            mAppKey = value;
                        }
                    }

                    if(line.contains("fetch_qidinfo_version"))
                    {
                        if(value != null && !value.isEmpty())
                        {
                            mFetchQidInfoVersion = Integer.parseInt(value);
                        }
                    }
                }
            }
        } catch (IOException e) {
            DebugLog.log(e);
        }finally {
            // Each close has its own try, so a failure closing the stream still lets the reader be
            // closed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
