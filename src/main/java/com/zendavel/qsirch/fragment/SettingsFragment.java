/*
 * Runs the app's settings screen: it loads a preference XML into the "qsirch_preferences" file and
 * reacts to changes by updating global config, stopping downloads over a new size limit, starting
 * the passcode flow, confirming history clearing and applying the theme. Worker threads measure
 * the app cache and the download folder and post their results back to the main thread through a
 * handler or runOnUiThread. The QID section is rebuilt from database rows, and an AsyncTask then
 * fetches account avatars. Lifecycle order matters: onAttach stores the context,
 * onCreatePreferences loads the XML, onActivityCreated opens the SharedPreferences and builds the
 * UI, initPreferenceData registers the change listener last, and onDetach unregisters it. Results
 * from sign-in, sign-out, folder selection and passcode screens all return through
 * onActivityResult.
 */
package com.zendavel.qsirch.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.zendavel.login.common.CommonResource;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.login.qid.QIDManageActivity;
import com.zendavel.login.qid.QidLoginActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.AuthenticationActivity;
import com.zendavel.qsirch.activity.DeveloperActivity;
import com.zendavel.qsirch.activity.RegionSettingActivity;
import com.zendavel.qsirch.common.QsirchCommonResource;
import com.zendavel.qsirch.database.DBUtility;
import com.zendavel.qsirch.service.DownloadService;
import com.zendavel.qsirch.util.AlertDialogProcess;
import com.zendavel.qsirch.util.AppPreferences;
import com.zendavel.qsirch.util.CacheParse;
import com.zendavel.qsirch.util.ChooseFolderWithPermission;
import com.zendavel.qsirch.util.DownloadFolderPermissionCallback;
import com.zendavel.qsirch.util.DownloadUtils;
import com.zendavel.qsirch.util.FailedReason;
import com.zendavel.qsirch.util.ItemProcessListenerInterface;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.util.ThemeHelper;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidDetailActivity;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.debugtools.LogReporter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import openintent.util.FileSizeConvert;

