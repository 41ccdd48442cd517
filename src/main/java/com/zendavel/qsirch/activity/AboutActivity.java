/*
 * Hosts AboutFragment in the shared fragment container and lets it swap in further pages on a back
 * stack.
 */
package com.zendavel.qsirch.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.fragment.AboutFragment;

/**
 * The about page; pages it switches to (the NAS icon test) are left again with back.
 */
public class AboutActivity extends QBU_Toolbar {

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_layout_fragment_container;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.fragment_main_container;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setActionBarDisplayHomeAsUpEnabled(true);
        // Only on first creation; after recreation the fragment manager restores the shown
        // fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            replaceFragmentToMainContainer(new AboutFragment());
        }
        return true;
    }

    public void switchContent(Fragment fragment) {
        // addToBackStack lets back return to the page that this call replaced.
        getSupportFragmentManager().beginTransaction().replace(getIdMainContainerView(), fragment).addToBackStack(null).commit();
    }

    @Override
    protected boolean processBackPressed() {
        return AboutFragment.onBackPressed();
    }
}
