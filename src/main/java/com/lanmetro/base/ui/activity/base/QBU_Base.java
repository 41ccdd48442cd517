package com.lanmetro.base.ui.activity.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.mobile.qsirch.Utils;
import com.lanmetro.base.ui.R;
import com.lanmetro.debugtools.DebugToast;

/**
 * Base activity whose onCreate runs the hooks in a fixed order: initBase, preLoadLayout, content
 * layout, initBaseControl, initControl. Any hook returning false, or any exception, finishes the
 * activity.
 */
public abstract class QBU_Base extends AppCompatActivity {

    protected ActionBar mActionBar = null;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    // Set the default theme color
    protected static int m_nDefaultThemeColor = -1;

    public static void setDefaultThemeColor(int nDefaultThemeColor) {
        m_nDefaultThemeColor = nDefaultThemeColor;
    }

    /**
     * -1 means unset. The first read with nothing set stores black, and a later
     * setDefaultThemeColor still overrides it. Passing -1 explicitly also falls back to black.
     */
    public static int getDefaultThemeColor() {
        if (m_nDefaultThemeColor == -1)
            m_nDefaultThemeColor = Color.BLACK;
        return m_nDefaultThemeColor;
    }

    /**
     * This function will be called for initializing the activity.
     * It need to be overridden by derived class for doing initialzation.
     *
     * @return should return true if success or return false if failed.
     */
    protected boolean initBase() {
        return true;
    }

    /**
     * This function will be called before setContentView() called to preload some layout.
     *
     * @return should return true if success or return false if failed.
     */
    protected boolean preLoadLayout() {
        return true;
    }

    /**
     * This function will be called to get contentlayout id
     *
     * @return Should return id of derived class's layout or 0 if derived class doesn't want to override this function
     */
    protected abstract int getIdContentLayout();

    /**
     * This function will be called for initializing the activity.
     * It need to be overridden by derived class for doing initialization.
     *
     * @return should return true if success or return false if failed.
     */
    protected boolean initBaseControl() {
        return true;
    }

    /**
     * This function will be called for initialize the activity.
     * It need to be overridden by derived class for doing initialization.
     *
     * @return should return true if success or return false if failed.
     */
    protected boolean initControl() {
        return true;
    }

    /**
     * Show a toast with the specified message.
     *
     * @param message specifies the message to be showed.
     */
    protected void showToast(String message) {

        DebugToast.show(getApplication(), message, Toast.LENGTH_LONG);
    }

    public boolean setActionBarTitle(int resId) {

        // A resId of 0 or below returns false without looking up a string.
        if ((mActionBar != null) && (resId > 0)) {

            return setActionBarTitle(getString(resId));
        }
        return false;
    }

    public boolean setActionBarTitle(String m_StrTitle) {

        if ((mActionBar != null) && (m_StrTitle != null)) {

            mActionBar.setTitle(m_StrTitle);
            return true;
        }

        return false;
    }

    public boolean setActionBarSubtitle(int resId) {

        if ((mActionBar != null) && (resId > 0)) {

            return setActionBarSubtitle(getString(resId));
        }
        return false;
    }

    public boolean setActionBarSubtitle(String m_StrSubtitle) {

        if ((mActionBar != null) && (m_StrSubtitle != null)) {

            mActionBar.setSubtitle(m_StrSubtitle);
            return true;
        }
        return false;
    }

    public boolean setActionBarDisplayHomeAsUpEnabled(boolean bShowHomeAsUp) {

        if (mActionBar == null)
            return false;
        mActionBar.setDisplayHomeAsUpEnabled(bShowHomeAsUp);
        return true;
    }

    /**
     * The close icon is set whatever the flag is, and it stays until setActionBarHomeAsUpIndicator
     * replaces it. The flag only shows or hides it.
     */
    public boolean setActionBarDisplayHomeAsCrossEnabled(boolean bShowHomeAsUp) {

        if (mActionBar == null) {
            return false;
        }

        mActionBar.setHomeAsUpIndicator(R.drawable.qbu_ic_actionbar_close);
        mActionBar.setDisplayHomeAsUpEnabled(bShowHomeAsUp);

        return true;
    }

    public boolean setActionBarHomeAsUpIndicator(int resId) {

        if (mActionBar == null)
            return false;
        mActionBar.setHomeAsUpIndicator(resId);
        return true;
    }

    public void DoFeedback(Context context) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An exception from any hook finishes the activity instead of crashing it.
        try {

            // Get the actionbar object
            mActionBar = getSupportActionBar();
            if (mActionBar != null)
                mActionBar.setElevation(0);

            if (!initBase()) {
                DebugToast.show(getApplication(), "initBase() failed", Toast.LENGTH_LONG);
                finish();
                return;
            }

            // By default, derived layout will be loaded if preLoadLayout function return true.
            if (!preLoadLayout()) {
                DebugToast.show(getApplication(), "preLoadLayout() failed", Toast.LENGTH_LONG);
                finish();
                return;
            }

            int idContentLayout = getIdContentLayout();
            // Calls super directly, so the setContentView override in this class is not run here.
            // A layout id of 0 or below falls back to qbu_activity_base.
            super.setContentView((idContentLayout > 0) ? idContentLayout : R.layout.qbu_activity_base);

            // Must be called at the end of the onCreate() function.
            if (!initBaseControl()) {
                DebugToast.show(getApplication(), "initBaseControl() failed", Toast.LENGTH_LONG);
                finish();
                return;
            }

            if (!initControl()) {
                DebugToast.show(getApplication(), "initControl() failed", Toast.LENGTH_LONG);
                finish();
                return;
            }
        } catch (Exception ex) {
            DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
            ex.printStackTrace();
            finish();
            return;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a change between dark and light mode is applied each time the
        // activity becomes visible.
        initNASIcon();
    }

    private void initNASIcon() {
        QnapDeviceIcon.setColorStyle(Utils.checkIsDarkMode(this)?"dark":"light");
    }

}
