/*
 * Hosts the offline file search screen: once storage and download-folder permission are in place
 * it adds a search fragment, and it runs a file-details end drawer and a contextual action bar for
 * multi-select. On each resume it broadcasts a request for other apps' download folders and
 * registers four receivers, which store each reply in a shared map keyed by package name.
 * initControl hands that map to the fragment as an argument. Three paths can lead to initControl:
 * the storage check callback, the runtime permission result and the folder picker result.
 */
package com.zendavel.qsirch.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.ActionMode;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.fragment.FilesearchFragment;
import com.zendavel.qsirch.models.FileSearchModel;
import com.zendavel.qsirch.util.DownloadFolderPermissionCallback;
import com.zendavel.qsirch.util.DownloadUtils;
import com.zendavel.qsirch.util.OpenDetailCallback;
import com.zendavel.qsirch.util.PermissionCallback;
import com.zendavel.qsirch.util.UIUtils;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;

public class OfflineSearchActivity extends BaseActivity {
    private static final String TAG = OfflineSearchActivity.class.getSimpleName();
    /**
     * Null until initControl runs; OpenDrawer and the action-mode methods dereference it without a
     * check, so they must only run after the fragment exists.
     */
    public FilesearchFragment mSearchFragment = null;
    private Context context;
    private TextView tvSelectAll;
    private TextView ShareLinkButton;
    private LinearLayout ShareDirectField;
    private ProgressDialog loadingDialog;
    private ImageView actionShare;
    private ImageView actionDelete;
    private TextView ActionModeText;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private ScrollView mFileDetailsScrollView;
    private FileSearchModel mFileSearchModel;
    private ImageView ActionModeSelectAll;
    /**
     * Download folder paths reported by other apps, keyed by package name; the four receivers
     * below write to it.
     */
    private HashMap<String, String> QnapAppFolder;
    /**
     * All four receivers are recreated and registered in each onResume and unregistered in
     * onPause.
     */
    private GetQfileFolderRecever QfileFolderRecever;
    private GetQmusicFolderRecever QmusicFolderRecever;
    private GetQvideoFolderRecever QvideoFolderRecever;
    private GetQphotoFolderRecever QphotoFolderRecever;
    /**
     * Set by openDetailCallback when a deeper detail view is opened inside the end drawer;
     * onBackPressed uses it to step back to the info page instead of closing the drawer.
     */
    private boolean MoreDetails = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        QnapAppFolder = new HashMap<>();
        context = this;
        setContentView(R.layout.activity_offlinesearch);

