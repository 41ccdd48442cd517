/*
 * Shows the region setting screen by placing one RegionSettingFragment in the fragment container,
 * under a toolbar whose up arrow is turned off.
 */
package com.zendavel.qsirch.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.fragment.RegionSettingFragment;
import com.zendavel.qsirch.util.UIUtils;

public class RegionSettingActivity extends BaseActivity {

    private RegionSettingFragment regionSettingFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_setting);
        setDisplayHomeAsUpEnabled(false);
        initToolbar();
        setStatusBarColor();
        setToolbarTitle(getString(R.string.qbu_region_setting));

        initUI();
        UIUtils.adjustUI(findViewById(R.id.main_container));
    }

    private void initUI() {
        regionSettingFragment = new RegionSettingFragment();
        switchContent(regionSettingFragment);

    }

    /**
     * replace is used without a back stack entry, so Back leaves the activity instead of popping
     * the fragment; the commit runs asynchronously.
     */
    public void switchContent(final Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_main_container, fragment).setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }
}
