package com.zendavel.qsirch.fragment;

import android.app.Activity;

import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionFragment;

/**
 * The region page of the settings; a change is reported to the caller as RESULT_OK.
 */
public class RegionSettingFragment extends QBU_RegionFragment {

    @Override
    protected void onRegionSelected(int region) {
        super.onRegionSelected(region);
        requireActivity().setResult(Activity.RESULT_OK);
    }
}
