/*
 * Hosts the settings screen. onCreate sets up the toolbar and title, then puts one
 * SettingsFragment into fragment_main_container and keeps a reference to it. onActivityResult
 * handles request code 10 itself and forwards request code 100 to that fragment.
 */
package com.zendavel.qsirch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.fragment.SettingsFragment;
import com.zendavel.qsirch.util.UIUtils;

public class SettingsActivity extends BaseActivity {
    private SettingsFragment mSettingsFragment = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setDisplayHomeAsUpEnabled(false);

        initToolbar();
        setStatusBarColor();
        setToolbarTitle(getString(R.string.str_Setting));
        initUI();

        UIUtils.adjustUI(findViewById(R.id.main_container));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 10:
                // After returning from request 10, a short toast is shown if overlay permission is
                // still not granted.
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(SettingsActivity.this, "not granted", Toast.LENGTH_SHORT).show();
                }
                break;
            case 100:
                // Forwarded explicitly to the fragment kept by initUI; request codes other than 10
                // and 100 get only the super call.
                mSettingsFragment.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    private void initUI() {
        mSettingsFragment = new SettingsFragment();
        switchContent(mSettingsFragment);
    }

    public void switchContent(final Fragment fragment) {
        // replace removes any fragment already in the container, and no back-stack entry is added,
        // so back does not return to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main_container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }
}
