/*
 * Abstract base activity that hosts a drawer layout and a fragment container, which subclasses
 * fill with setMainContentView. Subclasses call initDrawer once the layout and the inherited
 * mToolbar exist. initDrawer wires a drawer toggle, an expandable menu list with a header view,
 * and a group-click handler that maps menu positions to activities. Every menu choice stores true
 * under "reset_search_result" before starting its activity.
 */
package com.zendavel.qsirch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.login.util.Utils;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.NavigationDrawerListAdapter;
import com.zendavel.qsirch.fragment.LeftMenuFragment;
import com.zendavel.qsirch.transferstatus.BackgroundTaskActivity;
import com.zendavel.qsirch.util.AppPreferences;
import com.zendavel.qsirch.util.UIUtils;

public abstract class NavigationDrawerActivity extends BaseActivity {
        /**
         * Menu positions counted after the header view, matched against the flat list position
         * minus one.
         */
        private final int offlineFiles = 0;
        private final int backgroundService = 1;
        private final int settings = 2;
        private final int support = 3;
        private Context context = this;
    private FrameLayout mainContentFrameLayout;

    private LeftMenuFragment leftMenuFragment;
    public DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private ExpandableListView drawerListMain;
    private NavigationDrawerListAdapter navigationDrawerListAdapter;
    private View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        mainContentFrameLayout = findViewById(R.id.frame_layout_fragment_container);
    }

    public void setMainContentView(View view) {
        mainContentFrameLayout.removeAllViews();
        mainContentFrameLayout.addView(view);
    }

    /**
     * Inflating with a null parent means the inflated root's layout attributes are not applied
     * when it is added to the frame.
     */
    public void setMainContentView(int layoutId) {
        mainContentFrameLayout.removeAllViews();
        setMainContentView(LayoutInflater.from(this).inflate(layoutId, null));
    }

    protected void initDrawer() {
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer's open and closed state to the toolbar's navigation icon.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Hides the soft keyboard when the drawer opens, so it doesn't cover the menu.
                Utils.hideKeyboard(NavigationDrawerActivity.this, drawerView);
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                return false;
            }
        };

        mDrawer.addDrawerListener(mDrawerToggle);
        // syncState makes the toolbar icon match the drawer's current state.
        mDrawerToggle.syncState();

        drawerListMain = findViewById(R.id.exp_lv_drawer_main);
        navigationDrawerListAdapter = new NavigationDrawerListAdapter(this, null,-1,true);
        drawerListMain.setAdapter(navigationDrawerListAdapter);
        headerView = getLayoutInflater().inflate(R.layout.item_drawer_header_before_login, null);
        drawerListMain.addHeaderView(headerView);

        drawerListMain.addFooterView(new View(this));
        UIUtils.adjustMenuUI(drawerListMain);

        drawerListMain.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                mDrawer.closeDrawers();
                // The header view occupies the first flat position
                int flatPos = parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                switch (flatPos - 1) {
                    case offlineFiles:
                        AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);
                        Intent intentOfflineFileList = new Intent(context, OfflineSearchActivity.class);
                        startActivity(intentOfflineFileList);
                        break;
                    case backgroundService:
                        AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);
                        Intent intentAboutFragment = new Intent(context, BackgroundTaskActivity.class);
                        startActivity(intentAboutFragment);
                        break;
                    case settings:
                        AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);
                        Intent intentSettingsActivity = new Intent(context, SettingsActivity.class);
                        startActivity(intentSettingsActivity);
                        break;
                    case support:
                        AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);
                        Intent intentSupportActivity = new Intent(context, SupportActivity.class);
                        startActivity(intentSupportActivity);
                    default:
                        break;
                }
                // Returning false lets the list run its default group-click handling after the
                // chosen activity is started.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer if it is open on the END side; otherwise it opens the drawer from
        // the START side instead of leaving the activity.
        if (mDrawer != null && mDrawer.isDrawerOpen(GravityCompat.END)) {
            mDrawer.closeDrawers();
        } else {
            mDrawer.openDrawer(GravityCompat.START);
        }
    }
}
