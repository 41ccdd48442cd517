/*
 * Fills in the app-specific parts of QBU_AboutFragment: the layout, logo, requirement page name,
 * the list of about items, and the actions for the license, introduction, device-icon test and
 * customer-portal entries. onClick and init call the base class first and then add their own
 * handling. The static onBackPressed lets a host close the web view that the base class keeps in
 * static fields.
 */
package com.zendavel.qsirch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.login.common.CommonResource;
import com.zendavel.login.naslogin.TutorialActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.AboutActivity;
import com.zendavel.qsirch.activity.LicenseDeclareActivity;
import com.zendavel.qsirch.util.UIUtils;
import com.lanmetro.base.ui.activity.about.QBU_AboutFragment;
import com.lanmetro.base.ui.activity.about.QBU_DeviceIconTestFragment;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;
import com.lanmetro.debugtools.DebugLog;

public class AboutFragment extends QBU_AboutFragment implements View.OnClickListener {
    public static final String ACTION_ABOUT_PAGE = "aboutpage";

    View rootView;
    TextView introductionTextView;
    TextView AboutTextView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to container and is kept in rootView.
        rootView = inflater.inflate(R.layout.qbu_activity_about, container, false);
        return rootView;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // The base init runs first and its return value is ignored; this method always reports
        // true.
        super.init(rootView);
        try {
            mIsDarkMode = UIUtils.checkIsDarkMode(requireContext());
            // About item ids; the debug build also lists item -1008
            if (DebugLog.isEnableDebugMode(getActivity(), false) && QnapDeviceIcon.getDebugConfig()!=null) {
                // This longer list is used only when debug mode is on and a device-icon debug
                // config exists; otherwise the list at the next branch applies.
                setAboutItemsSupported(new int[]{
                        -1003,
                        -1004,
                        -1005,
                        -1006,
                        -1009,
                        -1008,
                        -1010,
                        -1011,
                });
            }
            else {
                // Same ids in the same order, without -1008.
                setAboutItemsSupported(new int[]{
                        -1003,
                        -1004,
                        -1005,
                        -1006,
                        -1009,
                        -1010,
                        -1011,
                });
            }

        } catch (Exception e) {
            // A failure is only printed; init still returns true, and the about items stay as they
            // were before this call.
            e.printStackTrace();
        }
        return true;
    }

    protected int getLogoId()
    {
        return R.drawable.ic_about_logo;
    }

    protected Class<?> getTutorialClass()
    {
        return null;
    }

    protected Fragment getTutorialFragment()
    {
        return null;
    }

    protected String getDisclaimerAppendString()
    {
        return null;
    }

    protected String getRequirementFileName()
    {
        return "requirement.html";
    }

    @Override
    protected void showLicensePage() {
        Intent licenseIntent = new Intent();
        // CLEAR_TOP brings an existing LicenseDeclareActivity in the task forward and closes the
        // activities above it, instead of stacking a second copy.
        licenseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        licenseIntent.setClass(getContext(), LicenseDeclareActivity.class);
        startActivity(licenseIntent);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, so the two ids below are handled in addition to whatever it
        // does.
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.qbu_IDTV_INTRODUCTION) {
            Intent intent = new Intent();
            intent.setAction(ACTION_ABOUT_PAGE);
            intent.setClass(getActivity(), TutorialActivity.class);
            startActivity(intent);
        } else if (id == R.id.qbu_IDTV_DEVICE_ICON_TEST) {
            // The test fragment is swapped in only when the host is AboutActivity; in any other
            // host the click does nothing here.
            if(getActivity() instanceof AboutActivity) {
                ((AboutActivity) getActivity()).switchContent(new QBU_DeviceIconTestFragment());
            }
        }
    }

    @Override
    protected void useCustomerPortal(int startPageIndex) {
        QCP_CustomerPortal customerPortal = new QCP_CustomerPortal(startPageIndex);

        // Device details are filled in only when at least one session is logged in, and then from
        // the first session in the list; otherwise the portal starts with just the start page
        // index.
        if (CommonResource.LOGGEDIN_QCL_SERVERS.size() > 0) {
            QCL_Session currSession = CommonResource.LOGGEDIN_QCL_SERVERS.get(0);
            customerPortal.setFirmware(currSession.getFirmwareVersion());
            customerPortal.setNasModel(currSession.getServer().getModelName());
            customerPortal.setNasDisplay(currSession.getServer().getDisplayModelName());

            customerPortal.setStationName("Qsirch");
            customerPortal.setStationVersion(currSession.getQsirchVer());
        }
        customerPortal.start(getActivity());
    }

    @Override
    public boolean doOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item unhandled here.
        return false;
    }

    public static boolean onBackPressed(){
        // Reads the static mWebview and mllAboutItem. If the web view is showing, it hides it,
        // shows the item list again and returns true to consume the back press; otherwise it
        // returns false so the caller handles back.
        if(mWebview != null && mWebview.getVisibility() == View.VISIBLE){
            mWebview.setVisibility(View.GONE);
            mllAboutItem.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
