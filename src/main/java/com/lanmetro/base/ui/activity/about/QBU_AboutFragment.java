/*
 * Builds an about page from a list of item codes: init finds the logo, the item list and the web
 * view, and buildItems turns each known code into a tappable row that carries its code as a tag.
 * onClick reads that tag and sends it to a tutorial, an asset page or an inline disclaimer in the
 * web view, a licence page, or the customer portal. The views are held in static fields shared by
 * all instances, set in init and cleared in deinit. setAboutItemsSupported may be called before or
 * after the view exists.
 */
package com.lanmetro.base.ui.activity.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * The about page: logo, version and a list of items chosen by setAboutItemsSupported:
 * -1003 version, -1004 introduction, -1005 requirements, -1006 open-source licences,
 * -1008 NAS icon test, -1009 disclaimer, -1010 feedback, -1011 support. Requirements and
 * disclaimer show in the page's web view (mWebview), which the host hides again on back.
 */
public abstract class QBU_AboutFragment extends QBU_BaseFragment implements View.OnClickListener {
    public static final int ITEM_VERSION = -1003;
    public static final int ITEM_INTRODUCTION = -1004;
    public static final int ITEM_REQUIREMENT = -1005;
    public static final int ITEM_LICENSE = -1006;
    public static final int ITEM_DEVICE_ICON_TEST = -1008;
    public static final int ITEM_DISCLAIMER = -1009;
    public static final int ITEM_FEEDBACK = -1010;
    public static final int ITEM_SUPPORT = -1011;

    /**
     * Static, so the last fragment to run init owns these views until deinit sets them to null.
     */
    protected static WebView mWebview = null;
    protected static LinearLayout mllAboutItem = null;
    protected boolean mIsDarkMode = false;
    /**
     * The default list has no feedback, support or icon-test rows.
     */
    private int[] mItems = {ITEM_VERSION, ITEM_INTRODUCTION, ITEM_REQUIREMENT, ITEM_LICENSE, ITEM_DISCLAIMER};

    protected abstract int getLogoId();

    protected abstract Class<?> getTutorialClass();

    protected abstract Fragment getTutorialFragment();

    protected abstract String getDisclaimerAppendString();

    protected abstract String getRequirementFileName();

    protected abstract void showLicensePage();

    /**
     * Opens the customer portal on its feedback (1) or support (2) page; the default has none.
     */
    protected void useCustomerPortal(int startPageIndex) {
    }

    /**
     * Before the view exists only the array is stored and init builds the rows later; afterwards
     * the rows are rebuilt at once.
     */
    public void setAboutItemsSupported(int[] items) {
        mItems = items;
        if (mllAboutItem != null && getView() != null) {
            buildItems();
        }
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_activity_about;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // True only when the night bits of uiMode equal UI_MODE_NIGHT_YES.
        mIsDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        ((ImageView) rootView.findViewById(R.id.qbu_about_logo)).setImageResource(getLogoId());
        mWebview = rootView.findViewById(R.id.qbu_about_webview);
        mllAboutItem = rootView.findViewById(R.id.qbu_about_items);
        buildItems();
        return true;
    }

    private void buildItems() {
        // Clearing first lets a rebuild from setAboutItemsSupported replace the old rows instead
        // of adding to them.
        mllAboutItem.removeAllViews();
        for (int item : mItems) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.qbu_about_item, mllAboutItem, false);
            // The tag carries the item code that onClick switches on.
            row.setTag(item);
            switch (item) {
                case ITEM_VERSION:
                    row.setText(getString(R.string.qbu_about_version, getVersionName()));
                    mllAboutItem.addView(row);
                    // The version row is added with no click listener, so it only shows text.
                    continue;
                case ITEM_INTRODUCTION:
                    row.setId(R.id.qbu_IDTV_INTRODUCTION);
                    row.setText(R.string.qbu_about_introduction);
                    break;
                case ITEM_REQUIREMENT:
                    row.setText(R.string.qbu_about_requirement);
                    break;
                case ITEM_LICENSE:
                    row.setText(R.string.qbu_about_license_page);
                    break;
                case ITEM_DEVICE_ICON_TEST:
                    row.setId(R.id.qbu_IDTV_DEVICE_ICON_TEST);
                    row.setText(R.string.qbu_about_device_icon_test);
                    break;
                case ITEM_DISCLAIMER:
                    row.setText(R.string.qbu_about_disclaimer);
                    break;
                case ITEM_FEEDBACK:
                    row.setText(R.string.qbu_help_and_feedback);
                    break;
                case ITEM_SUPPORT:
                    row.setText(R.string.contact_support);
                    break;
                default:
                    // An unknown code adds no row.
                    continue;
            }
            row.setOnClickListener(this);
            mllAboutItem.addView(row);
        }
    }

    private String getVersionName() {
        try {
            PackageInfo info = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            // A missing version name or any lookup failure shows as an empty string in the version
            // text.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private void showInWebView(String url, String appendText) {
        // The item list is hidden while the web view shows a page.
        mllAboutItem.setVisibility(View.GONE);
        mWebview.setVisibility(View.VISIBLE);
        if (url != null) {
            mWebview.loadUrl(url);
        } else {
            // Inline HTML is loaded with a null base URL.
            mWebview.loadDataWithBaseURL(null, appendText, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A view whose tag is not an Integer is ignored.
        if (!(tag instanceof Integer)) return;
        switch ((Integer) tag) {
            case ITEM_INTRODUCTION:
                // A tutorial activity wins over a tutorial fragment; the fragment is only used
                // when the host is a QBU_Toolbar.
                if (getTutorialClass() != null) {
                    startActivity(new Intent(getActivity(), getTutorialClass()));
                } else if (getTutorialFragment() != null && getActivity() instanceof QBU_Toolbar) {
                    ((QBU_Toolbar) getActivity()).replaceFragmentToMainContainer(getTutorialFragment());
                }
                break;
            case ITEM_REQUIREMENT:
                showInWebView("file:///android_asset/" + getRequirementFileName(), null);
                break;
            case ITEM_LICENSE:
                showLicensePage();
                break;
            case ITEM_DISCLAIMER:
                String append = getDisclaimerAppendString();
                // A non-null append string follows two line breaks, e.g. "X" gives the disclaimer
                // text plus "<br><br>X".
                showInWebView(null, getString(R.string.qbu_about_disclaimer_text) + (append == null ? "" : "<br><br>" + append));
                break;
            case ITEM_FEEDBACK:
                useCustomerPortal(1);
                break;
            case ITEM_SUPPORT:
                useCustomerPortal(2);
                break;
        }
    }

    @Override
    protected void deinit() {
        mWebview = null;
        mllAboutItem = null;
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
        return getString(R.string.about);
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