/**
 * Acts both as the SharedPreferences change listener and as the click listener that
 * initQidAccountList attaches to the sign-in entry and to every account row.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public static final String SETTING_BROADCAST = "com.qanp.qsirch.action.setting";
    /**
     * Request code passed when starting RegionSettingActivity from the region preference.
     */
    public static final int RESULT_REGION_SETTINGS = 12;
    /**
     * Key used both in each account preference's extras bundle and as the Intent extra naming the
     * account for the QID manage screen.
     */
    public static final String QID = "qid";
    /**
     * Static, so every instance shares it; it holds the size-limit index that last passed the
     * free-space check, and onSharedPreferenceChanged hands it to the used-size thread as the
     * index to restore when space runs out.
     */
    public static int prevSelectIndex;
    public static final int REQUEST_CODE_QID_LOGIN = 1;
    public static final int REQUEST_CODE_QID_LOGOUT = 2;
    public static final int REQUEST_CODE_QID_LOGOUT_KEEP = 3;
    public static final int REQUEST_CODE_AUTHENTICATION_ENABLE = 10;
    public static final int REQUEST_CODE_AUTHENTICATION_DISABLE = 11;

    /**
     * Set in onAttach; every UI post in this class casts it to Activity, so the fragment must be
     * attached to an Activity.
     */
    private Context context;
    private Preference mBtnLocalFolderUsed = null;
    private Preference mBtnLocalFolderPath = null;
    private String mCacheSize;
    private Preference mBtnCache = null;

    private SwitchPreferenceCompat mHistoryCheckBoxPreference = null;
    private SwitchPreferenceCompat mGoogleAnalyticSwitchPreference = null;
    private SwitchPreferenceCompat mFingerprintSwitchPreference = null;
    private Preference mRegion = null;
    private QCL_File f_local;
    private ListPreference mLocalFolderSizePrefrence = null;
    private ListPreference mFileExistsPreference = null;
    private Preference mDeveloperOption = null;
    private LinearLayout mCleanCache = null;
    private Preference mAppearance = null;
    /**
     * Starts empty, so the first updateDownloadFolderPathLayout call only records the path and
     * moves no download tasks.
     */
    private String mPrevoiusDownloadFolderPath = "";
    private DownloadService mDownloadService = null;
    private Dialog mProcessDialog = null;
    /**
     * A LinkedHashMap keyed by qid keeps the database cursor order for the rows added to the
     * screen; a repeated qid replaces the earlier row's preference.
     */
    private HashMap<String, Preference> qidAccountListMap = new LinkedHashMap<>();
    /**
     * Kept so a newer avatar load can cancel an older one that is still running.
     */
    private AsyncGetQidIconTask mQidTask = null;
    private Handler mProgressHandler = null;
    private Thread mSignoutQidThread = null;
    private QBW_ServerController serverController;
    private QBW_ServerController mServerController;
    /**
     * Set before onActivityResult flips the fingerprint switch back in code, so the change
     * callback that follows does not open AuthenticationActivity again; each fingerprint change
     * event clears it.
     */
    private boolean changeByActivityResult = false;
    public static final String KEY_PERMISSION_CHECK_FOLDER = "permission_check_folder";

    /**
     * Built with the looper of the thread that constructs the fragment; it receives the message
     * sent after the cache size has been computed.
     */
    private Handler mHandlerCache = new HandlerCache(this);

    /**
     * Saves the chosen folder as the download path, refreshes the path summary (which may move
     * unfinished tasks), and then recomputes used space, restoring the current size selection if
     * the new folder lacks room.
     */
    private ChooseFolderWithPermission.IChooseFolderCallback mChooseFolderCallback = new ChooseFolderWithPermission.IChooseFolderCallback() {
        @Override
        public void onChooseFolderResult(String folder) {
            mLocalFolderSizePrefrence = (ListPreference) findPreference("local_folder_size");
            String localFolderSize = mLocalFolderSizePrefrence.getValue();
            // Index of the size limit selected right now, which the out-of-space dialog restores.
            int prevSelectIndex = mLocalFolderSizePrefrence.findIndexOfValue(localFolderSize);
            QBW_ChooseFolderWithPermission.setAsDownloadFolderPath(context, folder);
            updateDownloadFolderPathLayout();
            startGetDownloadFolderUsedSizeThread(prevSelectIndex);
        }
    };
    /**
     * Shows a modal progress dialog while unfinished download tasks are moved to a new folder, and
     * dismisses it on failure, completion or cancel; each callback hops to the UI thread because
     * the caller may run elsewhere.
     */
    private ItemProcessListenerInterface processListener = new ItemProcessListenerInterface() {
        @Override
        public void onProcessingStarted() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The dialog is created on first use and reused, so repeated start events
                        // do not stack dialogs.
                        if (mProcessDialog == null) {
                            mProcessDialog = QBU_DialogManager.showTransparentDialog(context, false, true, "");
                        }
                        if (mProcessDialog != null && !mProcessDialog.isShowing())
                            mProcessDialog.show();
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
            });
        }

        @Override
        public void onProcessingFailed(FailedReason reason) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProcessDialog != null)
                        mProcessDialog.dismiss();
                }
            });
        }

        @Override
        public void onProcessingComplete() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProcessDialog != null)
                        mProcessDialog.dismiss();
                }
            });
        }

        @Override
        public void onProcessingCancelled() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProcessDialog != null)
                        mProcessDialog.dismiss();
                }
            });
        }
    };
    private VlinkController1_1 mVlinkController = null;
    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the shared server controller; onStop uses it to save or delete auto-login data.
        serverController = ServerControlManager.getInstance(getContext());
    }

    /**
     * Holds the fragment only weakly, so a message still waiting in the queue does not keep a
     * destroyed fragment alive. Any message copies mCacheSize, which the worker wrote before
     * sending, into the cache summary.
     */
    private static class HandlerCache extends Handler {
        WeakReference<SettingsFragment> mFragment;

        public HandlerCache(SettingsFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingsFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.mBtnCache.setSummary(fragment.mCacheSize);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume because the user may come back from the folder picker, the
        // region screen or the developer settings.
        updateDownloadFolderPathLayout();
        updateRegionDisplay();
        updateDeveloperUIVisibility();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration at the end of initPreferenceData.
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void setDivider(Drawable divider) {
        // Ignores the argument and always installs a transparent divider.
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        // Ignores the argument and always sets the divider height to zero.
        super.setDividerHeight(0);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Set before the XML is added so the preferences read and write the same file that
        // onActivityCreated opens.
        getPreferenceManager().setSharedPreferencesName("qsirch_preferences");
        // Returning false leaves each click to the default handling and to the per-preference
        // listeners.
        getPreferenceManager().setOnPreferenceTreeClickListener(new PreferenceManager.OnPreferenceTreeClickListener() {
            @Override
            public boolean onPreferenceTreeClick(Preference preference) {
                return false;
            }
        });
        // Picks the XML variant used when night mode is supported.
        if(ThemeHelper.isSupportNightMode()){
            addPreferencesFromResource(R.xml.system_setting_android_10);
        } else {
            addPreferencesFromResource(R.xml.system_setting);
        }
        // Waiting-dialog handler; signoutQidAccount sends message 1 to show it and message 2 to
        // close it.
        mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, null);
        if (mVlinkController == null) {
            mVlinkController = new VlinkController1_1(context);
        }
        mServerController = ServerControlManager.getInstance(context);
    }

    /**
     * First marks logged-in servers for auto-login, then deletes the auto-login table if the
     * auto_login switch is now off; that switch is mirrored into is_auto_login, which
     * saveAutoLoginStatus reads.
     */
    @Override
    public void onStop() {
        saveAutoLoginStatus();
        if (!mSharedPreferences.getBoolean("auto_login", true)) {
            serverController.deleteAutoLoginTableFromDB();
        }
        super.onStop();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be opened before initPreferenceUI, because initPreferenceData registers the
        // listener on this instance and onDetach unregisters it.
        mSharedPreferences = context.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE);
        initPreferenceUI();
        initQidAccountList();
    }

    /**
     * Called for every key. The first steps copy the auto_login and history flags into
     * SystemConfig and AppPreferences whatever key changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        DebugLog.log("[QNAP]---SettingFragment onSharedPreferenceChanged() key:"+key);
        SystemConfig.AUTO_LOGIN = mSharedPreferences.getBoolean("auto_login", true);
        SystemConfig.HISTORY = mSharedPreferences.getBoolean("historySetting", true);
        AppPreferences.getAppPreferences(getContext()).putBoolean("is_auto_login", mSharedPreferences.getBoolean("auto_login", true));
        // Applies a new download size limit: it stores the limit globally, rechecks free space,
        // and stops any item that is downloading now and is larger than the limit. For a limit of
        // "1000", a downloading item of 1500 bytes is stopped, while a queued item of the same
        // size is left alone.
        if (key.equals("local_folder_size")) {
            String limitSize = mSharedPreferences.getString("local_folder_size", "524288000");
            DebugLog.log("[QNAP]---limitSize:"+limitSize);
            SystemConfig.SETTING_LOCALFOLDER_SIZE = limitSize;
            int localFolderSizeIndex = mLocalFolderSizePrefrence.findIndexOfValue(limitSize);
            DebugLog.log("[QNAP]---localFolderSize list index:" + localFolderSizeIndex);

            // Passes the static index, which is the last selection that passed the space check, so
            // the out-of-space dialog reverts to it and not to the value just chosen.
            startGetDownloadFolderUsedSizeThread(prevSelectIndex);

            // The download service is fetched lazily from the shared resource and stays null if
            // none exists, in which case no item is stopped.
            if (mDownloadService == null)
                mDownloadService = QsirchCommonResource.getDownloadService();
            if( mDownloadService != null) {
                for(int i = 0;i<mDownloadService.getDownloadList().size();i++) {
                    // status 4: item is downloading
                    if ((mDownloadService.getDownloadList().get(i).mTransferStatus == 4) && (mDownloadService.getDownloadList().get(i).getFileSize() > Long.parseLong(limitSize,10))) {
                        DebugLog.log("[QNAP]---onSharedPreferenceChanged(): stop downloading file over limit size");
                        mDownloadService.stopItem(mDownloadService.getDownloadList().get(i));
                    }
                }
            }
        }
        // Any list preference gets the label of its selected entry as its summary.
        final Preference preference = findPreference(key);

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(listPreference.getEntry());
        }
        // Turning the switch on opens AuthenticationActivity in create mode (ENABLE request);
        // turning it off opens it in lock mode and returns to settings afterwards (DISABLE
        // request). Both are skipped when the change came from onActivityResult or when the
        // fragment is no longer added.
        if(key.equals("fingerprint_passcode")){
            if(!changeByActivityResult) {
                if(isAdded()) {
                    Intent intent = new Intent();
                    intent.setClass(context, AuthenticationActivity.class);
                    Bundle bundle = new Bundle();
                    if (sharedPreferences.getBoolean("fingerprint_passcode", false)) {
                        bundle.putInt(AuthenticationActivity.MODE, AuthenticationActivity.CREATE_MODE);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION_ENABLE);
                    } else {
                        bundle.putInt(AuthenticationActivity.MODE, AuthenticationActivity.LOCK_MODE);
                        bundle.putInt(AuthenticationActivity.FINISH_MODE, AuthenticationActivity.TO_SETTING);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION_DISABLE);
                    }
                }
            }
            changeByActivityResult = false;
        } else if(key.equals("historySetting")){
            // Turning history off asks for confirmation. Cancel checks the switch again, which
            // fires this callback with history on, so no second dialog appears; OK clears the
            // stored history table. Touching outside cannot dismiss the dialog.
            if(!sharedPreferences.getBoolean("historySetting",false)){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.disable_history_alert));
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHistoryCheckBoxPreference.setChecked(true);
                    }
                });
                builder.setPositiveButton(context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DBUtility.clearHistoryTable(context);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else if(key.equals("appearance")){
            // Falls back to "DEFAULT" when no appearance has been stored.
            String appearance = mSharedPreferences.getString("appearance", "DEFAULT");
            ThemeHelper.applyTheme(appearance);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100: // choose folder on Android Q and later
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(context, R.string.other_path_note, Toast.LENGTH_LONG).show();
                } else if (resultCode == Activity.RESULT_OK) {
                    // The picked tree Uri is turned into an absolute path and normalised with
                    // formatDir, the same normaliser applied to the expected folder, so the two
                    // strings can be compared.
                    Uri treeUri = data.getData();
                    String userTreeUri = QCL_SAFFunc.getAbsolutePath(context, treeUri, true);
                    userTreeUri = QBW_ChooseFolderWithPermission.formatDir(userTreeUri);
                    // The expected folder comes from the host activity's launch Intent; if that
                    // extra is missing, the value stays null and the mismatch dialog is shown.
                    Intent intent = requireActivity().getIntent();
                    String permissionCheckFolder = null;
                    if(intent != null && intent.hasExtra(KEY_PERMISSION_CHECK_FOLDER)) {
                        permissionCheckFolder = QBW_ChooseFolderWithPermission.formatDir(intent.getStringExtra(KEY_PERMISSION_CHECK_FOLDER));
                    }

                    // Only a match with the expected folder stores the folder permission and
                    // applies the folder through the choose-folder callback.
                    if(permissionCheckFolder != null && permissionCheckFolder.equals(userTreeUri)) {
                        ChooseFolderWithPermission.shouldSetDocumentFolderPermissions(requireActivity(), requestCode, resultCode, data);
                        mChooseFolderCallback.onChooseFolderResult(permissionCheckFolder);
                    } else {
                        new AlertDialog.Builder(context)
                                .setTitle(getString(R.string.folder_mismatch))
                                .setMessage(String.format(getString(R.string.please_select_the_same_folder_as_below), permissionCheckFolder))
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    dialog.dismiss();
                                    Toast.makeText(context, R.string.other_path_note, Toast.LENGTH_LONG).show();
                                })
                                .show();
                    }
                }
                break;
            // Result of the QID manage screen that openManageQIDScreen starts; the account list is
            // rebuilt only on OK.
            case REQUEST_CODE_QID_LOGOUT_KEEP:
                if (resultCode == Activity.RESULT_OK)
                    initQidAccountList();
                break;
            case 102: // download folder permission request
                // Permission handling is passed to DownloadUtils; when access is granted to a
                // non-empty path, the flow continues as if that folder had just been chosen.
                DownloadUtils.setDownloadFolderPermission(
                        requireActivity(),
                        requestCode,
                        resultCode,
                        data,
                        new DownloadFolderPermissionCallback() {
                            @Override
                            public void onDownloadFolderPermissionSet(String folderPath) {
                                Toast.makeText(context,
                                        getString(R.string.permission_need_access_permission, folderPath),
                                        Toast.LENGTH_SHORT).show();
                                // Continue processing task after permission granted.
                                if (folderPath != null && !folderPath.isEmpty()) {
                                    if(mChooseFolderCallback != null)
                                        mChooseFolderCallback.onChooseFolderResult(folderPath);
                                }
                            }

                            @Override
                            public void onDownloadFolderPermissionNotSet() {
                                Toast.makeText(context, getString(R.string.permission_folder_not_get, QBW_ChooseFolderWithPermission.getPermissionChooseFolder()),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                break;
            case REQUEST_CODE_QID_LOGIN:
                // The list is rebuilt whatever the result; the debug toast only reports the
                // outcome.
                initQidAccountList();
                if (resultCode == Activity.RESULT_OK) {
                    DebugToast.show(context, "QID Login Success!", Toast.LENGTH_LONG);
                } else {
                    DebugToast.show(context, "QID Login Failed!", Toast.LENGTH_LONG);
                }
                break;

            case REQUEST_CODE_QID_LOGOUT:
                if (resultCode == Activity.RESULT_OK) {
                    // The detail screen returns the account and whether its devices should be
                    // kept, and these decide which sign-out branch runs.
                    String qid = data.getStringExtra("ACCOUNT_INFO");
                    boolean keeplogoutDevice = data.getBooleanExtra("KEEP_LOGOUT_DEVICE", false);
                    signoutQidAccount(qid, keeplogoutDevice);
                }
                break;

            case REQUEST_CODE_AUTHENTICATION_ENABLE:
                // OK stores the lock as on; cancel flips the switch back off, with the flag set so
                // that flip starts no new authentication. Other result codes change nothing.
                if(resultCode == Activity.RESULT_OK) {
                    AppPreferences.getAppPreferences(context).putBoolean("isLocked", true);
                } else if (resultCode == Activity.RESULT_CANCELED){
                    changeByActivityResult = true;
                    mFingerprintSwitchPreference.setChecked(false);
                    AppPreferences.getAppPreferences(context).putBoolean("isLocked", false);
                }
                break;
            case REQUEST_CODE_AUTHENTICATION_DISABLE:
                // Mirror of the enable case: OK stores the lock as off, and cancel turns the
                // switch and the lock back on.
                if(resultCode == Activity.RESULT_OK) {
                    AppPreferences.getAppPreferences(context).putBoolean("isLocked", false);
                } else if (resultCode == Activity.RESULT_CANCELED){
                    changeByActivityResult = true;
                    mFingerprintSwitchPreference.setChecked(true);
                    AppPreferences.getAppPreferences(context).putBoolean("isLocked", true);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // Request code 0 opens the folder chooser only when the first requested permission
                // was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    changeFolderPath();
                }
                break;
            }
        }
    }

    /**
     * Looks up each preference by key and dereferences the result directly, so every key must
     * exist in the loaded XML. It wires the click listeners, starts both size threads, and calls
     * initPreferenceData last, so the change listener is not yet registered while the fingerprint
     * switch is set here.
     */
    private void initPreferenceUI() {
        DebugLog.log("[QNAP]---SettingFragment initPreferenceUI()");
            mLocalFolderSizePrefrence = (ListPreference) findPreference("local_folder_size");
            String localFolderSize = mLocalFolderSizePrefrence.getValue();

            int prevSelectIndex = mLocalFolderSizePrefrence.findIndexOfValue(localFolderSize);
            DebugLog.log("[QNAP]---SettingFragment initPreferenceUI() mLocalFolderSizePrefrence index:"+prevSelectIndex);
            mBtnLocalFolderUsed = getPreferenceManager().findPreference("local_folder_size_used");

            mBtnLocalFolderPath = getPreferenceManager().findPreference("local_folder_path");
            mBtnLocalFolderPath.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    // The folder chooser opens only once storage permission is available;
                    // returning false keeps default click handling.
                    DownloadUtils.checkStoragePermission(SettingsFragment.this, () -> changeFolderPath());
                    return false;
                }
            });

            mBtnCache = getPreferenceManager().findPreference("cacheSetting");
            mBtnCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    // Deletes the cache and then measures it again so the summary shows the new
                    // size.
                    CacheParse.deleteCache(getContext());
                    startGetDownloadFolderSizeThread();
                    return false;
                }
            });
            mHistoryCheckBoxPreference = (SwitchPreferenceCompat) findPreference("historySetting");

            mFingerprintSwitchPreference = (SwitchPreferenceCompat) findPreference("fingerprint_passcode");
            mFingerprintSwitchPreference.setDefaultValue(false);
            // The switch follows the stored lock state in AppPreferences, not only its own
            // preference value; setting it here fires no callback because the listener is
            // registered later.
            boolean isLocked = AppPreferences.getAppPreferences(context).getBoolean("isLocked",false);
            mFingerprintSwitchPreference.setChecked(isLocked);

            mRegion = findPreference("region");
            mRegion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    Intent intent = new Intent(getActivity(), RegionSettingActivity.class);
                    // Returning false after starting the region screen still lets default click
                    // handling run.
                    startActivityForResult(intent, RESULT_REGION_SETTINGS);
                    return false;
                }
            });


            mAppearance = findPreference("appearance");
            // The listener does nothing and returns false, so the preference's own click behaviour
            // is kept.
            mAppearance.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    return false;
                }
            });

            mDeveloperOption = findPreference("developer_options");
            mDeveloperOption.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    Intent intent = new Intent(getActivity(), DeveloperActivity.class);
                    startActivity(intent);
                    return false;
                }
            });

            startGetDownloadFolderSizeThread();
            // Uses the index read above as the value to restore if the folder has no room.
            startGetDownloadFolderUsedSizeThread(prevSelectIndex);
            initPreferenceData();
    }

    /**
     * All account rows share the key "qid_account_list", so the account is read from the row's
     * extras and not from its key.
     */
    @Override
    public boolean onPreferenceClick(@NonNull Preference preference) {
        if (preference.getKey().equals("qid_signin")) {
            Intent loginIntent = new Intent();
            loginIntent.putExtra("firstlogin", false);
            loginIntent.putExtra("fromQIDSetting", true);
            loginIntent.setClass(getActivity(), QidLoginActivity.class);
            startActivityForResult(loginIntent, REQUEST_CODE_QID_LOGIN);
        } else if (preference.getKey().equals("qid_account_list")) {
            String qidAccount = preference.getExtras().getString(QID);
            Intent logoutIntent = new Intent();
            logoutIntent.putExtra("ACCOUNT_INFO", qidAccount);
            logoutIntent.setClass(context, QBW_QidDetailActivity.class);
            startActivityForResult(logoutIntent, REQUEST_CODE_QID_LOGOUT);
        }
        return false;
    }

    /**
     * Measures the internal and external cache directories on a worker thread, formats the total
     * as text, and asks the handler to show it.
     */
    private void startGetDownloadFolderSizeThread() {
        Thread getDownloadFolderSizeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mCacheSize = FileSizeConvert.convertToStringRepresentation(getCacheSize());
                mHandlerCache.sendEmptyMessage(0);
            }
        });
        getDownloadFolderSizeThread.start();
    }

    /**
     * Off the main thread, it measures the download folder (shown as "0KB" if the folder is
     * missing or measuring fails), then checks free space. A failed check shows a warning whose OK
     * button restores the given index; a passed check records the current index as the static
     * fallback.
     */
    private void startGetDownloadFolderUsedSizeThread(final int prevSelectIndex) {
        Thread getDownloadFolderUsedSizeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String localUsedSize = "0KB";
                // This field is assigned on the worker thread each time the method runs.
                f_local = new QCL_File(context, SystemConfig.getDownloadPath(context));
                if (f_local != null && f_local.exists())

                    try {
                        localUsedSize = FileSizeConvert.convertToStringRepresentation(SimpleUtils.getFileSize(f_local));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                final String sizeString = localUsedSize;

                // Stops before any UI work if the fragment has been detached while measuring.
                if (isAdded()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnLocalFolderUsed.setSummary(sizeString);
                        }
                    });

                    long mSpaceAvailable = 0;
                    if (!QsirchCommonResource.checkAvailableSize(context, mSpaceAvailable)) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QBU_MessageDialog.show(context, R.string.warning, R.string.str_out_of_space, R.string.confirm, new OutOfSpaceClickPositiveButtonListener(prevSelectIndex));

                            }
                        });
                    } else {
                        SettingsFragment.prevSelectIndex = mLocalFolderSizePrefrence.findIndexOfValue(mLocalFolderSizePrefrence.getValue());
                    }
                }
            }
        });
        getDownloadFolderUsedSizeThread.start();
    }

    /**
     * Restores the size limit the user had before the change that ran out of space.
     */
    class OutOfSpaceClickPositiveButtonListener implements QBU_MessageDialog.onClickPositiveButtonListener {

        int mPreviousSelection = 0;

        public OutOfSpaceClickPositiveButtonListener(int prevSelectIndex) {
            mPreviousSelection = prevSelectIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mLocalFolderSizePrefrence != null) {
                // setValueIndex stores the value, which fires onSharedPreferenceChanged for
                // local_folder_size again, and that reruns the space check for the restored limit.
                mLocalFolderSizePrefrence.setValueIndex(mPreviousSelection);
            }
        }

    }


    /**
     * Adds File.length of the direct entries in the internal and external cache directories;
     * contents of subdirectories are not walked. Files of 100 and 200 bytes inside, plus one of 50
     * bytes in external cache, give 350. A null context gives 0.
     */
    private long getCacheSize() {
        long localSize = 0;
        if (context != null) {
            File localFile = context.getCacheDir();
            File externalFile = context.getExternalCacheDir();

            if (localFile != null) {
                File[] files = localFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    localSize = localSize + files[i].length();
                }
            }
            if (externalFile != null) {
                File[] files = externalFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    localSize = localSize + files[i].length();
                }
            }

        }
        return localSize;
    }

    void initPreferenceData() {
        // Only keys that already have a stored value are visited, so a list preference that was
        // never saved keeps its XML summary.
        SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
        Map<String, ?> map = sp.getAll();
        Iterator<? extends Map.Entry<String, ?>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> entry = iterator.next();
            String key = entry.getKey();
            Preference preference = findPreference(key);
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                preference.setSummary(listPreference.getEntry());
            }
        }
        // Registered last, so the setup steps above trigger no change callbacks.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    private void saveAutoLoginStatus(){
        // Only when auto-login is on is each logged-in session's server marked for auto-login in
        // the database.
        if(AppPreferences.getAppPreferences(getContext()).getBoolean("is_auto_login", true)) {
            for (QCL_Session target : CommonResource.LOGGEDIN_QCL_SERVERS) {
                serverController.setAutoLoginServerByServerID(target.getServer().getUniqueID());
            }
        }
    }

    private void changeFolderPath() {
        String default_locPath = SystemConfig.getDefaultDownloadPath(context);
        String legacy_fullPath = SystemConfig.getDownloadPath(context);
        // Gives the picker the current and the default download path, plus the callback that
        // applies the chosen folder.
        ChooseFolderWithPermission.gotoChooseFolderSyncDirectory(getActivity(), this, legacy_fullPath, default_locPath, mChooseFolderCallback);
    }

    /**
     * When the path differs from a non-empty previous path, unfinished tasks are moved to the new
     * folder under the progress dialog. After the chooser callback has already run it, onResume
     * calls it again with the same path, so the tasks are not moved twice.
     */
    private void updateDownloadFolderPathLayout() {
        String downloadFolderPath = SystemConfig.getDownloadPath(context);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnLocalFolderPath.setSummary(downloadFolderPath);
            }
        });

        if (mPrevoiusDownloadFolderPath != null
                && !mPrevoiusDownloadFolderPath.equals("")
                && !downloadFolderPath.equals(mPrevoiusDownloadFolderPath)) {
            AlertDialogProcess.changeAllIncompletedTaskDownloadPath(context, downloadFolderPath, null, mDownloadService, this.processListener, true);
        }

        mPrevoiusDownloadFolderPath = downloadFolderPath;

        if (downloadFolderPath != null && !downloadFolderPath.isEmpty()) {
            QCL_File folder = new QCL_File(context.getApplicationContext(), downloadFolderPath);
            boolean canRead = folder.canRead();
            boolean canWrite = QCL_StorageHelper.canWrite(context, folder.getPath());

            // Debug-only toast that reports whether the app can read and write the folder.
            DebugToast.show(context, "Read: " + canRead + " Write: " + canWrite, Toast.LENGTH_SHORT);
        }
    }

    private void updateRegionDisplay() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The summary shows China or Global, depending on the stored region.
                mRegion.setSummary(QCL_RegionUtil.isInChina(context) ? context.getResources().getString(R.string.qbu_region_china) :
                        context.getResources().getString(R.string.qbu_region_global));
            }
        });
    }

    private void updateDeveloperUIVisibility() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isShowLogReportUI = LogReporter.isShowLogReportUI(context);

                mDeveloperOption.setVisible(isShowLogReportUI);
                // The parent category is hidden too, so no empty header is left behind.
                mDeveloperOption.getParent().setVisible(isShowLogReportUI);
            }
        });
    }

    private void openManageQIDScreen(String qid) {
        // Servers stored under this account are passed to the manage screen, whose result arrives
        // as REQUEST_CODE_QID_LOGOUT_KEEP.
        ArrayList<QCL_Server> serverList = mServerController.getServerList(qid);
        Intent intent = new Intent(context, QIDManageActivity.class);
        intent.putExtra(QID, qid);
        intent.putExtra("data", serverList);
        startActivityForResult(intent, REQUEST_CODE_QID_LOGOUT_KEEP);
    }

    public void deleteCloudDeviceListFromDB(String qid) {
        QCL_CloudUtil.deleteCloudDeviceListFromDB(context, qid);
    }

    /**
     * Returns early on an empty qid, or with a toast when there is no network, and does nothing if
     * the waiting-dialog handler is missing. A worker thread then either signs out of the cloud
     * service and deletes this account's device list and servers, or opens the manage screen when
     * devices are kept; afterwards it rebuilds the list and closes the dialog on the UI thread.
     */
    public void signoutQidAccount(final String qid, final boolean isKeepDevice) {

        if (qid == null || qid.equals(""))
            return;

        if (!QCL_NetworkCheck.networkIsAvailable(context)) {
            Toast.makeText(context, R.string.str_noNetwork, Toast.LENGTH_LONG).show();
            return;
        } else {
            if (mProgressHandler != null) {
                // 1: show waiting dialog
                mProgressHandler.sendEmptyMessage(1);
                mSignoutQidThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        if (mVlinkController == null) {
                            mVlinkController = new VlinkController1_1(context);
                        }

                        // signout tutk
                        if (!isKeepDevice) {
                            if (qid != null && !qid.isEmpty()) {
                                String token = "";
                                String avatar = "";
                                // The cloud sign-out is given only the qid; token and avatar are
                                // empty strings.
                                QCL_CloudInfo cloudInfo = new QCL_CloudInfo(token, qid, avatar);
                                mVlinkController.signOutQid(cloudInfo, true);
                            }

                            deleteCloudDeviceListFromDB(qid);
                            mServerController.deleteServerByQid(qid);
                        } else {
                            openManageQIDScreen(qid);
                        }

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initQidAccountList();
                                if (mProgressHandler != null) {
                                    // 2: close waiting dialog
                                    mProgressHandler.sendEmptyMessage(2);
                                }
                            }
                        });
                    }
                };
                mSignoutQidThread.start();
            }
        }
    }

    /**
     * Reads stored QID rows and builds a fresh preference for each one: its title is the nickname
     * or the qid, its icon is the cached avatar, or else a default icon with the nickname's first
     * letter as summary. If the screen already shows exactly those accounts, the existing rows are
     * updated in place; otherwise the whole group is rebuilt. An avatar task then refreshes the
     * icons.
     */
    public void initQidAccountList() {
        HashMap<Preference, Preference> result = new HashMap<>();

        boolean allcontentChanged = false;
        PreferenceCategory qidGroup = (PreferenceCategory) findPreference("qid_manage");
        // Opens the QID table of "qsirch_db" at schema version 4.
        QCL_QidInfoDatabaseManager qidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(getActivity(), "qsirch_db", null, 4);

        Cursor cursor = null;
        try {
            cursor = qidInfoDatabaseManager.query();
            // Cleared before reading, so after a failure the map holds only the rows read before
            // the error.
            qidAccountListMap.clear();
            if (cursor != null) {
                // Moving to the first row and checking the count avoids reading from an empty
                // cursor; the do-while stops after the last row.
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        Preference qidAccount = new Preference(getActivity());
                        int colIndexQid = cursor.getColumnIndex("qid");
                        String qid = cursor.getString(colIndexQid);

                        String nickName = QCL_CloudUtil.getNickInfo(getActivity(), qid);
                        if (nickName == null || nickName.isEmpty()) {
                            nickName = qid;
                        }

                        qidAccount.getExtras().putString(QID, qid);
                        qidAccount.setTitle(nickName);
                        qidAccount.setKey("qid_account_list");
                        qidAccount.setLayoutResource(R.layout.custom_preferece_qid_account_item);

                        Drawable avatar = QCL_CloudUtil.getQIDIconDrawable(context, qid, false, VlinkController1_1.useProductionSite());
                        if (avatar == null) {
                            String avatarText = String.valueOf(nickName.charAt(0));
                            qidAccount.setSummary(avatarText);
                            qidAccount.setIcon(R.drawable.qbu_qid_usericon);
                        } else {
                            qidAccount.setIcon(avatar);
                        }
                        qidAccountListMap.put(qid, qidAccount);

                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Closed only after the finally block has closed the cursor.
        qidInfoDatabaseManager.close();
        if (qidGroup.getPreferenceCount() == 0) {
            allcontentChanged = true;
        } else {
            // the last two items are the blank padding and the sign-in entry
            if (qidGroup.getPreferenceCount() - 2 == qidAccountListMap.size()) {
                for (int i = 0; i < qidGroup.getPreferenceCount() - 2; i++) {
                    Preference p = qidGroup.getPreference(i);
                    String qid = p.getExtras().getString(QID);
                    Preference now = qidAccountListMap.get(qid);
                    if (now != null)
                        result.put(p, now);
                    else {
                        allcontentChanged = true;
                        break;
                    }
                }

                if (!allcontentChanged) {
                    if (result.size() == qidGroup.getPreferenceCount() - 2) {
                        Iterator<Preference> iterator = result.keySet().iterator();
                        while (iterator.hasNext()) {
                            Preference p = iterator.next();
                            Preference now = result.get(p);
                            p.setTitle(now.getTitle());
                            p.setSummary(now.getSummary());
                            p.setIcon(now.getIcon());
                            // Puts the visible preference back into the map in place of the fresh
                            // one, so the avatar task updates rows that are actually on screen.
                            qidAccountListMap.put(p.getExtras().getString(QID), p);
                        }
                    } else {
                        allcontentChanged = true;
                    }
                }
            } else {
                allcontentChanged = true;
            }
        }
        if (allcontentChanged) {
            // Adds account rows in map order, then the padding and then the sign-in entry, which
            // keeps the "last two children" layout the reuse check depends on.
            qidGroup.removeAll();
            for (Preference p : qidAccountListMap.values()) {
                p.setOnPreferenceClickListener(this);
                qidGroup.addPreference(p);
            }

            Preference blankPadding = new Preference(getActivity());
            blankPadding.setLayoutResource(R.layout.custum_preferece_screen);
            qidGroup.addPreference(blankPadding);
            Preference signin = new Preference(getActivity());
            signin.setKey("qid_signin");
            signin.setLayoutResource(R.layout.custum_preferece_addqid);
            signin.setOnPreferenceClickListener(this);
            qidGroup.addPreference(signin);
        }

        // Cancelling an AsyncTask means its onPostExecute is not called, so an older avatar pass
        // cannot overwrite newer rows.
        if (mQidTask != null)
            mQidTask.cancel(true);

        if (qidAccountListMap.size() > 0) {
            mQidTask = new AsyncGetQidIconTask();
            // The task gets a copy, so later clear and put calls on the field do not affect the
            // worker's iteration.
            mQidTask.execute(new LinkedHashMap<>(qidAccountListMap));
        }
    }

    /**
     * In the background it fetches each account's avatar with a flag set differently from the
     * cached lookup in initQidAccountList, and stops at the first loss of network, returning what
     * it has so far. On the UI thread it clears the letter summary and sets the icon for each
     * account it found; other accounts keep their defaults.
     */
    public class AsyncGetQidIconTask extends AsyncTask<HashMap<String, Preference>, Void, HashMap<Preference, Drawable>> {
        @Override
        protected HashMap<Preference, Drawable> doInBackground(HashMap<String, Preference>... params) {
            HashMap<Preference, Drawable> result = new HashMap<>();
            HashMap<String, Preference> preferenceHashMap = params[0];
            Iterator<String> iterator = preferenceHashMap.keySet().iterator();
            while (iterator.hasNext()) {
                String qid = iterator.next();
                Preference qidAccount = preferenceHashMap.get(qid);
                if (!QCL_NetworkCheck.networkIsAvailable(context)) {
                    break;
                }

                Drawable avatar = QCL_CloudUtil.getQIDIconDrawable(context, qid, true, VlinkController1_1.useProductionSite());
                if (avatar != null) {
                    result.put(qidAccount, avatar);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<Preference, Drawable> avatarList) {
            Iterator<Preference> iterator = avatarList.keySet().iterator();
            while (iterator.hasNext()) {
                Preference qidAccount = iterator.next();
                qidAccount.setSummary("");
                qidAccount.setIcon(avatarList.get(qidAccount));
            }
        }
    }
}
