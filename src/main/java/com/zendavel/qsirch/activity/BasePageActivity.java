/*
 * Hosts the main search screen shown after login. It sets up two toolbars, two navigation drawer
 * lists that share one adapter and one header view, and a file-details drawer on the right. It
 * adds an OnlineSearchFragment as the current page, or finds it again by tag after the activity is
 * recreated. While the activity is resumed, it asks every logged-in server for its indexing status
 * every 5 seconds through Retrofit and RxJava. It writes a readable status onto each session in
 * CommonResource.LOGGEDIN_QCL_SERVERS and redraws the drawer header from those sessions. Drawer
 * rows start the history, offline, background-task, settings, about and support screens, and a
 * history pick returns through onActivityResult to run the search again.
 */
package com.zendavel.qsirch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.navigation.NavigationView;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.login.activity.BaseActivity;
import com.zendavel.login.common.CommonResource;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.login.naslogin.EditServer;
import com.zendavel.login.naslogin.ServerLogin;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.NASExpandableListAdapter;
import com.zendavel.qsirch.adapters.NavigationDrawerListAdapter;
import com.zendavel.qsirch.common.QsirchCommonResource;
import com.zendavel.qsirch.fragment.BasePageFragment;
import com.zendavel.qsirch.fragment.HistoryFragment_v2;
import com.zendavel.qsirch.fragment.OnlineSearchFragment;
import com.zendavel.qsirch.fragment.TmpFragment;
import com.zendavel.qsirch.models.ConnectedNAS;
import com.zendavel.qsirch.models.IndexResponse;
import com.zendavel.qsirch.models.Search;
import com.zendavel.qsirch.rest.interfaces.IQsirchStation;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.rest.services.ServiceFactory;
import com.zendavel.qsirch.service.OnlineOpenFileTask;
import com.zendavel.qsirch.service.OnlineShareFileTask;
import com.zendavel.qsirch.transferstatus.BackgroundTaskActivity;
import com.zendavel.qsirch.util.AppPreferences;
import com.zendavel.qsirch.util.DialogManager;
import com.zendavel.qsirch.util.DisplayImageHelper;
import com.zendavel.qsirch.util.DownloadFolderPermissionCallback;
import com.zendavel.qsirch.util.DownloadUtils;
import com.zendavel.qsirch.util.OpenDetailCallback;
import com.zendavel.qsirch.util.SearchHistoryCallback;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.util.UIUtils;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements SearchHistoryCallback through updateDrawer. The current page is kept in a static
 * field that getFragment exposes, so it can be read without a reference to this activity.
 */
public class BasePageActivity extends BaseActivity implements SearchHistoryCallback {
    /**
     * Starts as this activity, but OpenDrawer replaces it with the caller's context. Preferences,
     * intents, dialogs, the status strings in showConnectedNASList and the Activity cast in
     * doLogout all read it afterwards.
     */
    private Context context = this;
    private BasePageActivity nowActivity;
    private DrawerLayout drawer;
    private Toolbar mToolbarMajor, mToolbarMinor;
    private View onlineTitleView;
    private boolean isWidthSet = false;
    /**
     * Set by openDetailCallback when the details drawer switches to its extended view.
     * onBackPressed reads it to step back to the summary view instead of closing the drawer.
     */
    private boolean MoreDetails = false;
    private int OpenType = 0;
    private boolean searching = false;
    private RelativeLayout mMinorContainer, mMajorContainer;
    private FrameLayout primaryFragmentContainer;
    /**
     * Static, so it survives a recreated activity until onCreate assigns it again. onBackPressed,
     * switchFragment and handleFilter compare it by identity with onlineSearchFragment and
     * historyFragment.
     */
    private static BasePageFragment nowFragment;
    private HistoryFragment_v2 historyFragment;
    private OnlineSearchFragment onlineSearchFragment;
    /**
     * The item last shown in the details drawer, together with its display arguments. They are
     * kept so onBackPressed can rebuild the summary view and onActivityResult can start the
     * download once folder access is granted.
     */
    private Search searchItem;
    private String thumbnailUrl;
    private String authToken;
    private boolean isSingleNAS;
    private ScrollView mFileDetailsScrollView;
    private LinearLayout mFileDetailsLinearLayout;
    private ProgressDialog mDialog;
    private ExpandableListView drawerList, drawerListMain;
    private NavigationView navigationView;
    private NavigationView navigationViewMain;
    private boolean isPortrait;
    private View placeHolderOne;
    private TmpFragment tmpFragment;
    private NavigationDrawerListAdapter navigationDrawerListAdapter;
    /**
     * Case labels for OnDrawerListGroupClickListener. They are compared with the flat list
     * position after the header row is subtracted. For example, the first group below the header
     * has flat position 1, which becomes 0 and opens history.
     */
    private final int history = 0, offlineFiles = 1, backgroundService = 2, settings = 3, about = 4, contactSupport = 5, logout = 6;

    private ProgressDialog loadingDialog;

    private boolean isSearchItemExpand = false;
    private Picasso picasso;
    private OnlineOpenFileTask OpenFileTask;
    private OnlineShareFileTask ShareFileTask;
    private int totalFileCount = 0;
    /**
     * Created on the main thread, so the polling runnable also runs there. stopTrackingNASStatus
     * removes every callback and message it holds.
     */
    private Handler statusHandler = new Handler();
    /**
     * These two flags stop the paused-indexing alert and the search-disabled view from appearing
     * again on every 5-second poll. Each flag is cleared once the matching status no longer
     * appears.
     */
    private boolean isIndexPausedDialogDisplayed = false;
    private boolean isSearchDisabledDialogDisplayed = false;

    private SharedPreferences mSharedPreferences;

    private View headerView;