        // initControl posts its fragment transaction through a Handler, so even if this callback
        // runs at once, the fragment is added after initUI and the rest of onCreate have finished.
        DownloadUtils.checkStoragePermission(this, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                if (DownloadUtils.checkDownloadFolderPermission(OfflineSearchActivity.this)) {
                    initControl();
                }
            }
        });

        initUI();

        View main_layout = findViewById(R.id.fragment_main_container);

        ViewCompat.setOnApplyWindowInsetsListener(main_layout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                DebugLog.log("1112 OfflineSearchActivity onApplyWindowInsets");
                // Only the left, right and bottom insets are applied; the top is left at 0 here,
                // while initUI pads the details drawer by the status bar height on its own.
                Insets systemInsets = insets
                        .getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                DebugLog.log("1112 Insets top=" + systemInsets.top + " bottom=" + systemInsets.bottom);
                v.setPadding(systemInsets.left, 0, systemInsets.right, systemInsets.bottom);
                // Returning CONSUMED stops the same insets from being dispatched again to child
                // views.
                return WindowInsetsCompat.CONSUMED;
            }
        });
        main_layout.requestApplyInsets();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each receiver is checked before unregistering because the fields stay null until
        // setBroadcast has run.
        if (QfileFolderRecever != null)
            unregisterReceiver(QfileFolderRecever);
        if (QmusicFolderRecever != null)
            unregisterReceiver(QmusicFolderRecever);
        if (QvideoFolderRecever != null)
            unregisterReceiver(QvideoFolderRecever);
        if (QphotoFolderRecever != null)
            unregisterReceiver(QphotoFolderRecever);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBroadcast();
    }

    /**
     * Back is handled in priority order: close the start drawer; in the end drawer, either return
     * from a detail view to the info page or close it; leave checkbox selection mode; and only
     * then finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
        } else if (mDrawer.isDrawerOpen(Gravity.END)) {
            if (MoreDetails) {
                MoreDetails = false;
                OpenDrawer(context, mFileSearchModel);
            } else {
                mDrawer.closeDrawer(Gravity.END);
            }
        } else if (mSearchFragment != null && mSearchFragment.getCheckBoxView()) {
            mSearchFragment.setCheckBoxView(false);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 102 is handled; DownloadUtils decides from the result whether a folder
        // permission was granted, and the fragment is built only when it was.
        if (requestCode == 102) {
            DownloadUtils.setDownloadFolderPermission(this, requestCode, resultCode, intent, new DownloadFolderPermissionCallback() {
                @Override
                public void onDownloadFolderPermissionSet(String folderName) {
                    Toast.makeText(
                            OfflineSearchActivity.this,
                            getString(R.string.permission_need_access_permission,
                                    folderName),
                            Toast.LENGTH_SHORT).show();
                    initControl();
                }

                @Override
                public void onDownloadFolderPermissionNotSet() {
                    Toast.makeText(
                            OfflineSearchActivity.this,
                            getString(R.string.permission_folder_not_get,
                                    QBW_ChooseFolderWithPermission.getPermissionChooseFolder()),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Each call creates a new fragment and adds it to the container, so a second call stacks
     * another instance on top. It always returns true.
     */
    protected boolean initControl() {
        Bundle bn = new Bundle();
        bn.putSerializable("QnapAppFolder", QnapAppFolder);
        mSearchFragment = new FilesearchFragment();
        mSearchFragment.setArguments(bn);
        switchContent(mSearchFragment, FilesearchFragment.class.getName(), null, R.id.fragment_main_container);

        return true;
    }

    /**
     * The transaction runs in a posted Runnable on the calling thread's looper;
     * executePendingTransactions inside it makes the fragment attach immediately after the commit
     * rather than on a later pass.
     */
    public void switchContent(final Fragment fragment, final String tag, final String currentFragment, final int containerId) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(containerId, fragment, tag);
                // The back stack entry is named by currentFragment, which initControl passes as
                // null.
                transaction.addToBackStack(currentFragment);
                transaction.commit();
                fm.executePendingTransactions();
            }
        });

    }


    public ProgressDialog getLoadingDialog() {
        return loadingDialog;
    }


    private void initUI() {
        initToolbar();
        setStatusBarColor();
        setToolbarTitle(getString(R.string.str_offline_files));
        // The dialog cannot be dismissed by the user; it is only exposed through getLoadingDialog
        // for other code to show and hide.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.loading));
        mDrawer = (DrawerLayout) findViewById(R.id.offline_drawer_layout);
        mFileDetailsScrollView = (ScrollView) findViewById(R.id.file_details_drawer_container);
        // The details drawer is shifted down by the status bar height so its content starts below
        // it.
        mFileDetailsScrollView.setPadding(0, getStatusBarHeight(), 0, 0);
        tvSelectAll = (TextView) findViewById(R.id.tv_action_mode_select_all);
        // The end drawer starts locked closed, so it cannot be swiped open and only opens when
        // code opens it.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Opening one drawer locks the other one closed, so only one side can be used at a
                // time: the end drawer is unlocked first and locked again if the start drawer is
                // the one that opened.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                } else {
                    if (mDrawer.isDrawerOpen(Gravity.END)) {
                        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                    }
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // On close, the locks return to their starting state: end locked closed, start
                // unlocked.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                // The drawer content is swapped for a fresh file_details_view, so the next opening
                // does not show the previous file's views.
                mFileDetailsScrollView.removeAllViews();
                View layout = LayoutInflater.from(context).inflate(R.layout.file_details_view, null);
                mFileDetailsScrollView.addView(layout);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // If request is cancelled, the result arrays are empty.
            case 0: {
                // An empty result array means the request was cancelled and is treated like a
                // denial, which closes the screen after a toast.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, context.getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                    OfflineSearchActivity.this.finish();
                } else {
                    // Storage permission alone is not enough; the download folder permission must
                    // also pass before the fragment is built.
                    if (DownloadUtils.checkDownloadFolderPermission(this)) {
                        initControl();
                    }
                }
                return;
            }
        }
    }

    public void OpenDrawer(Context context, FileSearchModel mFileSearchModel) {
        // Passes the drawer, its scroll view, the fragment's data list and openDetailCallback to
        // UIUtils, with From_Offline_List as the source marker. It needs mSearchFragment to be
        // non-null.
        UIUtils.openOfflineInfoPageBottomSheet(mDrawer, mFileDetailsScrollView, context, mFileSearchModel, mSearchFragment.getmDatas(), mSearchFragment, openDetailCallback, UIUtils.From_Offline_List);
    }

    public void updateActionModeShareStatus() {
        // actionShare is only assigned in onCreateActionMode, so this and
        // updateActionModeDeleteStatus work only while an action mode has been created.
        actionShare.setVisibility(mSearchFragment.multiSelectDirectlyShare() ? View.VISIBLE : View.GONE);
    }

    public void updateActionModeDeleteStatus() {
        // Delete shows when at least one item is selected, e.g. 1 selected → VISIBLE, 0 → GONE.
        actionDelete.setVisibility(mSearchFragment.getSelectedItems() > 0 ? View.VISIBLE : View.GONE);
    }

    private final OpenDetailCallback openDetailCallback = new OpenDetailCallback() {
        @Override
        public void openedDetail() {
            MoreDetails = true;
        }
    };

    /**
     * Returned by getmCallback; it builds the custom action bar for multi-select and connects its
     * buttons to the search fragment.
     */
    private final ActionMode.Callback mCallback =
            new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // The inflated custom view replaces the placeholder title and subtitle set on
                    // the next lines.
                    View layout =
                            LayoutInflater.from(OfflineSearchActivity.this.context).inflate(R.layout.offline_search_item_actionmode, null);
                    mode.setTitle("Title");
                    mode.setSubtitle("Subtitle");
                    mode.setCustomView(layout);
                    tvSelectAll.setVisibility(View.VISIBLE);
                    tvSelectAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSearchFragment.setmActionModeSelectAll();
                        }
                    });
                    actionShare = (ImageView) layout.findViewById(R.id.action_mode_share);
                    actionShare.setOnClickListener(v -> mSearchFragment.setActionModeShareDirectly());
                    actionDelete = (ImageView) layout.findViewById(R.id.action_mode_delete);
                    actionDelete.setOnClickListener(v -> mSearchFragment.setActionModeDelete());

                    ActionModeText = (TextView) layout.findViewById(R.id.action_mode_text);
                    // The counter starts at zero; setActionModeText updates it as the selection
                    // changes.
                    ActionModeText.setText("0 " + getString(R.string.items_selected));
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false means the mode's menu is never updated; all actions come
                    // from the custom view's buttons.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Closing the action mode also leaves checkbox mode in the fragment, so the
                    // list and the bar stay in step.
                    if (mSearchFragment.getCheckBoxView()) {
                        mSearchFragment.setCheckBoxView(false);
                    }
                    tvSelectAll.setVisibility(View.GONE);
                }
            };

    public ActionMode.Callback getmCallback() {
        return mCallback;
    }

    public void setActionModeText(int selectSize) {
        // For a count of 3 this shows "3 " followed by the localized items_selected string.
        ActionModeText.setText(selectSize + " " + getString(R.string.items_selected));
    }

    public void setActionModeSelectAll(boolean check) {
        // true means everything is already selected, so the label offers "deselect all"; false
        // offers "select all".
        if (check) {
            tvSelectAll.setText(context.getResources().getString(R.string.deselect_all));
        } else {
            tvSelectAll.setText(context.getResources().getString(R.string.select_all));
        }
    }

    public void setActionModeMore(boolean isfile) {
    }

    /**
     * The input is treated as milliseconds. Example 3,723,000: hours = 3,723,000 / 3,600,000 = 1;
     * the 123,000 left gives 2 minutes; the 3,000 left gives 3 seconds; result "01:02:03".
     * Leftover milliseconds are dropped by integer division, and %02d sets only a minimum width,
     * so hours above 99 print more digits.
     */
    public static String ProgressmillisecondTime(int totalsecond) {
        int hours = totalsecond / (3600 * 1000);
        int minutes = (totalsecond - 3600 * 1000 * hours) / (60 * 1000);
        int seconds = (totalsecond - 3600 * 1000 * hours - 60 * 1000 * minutes) / (1000);

        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * Takes seconds as a double. Example 3723.9: hours 1, minutes (123.9 / 60) cast to 2, seconds
     * 3.9 cast to 3, giving "01:02:03"; casting drops the fraction.
     */
    public static String ProgressTime(double totalsecond) {
        int hours = (int) (totalsecond / (3600));
        int minutes = (int) ((totalsecond - 3600 * hours) / (60));
        int seconds = (int) ((totalsecond - 3600 * hours - 60 * minutes) / (1));

        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * Each of the four receivers stores the appDownloadFolderPath extra under its own package key,
     * ignores replies without the extra, and overwrites any earlier value on a repeat reply.
     */
    public class GetQfileFolderRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("appDownloadFolderPath") != null) {
                QnapAppFolder.put("com.zendavel.qfile", intent.getStringExtra("appDownloadFolderPath"));
            }
        }
    }

    public class GetQmusicFolderRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("appDownloadFolderPath") != null) {
                QnapAppFolder.put("com.zendavel.qmusic", intent.getStringExtra("appDownloadFolderPath"));
            }
        }
    }

    public class GetQvideoFolderRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("appDownloadFolderPath") != null) {
                QnapAppFolder.put("com.zendavel.qvideo", intent.getStringExtra("appDownloadFolderPath"));
            }
        }
    }

    public class GetQphotoFolderRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("appDownloadFolderPath") != null) {
                QnapAppFolder.put("com.zendavel.qphoto", intent.getStringExtra("appDownloadFolderPath"));
            }
        }
    }

    private void setBroadcast() {
        Intent i = new Intent();
        i.setAction("com.zendavel.mobile.qsirch.getAppDownloadFolder");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets apps that have not been started since install still
        // receive the request.
        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(i);

        QfileFolderRecever = new GetQfileFolderRecever();
        QmusicFolderRecever = new GetQmusicFolderRecever();
        QvideoFolderRecever = new GetQvideoFolderRecever();
        QphotoFolderRecever = new GetQphotoFolderRecever();

        // Each app answers on its own action, so each reply reaches exactly one receiver and one
        // map key.
        IntentFilter QfileFolderFilter = new IntentFilter("com.zendavel.mobile.qfile.returnAppDownloadFolder");
        IntentFilter QmusicFolderFilter = new IntentFilter("com.zendavel.mobile.qmusic.returnAppDownloadFolder");
        IntentFilter QvideoFolderFilter = new IntentFilter("com.zendavel.mobile.qvideo.returnAppDownloadFolder");
        IntentFilter QphotoFolderFilter = new IntentFilter("com.zendavel.mobile.qphoto.returnAppDownloadFolder");

        // From Android 13 on, a runtime receiver must declare whether it is exported;
        // RECEIVER_EXPORTED lets broadcasts from other apps reach these receivers. Older releases
        // use the two-argument overload.
        if(QCL_AndroidVersion.isTiramisuOrLatter()) {
            registerReceiver(QfileFolderRecever, QfileFolderFilter, RECEIVER_EXPORTED);
            registerReceiver(QmusicFolderRecever, QmusicFolderFilter, RECEIVER_EXPORTED);
            registerReceiver(QvideoFolderRecever, QvideoFolderFilter, RECEIVER_EXPORTED);
            registerReceiver(QphotoFolderRecever, QphotoFolderFilter, RECEIVER_EXPORTED);
        }else{
            registerReceiver(QfileFolderRecever, QfileFolderFilter);
            registerReceiver(QmusicFolderRecever, QmusicFolderFilter);
            registerReceiver(QvideoFolderRecever, QvideoFolderFilter);
            registerReceiver(QphotoFolderRecever, QphotoFolderFilter);
        }
    }
}
