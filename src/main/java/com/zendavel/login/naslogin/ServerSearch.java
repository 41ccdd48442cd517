package com.zendavel.login.naslogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendavel.mobile.R;
import com.zendavel.qsirch.activity.AboutActivity;
import com.zendavel.qsirch.util.AppPreferences;
import com.lanmetro.base.wrapper.searchnas.QBW_SearchNas;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpControllPoint;

/**
 * The app's "add NAS" page: searches the LAN, and opens the editor filled with the picked NAS, or
 * empty for "manual". The search goes to the address of the setting {@link #PREF_SEARCH_ADDRESS}
 * ("host" or "host:port"), the LAN broadcast when unset.
 */
public class ServerSearch extends QBW_SearchNas {

    public static final String PREF_SEARCH_ADDRESS = "nas_search_address";

    public static Intent createIntent(Context context) {
        return new Intent(context, ServerSearch.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        QtsUdpControllPoint.setSearchAddress(AppPreferences.getAppPreferences(this).getString(PREF_SEARCH_ADDRESS, ""));
        super.onCreate(savedInstanceState);
    }

    /** The editor gets the picked NAS (null: empty editor) as a server to add. */
    @Override
    protected void goToEditNASPage(final QCL_Server server) {
        startActivityForResult(EditServer.createIntent(this, server, true, 0), REQUEST_CODE_ADD_SERVER);
    }

    /** Once the editor has saved the NAS, this page is done. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_SERVER && resultCode == RESULT_OK)
            finish();
    }

    @Override
    protected int getIDimgIcon() {
        return R.drawable.ic_nas_0b_t1;
    }

    @Override
    protected Class<?> getAboutPageClass() {
        return AboutActivity.class;
    }

    @Override
    protected Class<?> getServerEditPageClass() {
        return EditServer.class;
    }

    @Override
    protected int getServerStateBackground() {
        return 0;
    }

    @Override
    protected int getBottomBottonStateBackground() {
        return 0;
    }

    /** The saved-server list offers the cloud-account sign-in itself; this page has none. */
    @Override
    protected Class<?> getQidLoginPageClass() {
        return null;
    }
}