    /**
     * Built once, on the first multi-server redraw of the header. Later redraws only hand it new
     * data.
     */
    private NASExpandableListAdapter nasExpandableListAdapter;
    private ExpandableListView nasExpandableListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any setup so that the shortcut branch at the end of onCreate knows which
        // screen to open.
        String shortcutsPage = getIntent().getStringExtra("shortcuts_page");

        // Registers the first logged-in server's unique ID with the image helper before any view
        // loads images. Nothing is registered when no server is logged in.
        updateGlideRegistry();
        nowActivity = this;
        QsirchCommonResource.startDownloadService(this);
        setContentView(R.layout.activity_base);

        setStatusBarColor();
        // Cannot be cancelled by the user. Other code gets it through getLoadingDialog.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.loading));

        mToolbarMajor = (Toolbar) findViewById(R.id.toolbar_major);
        mToolbarMinor = (Toolbar) findViewById(R.id.toolbar_minor);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationViewMain = (NavigationView) findViewById(R.id.nav_view_main);

        UIUtils.adjustMenuUI(navigationViewMain);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        boolean isDarkMode = UIUtils.checkIsDarkMode(this);
        // Dark status-bar icons are requested only when the app is not in dark mode, so the icons
        // stay readable on a light bar.
        WindowInsetsControllerCompat windowInsetsControllerCompat = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        windowInsetsControllerCompat.setAppearanceLightStatusBars(!isDarkMode);

        // Keeps the right-hand details drawer from being swiped open. OpenDrawer opens it in code,
        // and onDrawerClosed locks it again.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

        if (drawer != null) {
            setUpActionbarToggle();
        }
        drawerList = (ExpandableListView) findViewById(R.id.exp_lv_drawer);
        drawerListMain = (ExpandableListView) findViewById(R.id.exp_lv_drawer_main);
        // One adapter instance backs both drawer lists, so a selection made in one shows in the
        // other. updateDrawer replaces it in both lists together.
        navigationDrawerListAdapter = new NavigationDrawerListAdapter(this, null, -1, false);

        drawerList.setAdapter(navigationDrawerListAdapter);
        drawerListMain.setAdapter(navigationDrawerListAdapter);

        // This single header view is added to both lists. showConnectedNASList fills it now, and
        // getIndexing redraws it after every status response or error.
        headerView = getLayoutInflater().inflate(R.layout.item_drawer_header_after_login, null);

        ImageView imgLogout = (ImageView) headerView.findViewById(R.id.img_logout);
        imgLogout.setVisibility(View.VISIBLE);
        imgLogout.setOnClickListener(new OnLogoutButtonClickListener());

        View logoView = headerView.findViewById(R.id.logo_image);
        logoView.setOnClickListener(mLogoClickListener);

        // The first fill uses whatever statuses the sessions already hold. A null status is shown
        // as OK until the first poll answers.
        showConnectedNASList(headerView);

        drawerList.addHeaderView(headerView);
        // The empty footer view adds a blank row after the last group in each list.
        drawerList.addFooterView(new View(this));
        drawerList.setOnGroupClickListener(new OnDrawerListGroupClickListener());

        drawerListMain.addHeaderView(headerView);
        drawerListMain.addFooterView(new View(this));
        drawerListMain.setOnGroupClickListener(new OnDrawerListGroupClickListener());

        // The layout's built-in TmpFragment is hidden at once. The real pages are added into
        // R.id.primary_fragment.
        tmpFragment = (TmpFragment) getSupportFragmentManager().findFragmentById(R.id.base_fragment);
        getSupportFragmentManager().beginTransaction().hide(tmpFragment).commit();

        // Flat position 0 is the header row, so position 1 is the first group, which is the
        // history entry.
        drawerListMain.setItemChecked(1, true);
        drawerList.setItemChecked(1, true);
        mMinorContainer = (RelativeLayout) findViewById(R.id.fragment_container_minor);
        mMajorContainer = (RelativeLayout) findViewById(R.id.fragment_container_major);

