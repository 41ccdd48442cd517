/*
 * Sets up the base first-run wizard with both its region step and its privacy step switched on.
 * The privacy step uses the stock privacy fragment.
 */
package com.zendavel.qsirch.activity;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.startupwizard.QBU_StartupWizardActivity;
import com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_PrivacyFragment;

/**
 * The app's first-run wizard: region, then privacy.
 */
public class StartupWizardActivity extends QBU_StartupWizardActivity {

    /**
     * A new privacy fragment is built on each request.
     */
    @Override
    protected Fragment getPrivacyFragment() {
        return new QBU_PrivacyFragment();
    }

    @Override
    protected boolean supportRegion() {
        return true;
    }

    @Override
    protected boolean supportPrivacy() {
        return true;
    }
}
