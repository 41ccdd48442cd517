/*
 * Hosts the developer fragment in a toolbar screen with an up arrow. The fragment is placed only
 * on first creation, because a recreated activity gets its fragments back from saved state.
 */
package com.zendavel.qsirch.activity;

import android.os.Bundle;

import com.lanmetro.base.ui.activity.debuglog.QBU_DevelopFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.zendavel.qsirch.R;

/**
 * Developer mode: diagnostic logging and leaving developer mode.
 */
public class DeveloperActivity extends QBU_Toolbar {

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
        // Skip this on recreation: the restored fragment is already in the container, and
        // replacing it would throw away its saved state.
        if (savedInstanceState == null) {
            replaceFragmentToMainContainer(new QBU_DevelopFragment());
        }
        return true;
    }
}