        // This container is inflated once and kept. switchFragment clears the major container and
        // adds this same view back each time.
        primaryFragmentContainer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.frame_primary, null);
        RelativeLayout.LayoutParams FrameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mMajorContainer.addView(primaryFragmentContainer, FrameLayoutParams);

        // A fresh start creates the search fragment. A recreation reuses the one the fragment
        // manager restored.
        if (savedInstanceState == null) {
            onlineSearchFragment = new OnlineSearchFragment();
            onlineSearchFragment.setStateSwitchListener(new PrimaryFragmentStateChangeListener());
            nowFragment = onlineSearchFragment;
            if (!nowFragment.isAdded()) {
                // The tag is the simple class name, which is why the recreation branch can look
                // the fragment up as "OnlineSearchFragment".
                getSupportFragmentManager().beginTransaction().add(R.id.primary_fragment, nowFragment, nowFragment.getClass().getSimpleName()).commit();
                // Runs the pending add now, rather than later on the main loop, so the fragment is
                // already added when it receives the toolbars.
                getSupportFragmentManager().executePendingTransactions();
                nowFragment.setToolbar(mToolbarMajor);
                nowFragment.setToolbarMinor(mToolbarMinor);
            }
        } else {
            // The state-switch listener is not restored with the fragment, so it is attached again
            // here. If no fragment was found, nowFragment stays null and the toolbars are not
            // handed over.
            onlineSearchFragment = (OnlineSearchFragment) getSupportFragmentManager().findFragmentByTag("OnlineSearchFragment");

            if (onlineSearchFragment != null)
                onlineSearchFragment.setStateSwitchListener(new PrimaryFragmentStateChangeListener());

            nowFragment = onlineSearchFragment;
            if (nowFragment != null) {
                nowFragment.setToolbar(mToolbarMajor);
                nowFragment.setToolbarMinor(mToolbarMinor);
            }
        }

        mFileDetailsScrollView = (ScrollView) findViewById(R.id.file_details_drawer_container);
        placeHolderOne = findViewById(R.id.placeHolder1);

        // Builds a Configuration that carries only the current orientation and feeds it to
        // onConfigurationChanged. This applies the layout visibility and drawer locks at startup
        // as well as on rotation.
        Configuration configuration = new Configuration();
        configuration.orientation = getResources().getConfiguration().orientation;
        onConfigurationChanged(configuration);

        // When the open_by_shortcuts preference is true, the shortcut extra picks history or
        // offline search. The preference is then cleared so a later plain start stays on this
        // page. The history screen uses request code 101, so a chosen query comes back through
        // onActivityResult.
        boolean openByShortCut = AppPreferences.getAppPreferences(context).getBoolean("open_by_shortcuts", false);
        DebugLog.log("openByShortCut= " + openByShortCut + ", shortcutsPage= " + shortcutsPage);

        if (openByShortCut) {

            if (shortcutsPage != null && shortcutsPage.equals("shortcut_history")) {
                AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);
                Intent intent = new Intent(context, HistoryActivity2.class);
                startActivityForResult(intent, 101);
            } else if (shortcutsPage != null && shortcutsPage.equals("shortcut_offlinesearch")) {
                AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);
                Intent intent = new Intent(context, OfflineSearchActivity.class);
                startActivity(intent);
            }
            AppPreferences.getAppPreferences(context).putBoolean("open_by_shortcuts", false);
        }
    }

    /**
     * Static access to the current page fragment. It may be null if a recreated activity found no
     * search fragment.
     */
    public static Fragment getFragment() {
        return nowFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only while the activity is in the foreground. onResume queries at once and
        // schedules the repeat, and onPause removes all pending callbacks.
        startTrackingNASStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTrackingNASStatus();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order on the search page. First, the extended details view
        // returns to its summary. Next, an open drawer closes. Then an active search is cleared.
        // Only after all that does it ask about logging out. The activity never finishes directly
        // on back.
        if (nowFragment == onlineSearchFragment) {
            if (drawer.isDrawerOpen(GravityCompat.END)) {
                if (MoreDetails) {
                    MoreDetails = false;
                    // The details content is replaced with a fresh file_details_view, and
                    // OpenDrawer fills it again from the stored item and arguments.
                    mFileDetailsScrollView.removeAllViews();
                    View view = LayoutInflater.from(context).inflate(R.layout.file_details_view, null);
                    mFileDetailsScrollView.addView(view);
                    OpenDrawer(context, searchItem, thumbnailUrl, authToken, isSingleNAS);  //  showing file details after back press
                } else {
                    drawer.closeDrawer(GravityCompat.END);
                }
            } else if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (onlineSearchFragment.isSearching()) {
                    onlineSearchFragment.resetResult();
                } else {
                    showLogoutConfirmationDialog();
                }
            }
        } else if (nowFragment == historyFragment) {
            // On the history page, an expanded search collapses first, and only then does back
            // offer logout.
            if (historyFragment.isExpand) {
                historyFragment.collapseSearch();
            } else {
                showLogoutConfirmationDialog();
            }
        } else {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                showLogoutConfirmationDialog();
            }
        }
    }

    /**
     * Only the first session's unique ID is registered, even when several servers are logged in.
     */
    private void updateGlideRegistry() {
        // Glide
        if (CommonResource.LOGGEDIN_QCL_SERVERS.size() != 0) {
            String uniqueID = CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getUniqueID();
            DisplayImageHelper.getInstance().updateGlideRegistry(uniqueID);
        }
    }

    public Toolbar getmToolbarMajor() {
        return mToolbarMajor;
    }

    /**
     * The toggle links the drawer to the navigation icon on the major toolbar. Its overrides
     * manage the locks between the left menu and the right details drawer.
     */
    private void setUpActionbarToggle() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawer,                /* DrawerLayout object */
                mToolbarMajor,             /* nav drawer icon to replace 'Up' caret */
                R.string.navigation_drawer_open,    /* "open drawer" description */
                R.string.navigation_drawer_close    /* "close drawer" description */
        ) {

            @Override
            public void onDrawerOpened(View drawerView) {
                // Acts only when the right drawer alone is open. It unlocks the right edge so that
                // drawer can be swiped shut. Because the left drawer is closed in this case, the
                // left edge ends up locked closed while the details are showing.
                if (!drawer.isDrawerOpen(GravityCompat.START) && drawer.isDrawerOpen(GravityCompat.END)) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                    } else if (drawer.isDrawerOpen(GravityCompat.END)) {
                        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
                    }
                }
            }


            @Override
            public void onDrawerClosed(View drawerView) {

                // Runs only when the details drawer closes. The locks are restored so the menu can
                // be swiped again and the details cannot. The content is reset to an empty
                // file_details_view, so a stale item is not shown the next time it opens.
                if (drawerView.getId() == R.id.file_details_drawer_container) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);

                    mFileDetailsScrollView.removeAllViews();
                    View view = LayoutInflater.from(context).inflate(R.layout.file_details_view, null);
                    mFileDetailsScrollView.addView(view);
                }
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In the non-landscape branch, the side navigation view, minor container, minor toolbar
        // and placeholder are hidden. Calling setDrawerLockMode without a gravity unlocks both
        // edges.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.isPortrait = true;
        } else {
            this.isPortrait = true;
            navigationView.setVisibility(View.GONE);
            mMinorContainer.setVisibility(View.GONE);
            mToolbarMinor.setVisibility(View.GONE);
            placeHolderOne.setVisibility(View.GONE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 is the storage permission asked for by the download button. When it is
        // granted, the saved button is clicked again so the download proceeds without another tap.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(UIUtils.getDownloadButton() != null)
                        UIUtils.getDownloadButton().callOnClick();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Widens the placeholder by 84 dp converted to pixels. isWidthSet makes the change happen at
     * most once, and decreaseMinorContainerWidth takes back exactly that amount, so the two calls
     * stay paired.
     */
    private void increaseMinorContainerWidth() {
        //  overriding minorContainer Width
        if (!isPortrait && !isWidthSet) {
            RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) placeHolderOne.getLayoutParams();
            LP.width += (int) SimpleUtils.convertDpToPixel(84, context);
            placeHolderOne.setLayoutParams(LP);
            placeHolderOne.requestLayout();
            isWidthSet = true;
        }
    }

    private void decreaseMinorContainerWidth() {
        // adjusting minorContainer Width
        if (!isPortrait && isWidthSet) {
            RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) placeHolderOne.getLayoutParams();
            LP.width -= (int) SimpleUtils.convertDpToPixel(84, context);
            placeHolderOne.setLayoutParams(LP);
            placeHolderOne.requestLayout();
            isWidthSet = false;
        }
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    /**
     * Stores the item and its arguments so onBackPressed can rebuild this view. It then lets
     * UIUtils fill the details drawer, pads its content below the status bar, and opens the right
     * drawer. It relies on onlineSearchFragment being set, because the sibling results are read
     * from its adapter.
     */
    public void OpenDrawer(Context context, Search searchItem, String thumbnailUrl, String authKey, boolean singleNAS) {
        this.searchItem = searchItem;
        // Replaces the activity-wide context that later dialogs and status strings use.
        this.context = context;
        this.thumbnailUrl = thumbnailUrl;
        this.authToken = authKey;
        this.isSingleNAS = singleNAS;

        UIUtils.setOnlineFileInfoDrawer(drawer, mFileDetailsScrollView, context, searchItem, onlineSearchFragment.getSearchResultAdapter().getSearchResults(), thumbnailUrl, authKey, singleNAS, OpenFileTask, mDialog, openDetailCallback);

        mFileDetailsLinearLayout = (LinearLayout) findViewById(R.id.fileDetailsLinearLayout);

        //added padding top
        mFileDetailsLinearLayout.setPadding(0, BasePageActivity.this.getStatusBarHeight(), 0, 0);

        drawer.openDrawer(GravityCompat.END);
        drawer.setFocusable(false);
    }

    /**
     * Passed to UIUtils with every details drawer or info sheet. UIUtils calls it when the
     * extended details view opens, which sets MoreDetails for onBackPressed.
     */
    private OpenDetailCallback openDetailCallback = new OpenDetailCallback() {
        @Override
        public void openedDetail() {
            MoreDetails = true;
        }
    };

    /**
     * Shows the same item details in a bottom sheet instead of the drawer, marked as opened from
     * the list. Only searchItem is stored, so a later download through onActivityResult uses this
     * item.
     */
    public void openBottomSheetInfoPage(Context context, Search searchItem, String thumbnailUrl, String AuthToken, boolean isSingleNAS) {
        this.searchItem = searchItem;
        UIUtils.openInfoPageBottomSheet(drawer, context, searchItem, onlineSearchFragment.getSearchResultAdapter().getSearchResults(), thumbnailUrl, AuthToken, isSingleNAS, OpenFileTask, mDialog, openDetailCallback, UIUtils.From_List);
    }

    /**
     * Queries immediately, then schedules the runnable to run 5 seconds later. The runnable keeps
     * the cycle going after that.
     */
    public void startTrackingNASStatus() {
        getIndexing();

        statusHandler.postDelayed(runnable, 5000);
    }

    public void stopTrackingNASStatus() {
        if (statusHandler != null) {
            statusHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Posts itself again before querying, so the 5-second cycle continues on its own until
     * stopTrackingNASStatus clears the handler.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            statusHandler.postDelayed(runnable, 5000);
            getIndexing();
        }
    };

    /**
     * Sends one status request per logged-in session. The responses update each session's status
     * text and indexed file count, and redraw the drawer header. Once every request has finished,
     * the no-connected-NAS view on the search page is shown if every server counted as an error.
     */
    private void getIndexing() {
        new QsirchStation(context);
        // One-element arrays serve as counters that the anonymous subscribers can change. They are
        // shared by every request in this round. Callbacks are delivered on the main thread, so
        // the counters are never updated at the same time.
        int finishCount[] = {0};
        int errorCount[] = {0};

        for (QCL_Session qcl_session : CommonResource.LOGGEDIN_QCL_SERVERS) {
            // The static ServiceFactory.serverID is set just before createService on each
            // iteration, so each service is created while the field holds that server's ID.
            ServiceFactory.serverID = qcl_session.getServer().getUniqueID();
            IQsirchStation stationService = ServiceFactory.createService(IQsirchStation.class);
            // The status URL is the server's formatted host URL plus status?auth_token=, with the
            // session ID as the token.
            String url = QsirchStation.getFormattedHostUrl(qcl_session) + String.format("status?auth_token=%s", qcl_session.getSid());
            try {
                // The request runs on a new thread, and its results are delivered on the main
                // thread, so the callbacks can touch views.
                stationService.getIndexing(url)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<IndexResponse>>() {
                            @Override
                            public void onCompleted() {
                                // Counts finished requests. When the count reaches the number of
                                // sessions, the no-NAS view is shown only if every one counted an
                                // error. For example, with 3 servers and 2 errors it is hidden,
                                // and with 2 servers and 2 errors it is shown.
                                finishCount[0]++;
                                if (finishCount[0] == CommonResource.LOGGEDIN_QCL_SERVERS.size()) {
                                    if (errorCount[0] == CommonResource.LOGGEDIN_QCL_SERVERS.size()) {
                                        onlineSearchFragment.showNoConnectedNAS(true);
                                    } else {
                                        onlineSearchFragment.showNoConnectedNAS(false);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Marks this session's server as failed and redraws the header.
                                // The no-NAS view is shown as soon as errors reach the number of
                                // sessions. RxJava does not call onCompleted after onError, so it
                                // is called here to keep the finish count complete.
                                errorCount[0]++;
                                QCL_Server qcl_server = qcl_session.getServer();
                                qcl_server.setStatus(getString(R.string.str_message_failed));
                                qcl_session.setServer(qcl_server);
                                showConnectedNASList(headerView);

                                if (errorCount[0] >= CommonResource.LOGGEDIN_QCL_SERVERS.size()) {
                                    onlineSearchFragment.showNoConnectedNAS(true);
                                }
                                onCompleted();
                            }

                            @Override
                            public void onNext(Response<IndexResponse> response) {
                                // Retrofit leaves the body null for non-success responses, and
                                // that case is handled by the else branch below.
                                IndexResponse iResponse = response.body();

                                // Finds the session from the request's host. A session matches
                                // when the host appears in its local IP string, its last connect
                                // address or its host. Only the first match is updated, and then
                                // the loop stops.
                                String url = response.raw().request().url().url().toString();

                                URL aURL = null;
                                try {
                                    aURL = new URL(url);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }

                                String host = aURL.getHost();
                                for (QCL_Session qcl_session1 : CommonResource.LOGGEDIN_QCL_SERVERS) {

                                    if (!qcl_session1.getServer().getLocalIPstring().contains(host) && !qcl_session1.getServer().getLastConnectAddr().contains(host) && !qcl_session1.getServer().getHost().contains(host)) {
                                        continue;
                                    }

                                    QCL_Server qcl_server = qcl_session1.getServer();
                                    String indexStatus = "";

                                    if (iResponse != null) {
                                        indexStatus = iResponse.getStatus();

                                        // Turns known server status words into localized labels,
                                        // ignoring case. For example, "ready" becomes the platform
                                        // OK string. An unknown word keeps its raw text as the
                                        // status.
                                        if (iResponse.getStatus().equalsIgnoreCase("ready")) {
                                            indexStatus = getString(android.R.string.ok);
                                        } else if (iResponse.getStatus().equalsIgnoreCase("indexing")) {
                                            indexStatus = getString(R.string.str_indexing);
                                        } else if (iResponse.getStatus().equalsIgnoreCase("pressure")) {
                                            indexStatus = getString(R.string.oom_msg);
                                        } else if (iResponse.getStatus().equalsIgnoreCase("Unstable")) {
                                            indexStatus = getString(R.string.unstable);
                                        } else if (iResponse.getStatus().equalsIgnoreCase("Busy")) {
                                            indexStatus = getString(R.string.insufficient_storage);
                                        } else if (iResponse.getStatus().equalsIgnoreCase("No Extractor")) {
                                            indexStatus = getString(R.string.extractor_failed);
                                        } else if (iResponse.getStatus().equalsIgnoreCase("paused")) {
                                            indexStatus = getString(R.string.indexing_paused);
                                        }

                                        // A disabled search is shown once, with the pause window's
                                        // from and to values, but only when a single server is
                                        // logged in. With several servers it counts as an error
                                        // instead. Any other status hides the view if it was
                                        // showing and clears the flag.
                                        if (iResponse.getStatus().equalsIgnoreCase("disabled")) {
                                            indexStatus = getString(R.string.str_message_failed);

                                            if (!isSearchDisabledDialogDisplayed) {
                                                if (CommonResource.LOGGEDIN_QCL_SERVERS.size() == 1) {
                                                    onlineSearchFragment.showSearchDisabledNAS(true, iResponse.getPause().from, iResponse.getPause().to);
                                                    isSearchDisabledDialogDisplayed = true;
                                                } else {
                                                    errorCount[0]++;
                                                }
                                            }
                                        } else {
                                            if (isSearchDisabledDialogDisplayed) {
                                                onlineSearchFragment.showSearchDisabledNAS(false, "", "");
                                            }
                                            isSearchDisabledDialogDisplayed = false;
                                        }

                                        // Both "failed" and "error" count toward the
                                        // all-servers-failed check in onCompleted.
                                        if (iResponse.getStatus().equalsIgnoreCase("failed") || iResponse.getStatus().equalsIgnoreCase("error")) {
                                            indexStatus = getString(R.string.str_message_failed);
                                            errorCount[0]++;
                                        }

                                        // The indexed count is stored so showConnectedNASList can
                                        // work out the indexing percentage.
                                        qcl_server.setNowIndexedFileCount(iResponse.getOverview().getIndexed());

                                        if (CommonResource.LOGGEDIN_QCL_SERVERS.size() == 1) {
                                            onlineSearchFragment.showQsirchOfflineView(false);
                                        }
                                    } else {
                                        // An empty body with code 200 shows the offline view when
                                        // a single server is logged in. Any other code counts as
                                        // an error. In both cases the server is marked failed.
                                        if (response.code() == 200) {
                                            if (CommonResource.LOGGEDIN_QCL_SERVERS.size() == 1) {
                                                onlineSearchFragment.showQsirchOfflineView(true);
                                            }
                                        } else {
                                            errorCount[0]++;
                                        }
                                        indexStatus = getString(R.string.str_message_failed);
                                    }

                                    // Recovery check: if the server was marked failed before and
                                    // this response is not a failure, the search page runs its
                                    // search and tools again. The comparison uses the same
                                    // localized failed string that is written to the server.
                                    if (!TextUtils.isEmpty(qcl_server.getStatus()) && qcl_server.getStatus().equalsIgnoreCase(getString(R.string.str_message_failed)) && !indexStatus.equalsIgnoreCase(getString(R.string.str_message_failed))) {
                                        onlineSearchFragment.searchResultAndGetTools();
                                    }

                                    // The new label is written back to the shared session before
                                    // the header is redrawn, so the redraw reads it.
                                    qcl_server.setStatus(indexStatus);
                                    qcl_session1.setServer(qcl_server);
                                    showConnectedNASList(headerView);

                                    break;
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws the drawer header from the shared sessions. One server gets a detailed row with
     * name, host, colored status and icon. Several servers get one expandable group labelled with
     * a connected count. Any server whose status is paused indexing is collected for a single
     * alert.
     */
    private void showConnectedNASList(View view) {
        nasExpandableListView = view.findViewById(R.id.nas_list);

        ArrayList<String> indexPausedList = new ArrayList<>();
        ArrayList<ConnectedNAS> data = new ArrayList<>();
        // Status matching compares the localized labels that getIndexing writes, so both places
        // must use the same string resources.
        if (CommonResource.LOGGEDIN_QCL_SERVERS.size() == 1) {
            nasExpandableListView.setVisibility(View.GONE);
            (view.findViewById(R.id.single_nas_connected_layout)).setVisibility(View.VISIBLE);

            (view.findViewById(R.id.status_message)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.menu_name)).setText(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getDisplayModelName());
            ((TextView) view.findViewById(R.id.ip)).setText(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getHost());

            if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus() != null) {
                ((TextView) view.findViewById(R.id.status)).setText(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus());

                if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus().equalsIgnoreCase(context.getString(android.R.string.ok))) {
                    ((TextView) view.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_ok, null));
                    (view.findViewById(R.id.edit_ip)).setVisibility(View.GONE);
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus().equalsIgnoreCase(context.getString(R.string.str_message_failed))) {
                    ((TextView) view.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_failed, null));
                    (view.findViewById(R.id.edit_ip)).setVisibility(View.VISIBLE);
                    (view.findViewById(R.id.edit_ip)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editServerInfo(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer());
                        }
                    });
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus().equalsIgnoreCase(context.getString(R.string.search_function_disabled))) {
                    ((TextView) view.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_failed, null));
                    (view.findViewById(R.id.edit_ip)).setVisibility(View.INVISIBLE);
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus().equalsIgnoreCase(context.getString(R.string.str_indexing))) {
                    ((TextView) view.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_loading, null));
                    // The percentage is shown only when the total file count is above zero, which
                    // avoids a divide by zero. Multiplying by 100L does the math in long, so large
                    // counts cannot overflow int. For example, 250 indexed of 1000 gives 25.
                    int size = CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getTotalFileCount();
                    if (size > 0) {
                        int per = (int) (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getNowIndexedFileCount() * 100L / size);
                        ((TextView) view.findViewById(R.id.status)).setText(context.getString(R.string.str_indexing) + per + "%");
                    }
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus().equalsIgnoreCase(context.getString(R.string.str_loading))) {
                    ((TextView) view.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_loading, null));
                    (view.findViewById(R.id.edit_ip)).setVisibility(View.GONE);
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus().equalsIgnoreCase(context.getString(R.string.oom_msg))) {
                    ((TextView) view.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                    (view.findViewById(R.id.status_message)).setVisibility(View.VISIBLE);
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus().equalsIgnoreCase(context.getString(R.string.unstable))) {
                    ((TextView) view.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                    (view.findViewById(R.id.status_message)).setVisibility(View.VISIBLE);
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus().equalsIgnoreCase(context.getString(R.string.insufficient_storage))) {
                    ((TextView) view.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                    (view.findViewById(R.id.status_message)).setVisibility(View.VISIBLE);
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus().equalsIgnoreCase(context.getString(R.string.extractor_failed))) {
                    ((TextView) view.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                    (view.findViewById(R.id.status_message)).setVisibility(View.VISIBLE);
                } else if (CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getStatus().equalsIgnoreCase(context.getString(R.string.indexing_paused))) {
                    ((TextView) view.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));

                    // The last connect address identifies this server in the paused-indexing
                    // alert.
                    indexPausedList.add(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getLastConnectAddr());
                }
            } else {
                ((TextView) view.findViewById(R.id.status)).setText(context.getString(android.R.string.ok));
                ((TextView) view.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_ok, null));
            }

            // The icon is set only in the single-server layout, because the model name comes from
            // the first session.
            setNasIcon(view);
        } else {
            (view.findViewById(R.id.single_nas_connected_layout)).setVisibility(View.GONE);

            // A server counts as connected when its status is OK or indexing. For example, 2 such
            // servers out of 3 give the connect_status text followed by ": 2/3".
            int connectedCount = 0;
            ArrayList<QCL_Server> servers = new ArrayList<>();
            for (QCL_Session qcl_session : CommonResource.LOGGEDIN_QCL_SERVERS) {
                servers.add(qcl_session.getServer());

                if (qcl_session.getServer().getStatus() != null) {
                    if (qcl_session.getServer().getStatus().equalsIgnoreCase(context.getString(android.R.string.ok)) || qcl_session.getServer().getStatus().equalsIgnoreCase(context.getString(R.string.str_indexing))) {
                        connectedCount++;
                    }

                    if (qcl_session.getServer().getStatus().equalsIgnoreCase(context.getString(R.string.indexing_paused))) {
                        indexPausedList.add(qcl_session.getServer().getLastConnectAddr());
                    }
                }
            }
            ConnectedNAS nas = new ConnectedNAS();
            nas.setQcl_servers(servers);
            nas.setName(getString(R.string.connect_status) + ": " + connectedCount + "/" + CommonResource.LOGGEDIN_QCL_SERVERS.size());
            data.add(nas);

            // The adapter, its height setup and the click listener are created only on the first
            // multi-server redraw. Later redraws just pass the new group data to the existing
            // adapter.
            if (nasExpandableListAdapter == null) {
                nasExpandableListAdapter = new NASExpandableListAdapter(context, data);

                nasExpandableListView.setAdapter(nasExpandableListAdapter);
                nasExpandableListAdapter.notifyDataSetChanged();
                CommonResource.setListViewHeightBasedOnChildren(nasExpandableListView);
                nasExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                                long id) {
                        // The list calls this before it expands or collapses the group, so
                        // isGroupExpanded reads the state from before the click. Returning false
                        // lets the list then do its normal toggle.
                        CommonResource.setListViewHeight(parent, groupPosition);
                        nasExpandableListAdapter.setExpand(nasExpandableListView.isGroupExpanded(0));
                        nasExpandableListAdapter.notifyDataSetChanged();

                        return false;
                    }
                });
            } else {
                nasExpandableListAdapter.setNasArrayList(data);
            }
        }

        // When no server is paused, the flag is cleared, so a pause that appears later shows the
        // alert again.
        if (!indexPausedList.isEmpty()) {
            String[] arr = new String[indexPausedList.size()];
            indexPausedList.toArray(arr);

            showIndexPausedDialog(arr);
        } else {
            isIndexPausedDialogDisplayed = false;
        }
    }

    /**
     * Looks up the device icon by the first server's model name in lowercase. If a path exists,
     * Glide loads it through DeviceIconModelNameWrapper with disk caching off. Otherwise a default
     * drawable is used. Either way the icon is tinted, and any exception leaves the view
     * unchanged.
     */
    private void setNasIcon(View view) {
        ImageView imageView = view.findViewById(R.id.nas_icon);

        try {
            IconPath icon = QnapDeviceIcon.getPath((CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getDisplayModelName().toLowerCase(Locale.ROOT)));

            if (icon != null && !TextUtils.isEmpty(icon.path)) {
                Glide.with(imageView.getContext())
                        .as(BitmapDrawable.class)
                        .load(new DeviceIconModelNameWrapper((CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer().getDisplayModelName().toLowerCase(Locale.ROOT)), null))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.ic_nas_0b_t1);
            }
            imageView.setColorFilter(context.getResources().getColor(R.color.left_drawer_nas_icon_filter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ProgressDialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * Clears both containers and adds the primary container back before switching. Only position
     * 0, the history page, is handled, and its fragment is created on first use.
     */
    private void switchFragment(int position) {
        mMajorContainer.removeAllViews();
        mMinorContainer.removeAllViews();
        if (!this.isPortrait) {
            navigationView.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams FrameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMajorContainer.addView(primaryFragmentContainer, FrameLayoutParams);
        switch (position) {
            case 0:
                if (historyFragment == null)
                    historyFragment = new HistoryFragment_v2();
                switchFragment(nowFragment, historyFragment);
                nowFragment = historyFragment;
                break;
        }
    }

    /**
     * Ends action mode on the current page. When the target is a different fragment, it clears
     * both toolbar menus, hides the old page, and then adds or shows the new one. The toolbars are
     * handed to the target every time, even when it is already current.
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment) {
        if (nowFragment.equals(onlineSearchFragment)) {
            onlineSearchFragment.setActionMode(false);
        } else if (nowFragment.equals(historyFragment)) {
            historyFragment.setActionMode(false);
        }
        if (fromFragment != toFragment) {
            resetMenu();
            if (fromFragment != null && fromFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(fromFragment).commit();
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (!toFragment.isAdded()) {
                ft.add(R.id.primary_fragment, toFragment, toFragment.getClass().getSimpleName()).commit();
            } else {
                ft.show(toFragment).commit();
            }
        }
        BasePageFragment bf = (BasePageFragment) toFragment;
        bf.setToolbar(mToolbarMajor);
        bf.setToolbarMinor(mToolbarMinor);
    }

    private class PrimaryFragmentStateChangeListener implements BasePageFragment.StateSwitchListener {
        @Override
        public void onStateChange(Bundle bundle) {
        }


    }

    /**
     * Clears the drawer selection with -1, then passes the query to the search fragment to run.
     */
    public void searchWithHistory(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        navigationDrawerListAdapter.setSelectedPosition(-1);

        onlineSearchFragment.searchWithHistory(query);
    }

    public void resetMenu() {
        mToolbarMajor.getMenu().clear();
        mToolbarMinor.getMenu().clear();
    }

    /**
     * Filters apply only while the search page is current and exists.
     */
    public void handleFilter(Bundle data) {
        if (nowFragment == onlineSearchFragment && onlineSearchFragment != null)
            onlineSearchFragment.handleFilter(data);
    }

    /**
     * Shows the logout confirmation from the header icon. The drawer is closed when isPortrait is
     * set.
     */
    private class OnLogoutButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showLogoutConfirmationDialog();
            if (isPortrait)
                drawer.closeDrawer(GravityCompat.START);
        }
    }

    private class OnDrawerListGroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, final long id) {

            // Flat position 0 is the header row, so 1 is subtracted to get the group index. For
            // example, the third group is flat position 3, which becomes 2 and opens background
            // tasks.
            int pos = parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
            pos = pos - 1;
            parent.setItemChecked(pos, true);
            // Undoes any earlier widening of the placeholder before leaving for another screen.
            decreaseMinorContainerWidth();
            switch (pos) {
                case history:
                    Intent i = new Intent(context, HistoryActivity2.class);
                    // Started for a result with code 101, so a query picked in history comes back
                    // through onActivityResult.
                    startActivityForResult(i, 101);
                    break;
                case offlineFiles:
                    AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);
                    i = new Intent(context, OfflineSearchActivity.class);
                    startActivity(i);
                    break;
                case backgroundService:
                    AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);

                    // Opens background tasks only when a session exists, and passes the first
                    // server to it as a Parcelable.
                    if (CommonResource.LOGGEDIN_QCL_SERVERS.size() != 0) {
                        i = new Intent(context, BackgroundTaskActivity.class);
                        i.putExtra("server", (android.os.Parcelable) CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer());
                        startActivity(i);
                    }
                    break;
                case settings:
                    AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);

                    i = new Intent(context, SettingsActivity.class);
                    startActivity(i);
                    break;
                case about:
                    AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);

                    i = new Intent(context, AboutActivity.class);
                    startActivity(i);
                    break;
                case contactSupport:
                    AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);

                    i = new Intent(context, SupportActivity.class);
                    startActivity(i);
                    break;
                case logout:
                    showLogoutConfirmationDialog();
                    break;
            }

            if (isPortrait)
                drawer.closeDrawer(GravityCompat.START);

            // Returning false lets the list handle the group click normally after the screen has
            // been started.
            return false;
        }
    }

    /**
     * Fills the confirm_to_logout text with the app name "Qsirch". Confirming calls doLogout, and
     * cancelling only dismisses the dialog.
     */
    private void showLogoutConfirmationDialog() {
        String message = String.format(getResources().getString(R.string.confirm_to_logout), "Qsirch");
        DialogManager.showAlertDialog(context, message, R.drawable.ic_error_edit_nas, mDefaultPositiveButtonClickListener, mDefaultNegativeButtonClickListener);
    }

    private DialogInterface.OnClickListener mDefaultNegativeButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    };
    private DialogInterface.OnClickListener mDefaultPositiveButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            doLogout();
        }
    };


    /**
     * Closes the menu drawer and resets the search results. When another page is current, it sets
     * the reset_search_result preference instead. It then rebuilds the drawer adapter, which
     * clears its selection.
     */
    private View.OnClickListener mLogoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawer.closeDrawer(GravityCompat.START);
            if (nowFragment == onlineSearchFragment) {
                onlineSearchFragment.resetResult();
            } else {
                AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);
            }
            updateDrawer(0);
        }
    };

    public View getOnlineTitleView() {
        return onlineTitleView;
    }

    public void setOnlineTitleView(View onlineTitleView) {
        this.onlineTitleView = onlineTitleView;
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public boolean isSearchItemExpand() {
        return isSearchItemExpand;
    }

    public void setSearchItemExpand(boolean searchItemExpand) {
        isSearchItemExpand = searchItemExpand;
    }


    /**
     * Logs out in this order: deletes the auto-login table, releases every session's server
     * connections, empties the shared session list and marks the app as logged out. It then opens
     * the login screen with autologin set to false and finishes the activity held in context.
     */
    private void doLogout() {
        ServerControlManager.getInstance(this).deleteAutoLoginTableFromDB();

        for (QCL_Session session : CommonResource.LOGGEDIN_QCL_SERVERS) {
            QBW_SessionManager.getSingletonObject().releaseAllSessions(session.getServer(), new QBW_CommandResultController() {
            });
        }
        CommonResource.LOGGEDIN_QCL_SERVERS.clear();

        AppPreferences.getAppPreferences(context).putBoolean(AppPreferences.IS_LOGGED_IN, false);

        Intent intent = ServerLogin.createIntent(context);
        intent.putExtra("autologin", false);
        startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Request code 102 is the download-folder permission flow, and it downloads the stored
     * searchItem once a folder is granted. Request code 101 is the history screen, where result
     * code 1 carries the chosen query in the "query" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            DownloadUtils.setDownloadFolderPermission(this, requestCode, resultCode, data, new DownloadFolderPermissionCallback() {

                @Override
                public void onDownloadFolderPermissionSet(String downloadPath) {
                    Toast.makeText(BasePageActivity.this, getString(R.string.permission_need_access_permission, downloadPath), Toast.LENGTH_SHORT).show();
                    UIUtils.startDownload(searchItem, BasePageActivity.this);
                }

                @Override
                public void onDownloadFolderPermissionNotSet() {
                    Toast.makeText(BasePageActivity.this, getString(R.string.permission_folder_not_get, QBW_ChooseFolderWithPermission.getPermissionChooseFolder()), Toast.LENGTH_LONG).show();
                }
            });
        } else if (requestCode == 101) {    // search from history
            if (resultCode == 1) {
                Bundle bundle = new Bundle();
                String keyword = data.getStringExtra("query");
                bundle.putString("query", keyword);
                searchWithHistory(keyword);
            }
        }
    }

    /**
     * Opens the server edit screen for a failed server from the single-server header. The extras
     * mark that it was opened from a list, and the request code is 1.
     */
    private void editServerInfo(QCL_Server server) {
        Intent intent = EditServer.createIntent(context, server, false, 0);
        intent.setAction("editserver");
        intent.putExtra("from_multiple_search_nas_screen", true);
        intent.putExtra("LoginFromAdapter", true);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    public int getTotalFileCount() {
        return totalFileCount;
    }

    public void setTotalFileCount(int totalFileCount) {
        this.totalFileCount = totalFileCount;
    }

    /**
     * The position argument is ignored. A new adapter with selection -1 replaces the old one in
     * both lists, which clears the checked row.
     */
    @Override
    public void updateDrawer(int position) {
        navigationDrawerListAdapter = new NavigationDrawerListAdapter(this, null, -1, false);
        drawerList.setAdapter(navigationDrawerListAdapter);
        drawerListMain.setAdapter(navigationDrawerListAdapter);
    }

    /**
     * Shows the alert at most once until showConnectedNASList clears the flag. The message lists
     * the paused servers' addresses separated by commas, for example two servers appear as
     * "addrA,addrB".
     */
    private void showIndexPausedDialog(String[] IPs) {
        if (isIndexPausedDialogDisplayed)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.indexing_paused));
        builder.setMessage(getString(R.string.index_paused_message) + "\n" + TextUtils.join(",", IPs) + "\n\n" + getString(R.string.index_paused_message_sub));
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();

        isIndexPausedDialogDisplayed = true;
    }
}
