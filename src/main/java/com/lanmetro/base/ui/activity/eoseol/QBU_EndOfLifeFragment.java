/*
 * Shows a full-screen notice with an image, a title and an optional button, and saves the state of
 * a "don't show again" checkbox when the close icon is tapped. Callers can check isDontShowEol
 * before showing the notice again. The base class calls init, and initUI then caches the views and
 * calls initData, which fills them and sets this fragment as the click listener.
 * onSaveInstanceState and onViewStateRestored carry the checkbox state across recreation, and
 * onViewStateRestored reruns initData. onStart hides the host's action bar when the host is a
 * QBU_Toolbar.
 */
package com.lanmetro.base.ui.activity.eoseol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

@SuppressWarnings("deprecation")
public class QBU_EndOfLifeFragment extends QBU_BaseFragment implements View.OnClickListener {
    /**
     * isDontShowEol reads this preference file and key, and saveSettings writes them, so renaming
     * either one loses choices already saved.
     */
    public static final String PREFERENCE_EOL_NAME = "PREFERENCE_EOL_NAME";
    public static final String PREFERENCE_EOL_DONT_SHOW_KEY = "PREFERENCE_EOL_DONT_SHOW_KEY";
    /**
     * This web page is opened by onClick when the app can't be launched and Play Services are not
     * available.
     */
    public static final String MOBILE_APP_OFFICIAL_Link = "https://www.vendor.example/go/mobile-apps/?category=entertainment";
    private ViewGroup mRootView;
    /**
     * These are protected so subclasses can reach the views after initUI has looked them up. They
     * stay null until initUI runs.
     */
    protected CheckBox mDontShowCheckBox = null;
    protected TextView mTitleTxtView = null;
    protected TextView mMsgTxtView = null;


    @Override


    protected int getIdFragmentContentLayout() {
        // The base onCreateView inflates this layout. It must contain the view ids that initUI and
        // initData look up.
        return R.layout.qbu_fragment_end_of_life;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // Returning true lets the base onViewCreated go on to set up the options menu and notify
        // its listener.
        initUI(rootView);
        return true;
    }

    @Override

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(null != mDontShowCheckBox){
            // The key "isDontShow" must match the one read in onViewStateRestored.
            outState.putBoolean("isDontShow" , mDontShowCheckBox.isChecked());
        }
    }

    @Override

    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(null != savedInstanceState){
            // A missing key restores an unchecked box. initData is rerun so that texts and
            // listeners are applied again to the restored views.
            mDontShowCheckBox.setChecked(savedInstanceState.getBoolean("isDontShow", false));
            initData();
        }
    }

    @Override
    protected void deinit() {

    }
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        // Returning false means the base class never calls the menu hooks below.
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
        // A null title or subtitle leaves the action bar text unchanged in the base
        // refreshActionBarTitle.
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
    @Override
    public void onStart() {
        super.onStart();

        // Only a QBU_Toolbar host gets the overlay and the hidden bar. Any other host keeps its
        // action bar as it is.
        if (getActivity() instanceof QBU_Toolbar){
            QBU_Toolbar activity = (QBU_Toolbar) getActivity();
            activity.enableActionBarOverlay(true);
            if(activity.getSupportActionBar() != null){
                activity.getSupportActionBar().hide();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The checkbox state is saved before the activity navigates back, so the preference is
        // written even if this fragment is then removed.
        if(R.id.iv_close == v.getId()) {
            saveSettings();
            if(getActivity() != null){
                getActivity().onBackPressed();
            }
        } else if (R.id.btn_redirect_app == v.getId()) {

            // First it tries to launch the installed app by package name. Only if that fails does
            // it open the store install when Play Services are present, or else the web page.
            if(getContext() != null && !QCL_HelperUtil.launchApplication(getContext(),"com.zendavel.qfile")){
                if(QCL_AndroidDevice.isGooglePlayServicesAvailable(getContext())){
                    QCL_HelperUtil.downloadApplication(getContext(),"com.zendavel.qfile");
                }else{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MOBILE_APP_OFFICIAL_Link)));
                }
            }

        }
    }

    /**
     * Returns the saved flag. It returns false when nothing was saved yet or when reading throws
     * (the exception is logged), so by default the notice is shown.
     */
    public static boolean isDontShowEol(Context context){
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_EOL_NAME,Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(PREFERENCE_EOL_DONT_SHOW_KEY,false);
        }catch (Exception e){
            DebugLog.log(e);
        }
        return false;
    }

    private void initUI(ViewGroup rootView){
        mRootView = rootView;
        mDontShowCheckBox = mRootView.findViewById(R.id.checkbox_dont_show);
        mTitleTxtView = mRootView.findViewById(R.id.textView_title);
        mMsgTxtView = mRootView.findViewById(R.id.textView_msg);
        initData();
    }

    /**
     * The layout must contain iv_close, because its listener is set with no null check. The other
     * views may be missing, since each update helper returns early on null.
     */
    protected void initData() {
        mRootView.findViewById(R.id.iv_close).setOnClickListener(this);
        updateMainImg((ImageView)mRootView.findViewById(R.id.img_eol));
        updateTitle(mTitleTxtView);
        updateMsg(mMsgTxtView);
        updateRedirectBtn((Button) mRootView.findViewById(R.id.btn_redirect_app));
    }

    private void updateMainImg(ImageView imageView){
        if(null == imageView){
            return;
        }
        imageView.setImageResource(R.drawable.qbu_img_qsirch_eol);
    }

    private void updateTitle(TextView textView){
        if(null == textView){
            return;
        }
        textView.setText(getString(R.string.qbu_eol_title));
    }

    private void updateMsg(TextView textView){
        if(null == textView){
            return;
        }
    }

    private void updateRedirectBtn(Button button){
        if(null == button){
            return;
        }

        // Without Play Services the button is hidden and gets no click listener.
        if(!QCL_AndroidDevice.isGooglePlayServicesAvailable(getContext())){
            button.setVisibility(View.GONE);
            return;
        }

        button.setText(getString(R.string.qbu_eos_install_qfile));
        button.setOnClickListener(this);
    }



    private void saveSettings() {
        try{
            if(getContext() != null){
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCE_EOL_NAME,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(PREFERENCE_EOL_DONT_SHOW_KEY,mDontShowCheckBox.isChecked());
                editor.apply();
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }
}
