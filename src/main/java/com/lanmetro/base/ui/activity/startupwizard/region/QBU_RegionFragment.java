package com.lanmetro.base.ui.activity.startupwizard.region;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

/**
 * Region page: global or China. A choice is stored at once. Shown, it also marks the region as
 * checked, so the first-launch region prompt does not come again.
 */
public class QBU_RegionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.qbu_fragment_region, container, false);
        RadioGroup group = root.findViewById(R.id.qbu_region_group);
        group.check(QCL_RegionUtil.isInChina(getContext()) ? R.id.qbu_region_china : R.id.qbu_region_global);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                onRegionSelected(checkedId == R.id.qbu_region_china ? QCL_RegionUtil.REGION_CHINA : QCL_RegionUtil.REGION_GLOBAL);
            }
        });
        QCL_RegionUtil.setAlreadyCheckRegion(getContext());
        return root;
    }

    protected void onRegionSelected(int region) {
        QCL_RegionUtil.setCurrentSelectRegionToDB(getContext(), region);
    }
}
