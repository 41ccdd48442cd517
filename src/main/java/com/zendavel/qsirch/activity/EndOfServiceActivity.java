/*
 * Shows the end-of-service fragment inside the shared fragment-container layout, with no up arrow.
 * As on the developer screen, the fragment is placed only on first creation, so a recreated
 * activity keeps the restored one.
 */
package com.zendavel.qsirch.activity;

import android.os.Bundle;

import com.lanmetro.base.ui.activity.eoseol.QBU_EndOfServiceFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.zendavel.qsirch.R;

/**
 * The end-of-service notice shown at start; its close icon stores "don't show again".
 */
public class EndOfServiceActivity extends QBU_Toolbar {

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
        if (savedInstanceState == null) {
            replaceFragmentToMainContainer(new QBU_EndOfServiceFragment());
        }
        return true;
    }
}
