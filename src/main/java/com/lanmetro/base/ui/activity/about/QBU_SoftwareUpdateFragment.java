/*
 * Asks a subclass for a version check on a new thread and shows the answer on the UI thread. A
 * result containing "http" is treated as a found version and its URL; "0" means up to date; any
 * other value, null included, shows the failure text. init starts the check each time the page is
 * set up.
 */
package com.lanmetro.base.ui.activity.about;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

/**
 * The update page: checks for a newer version off the main thread (checkSoftwareVersion gives "0"
 * for none, a download URL, or "2" on error) and shows the result; a tap on a found version opens
 * its download.
 */
public abstract class QBU_SoftwareUpdateFragment extends QBU_BaseFragment {

    protected abstract String checkSoftwareVersion();

    protected abstract String getNewVersion();

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_software_update;
    }

    @Override
    protected boolean init(ViewGroup parent) {
        final TextView status = parent.findViewById(R.id.qbu_software_update_status);
        status.setText(R.string.qbu_software_update_checking);
        new Thread(() -> {
            // The subclass check runs off the main thread and may block.
            final String result = checkSoftwareVersion();
            final Activity activity = getActivity();
            // With no activity left, the result is dropped.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // The page may have been left while the check ran.
                if (!isAdded()) return;
                if (result != null && result.contains("http")) {
                    status.setText(getString(R.string.qbu_software_update_new, getNewVersion()));
                    // The whole result string is parsed as the download URL.
                    status.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result))));
                } else {
                    // E.g. "2" or null gives the failure text, and only "0" gives the up-to-date
                    // text.
                    status.setText("0".equals(result) ? R.string.qbu_software_update_latest : R.string.qbu_software_update_failed);
                }
            });
        }).start();
        return true;
    }

    @Override
    protected void deinit() {
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }
}
