/*
 * Opens the licence list from a subclass when first created and pushes a licence-text fragment
 * when gotoLicensePage is called. With no saved state the list is added; after recreation the
 * fragment manager brings back what was shown. Each licence page goes on the back stack, so back
 * pops it to reveal the list.
 */
package com.lanmetro.base.ui.activity.license;

import android.os.Bundle;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Hosts the licence list (getLicenseListFragment) and, on a row tap, the text of that licence,
 * which back leaves again.
 */
public abstract class QBU_LicenseMain extends QBU_Toolbar {

    protected abstract QBU_LicenseList getLicenseListFragment();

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
        // Skipped after recreation so a second list is not put over the restored fragments.
        if (savedInstanceState == null) {
            replaceFragmentToMainContainer(getLicenseListFragment());
        }
        return true;
    }

    public void gotoLicensePage(String name, String url) {
        QBU_LicenseContent content = new QBU_LicenseContent();
        content.setTitle(name);
        content.setContent(url);
        // addToBackStack lets back return to the list; commit throws if the state is already
        // saved.
        getSupportFragmentManager().beginTransaction().replace(getIdMainContainerView(), content).addToBackStack(null).commit();
    }
}
