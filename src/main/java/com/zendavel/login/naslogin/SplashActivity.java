package com.zendavel.login.naslogin;

import android.content.Intent;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.AuthenticationActivity;
import com.zendavel.qsirch.activity.StartupWizardActivity;
import com.zendavel.qsirch.util.AppPreferences;
import com.lanmetro.base.ui.activity.splash.QBU_Splash;

/**
 * The launcher. After the splash, the saved-server list opens (through the lock screen when the
 * app lock is on) with auto-login, and the first-run wizard on top of it; the wizard closes at
 * once when it has nothing to ask.
 */
public class SplashActivity extends QBU_Splash {

    @Override
    protected int getIDimgSplash() {
        return R.drawable.ic_about_logo;
    }

    @Override
    protected int getIDimgProtraitSplash() {
        return R.drawable.ic_about_logo;
    }

    @Override
    protected int getIDimgLandscapeSplash() {
        return R.drawable.ic_about_logo;
    }

    @Override
    protected Intent getNextPageIntent() {
        Intent intent = new Intent();
        if (AppPreferences.getAppPreferences(this).getBoolean("isLocked", false)) {
            intent.setClass(this, AuthenticationActivity.class);
            intent.putExtra(AuthenticationActivity.MODE, AuthenticationActivity.LOCK_MODE);
            intent.putExtra(AuthenticationActivity.FINISH_MODE, AuthenticationActivity.TO_LOGIN);
        } else {
            intent.setClass(this, ServerLogin.class);
        }
        intent.putExtra("autologin", true);
        intent.putExtra("shortcuts_page", getIntent().getStringExtra("shortcuts_page"));
        return intent;
    }

    @Override
    protected Intent getPrivacyPageIntent() {
        return new Intent(this, StartupWizardActivity.class);
    }
}
