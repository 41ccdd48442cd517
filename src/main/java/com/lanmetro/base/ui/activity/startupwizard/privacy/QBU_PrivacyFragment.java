package com.lanmetro.base.ui.activity.startupwizard.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;

/**
 * Privacy page: the user accepts or refuses the use of the cloud account service (item 1) and the
 * sending of crash reports (item 2), as far as the app supports them. Either answer is stored, so
 * the page is not asked again at start; in the start-up flow it then closes the wizard.
 */
public class QBU_PrivacyFragment extends Fragment {
    private boolean mFromInit = false;

    public boolean supportMyQNAPcloud() {
        return true;
    }

    public boolean supportCrashReport() {
        return true;
    }

    public void setFromInit(boolean fromInit) {
        mFromInit = fromInit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.qbu_fragment_privacy, container, false);
        root.findViewById(R.id.qbu_privacy_accept).setOnClickListener(v -> answer(true));
        root.findViewById(R.id.qbu_privacy_refuse).setOnClickListener(v -> answer(false));
        return root;
    }

    private void answer(boolean accept) {
        long items = (supportMyQNAPcloud() ? 1L : 0L) | (supportCrashReport() ? 2L : 0L);
        QCL_NewPrivacyUtil.setUserAccept(requireContext(), items, accept);
        if (mFromInit) {
            requireActivity().finish();
        }
    }
}
