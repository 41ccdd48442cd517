/*
 * Shows a full-screen splash image, then after a delay runs a subclass hook and moves on to the
 * next screens. preLoadLayout and initControl set the screen up, load the image and post
 * mainRunnable on m_Handler after m_nTimeout milliseconds. When the runnable fires and mainTask
 * returns true, it may first show a diagnostic-logging dialog, and every dialog button, like the
 * path with no dialog, ends in gotoNextPage. Subclasses supply the image ids and the intents for
 * the next and privacy pages, and onDestroy cancels the pending runnable.
 */
package com.lanmetro.base.ui.activity.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.deviceicon.imp.Setting;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.debugtools.LogReporter;

/**
 * A splash activity. It will display a splash image for a while.
 */
public abstract class QBU_Splash extends QBU_Base {

    protected ImageView m_llSplash;
    /**
     * Delay in milliseconds before mainRunnable runs. It is read once, when initControl posts the
     * runnable, so setTimeout only changes the delay if it is called before that.
     */
    protected int m_nTimeout = 2000;
    /**
     * Built with the no-argument constructor while the activity is being created, so it posts to
     * the main thread's looper and mainRunnable can show dialogs directly.
     */
    protected Handler m_Handler = new Handler();
    /**
     * Default display size, filled in initControl and refreshed in onConfigurationChanged; it is
     * protected so subclasses can read it.
     */
    protected Point m_pointDisplaySize = new Point();

    protected int getIdContentLayout() {
        return R.layout.qbu_activity_splash;
    }

    @Override
    protected boolean preLoadLayout() {
        // Stays false if setting the fullscreen flag throws, so the result reports only a
        // successful flag change.
        boolean bResult = false;

        try {
            // hide the statusbar
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            bResult = true;
        } catch (Exception ex) {

        }

        return bResult;
    }

    protected boolean mainTask() {
        return true;
    }

    protected boolean initControl() {
        if (!super.initControl())
            return false;

        try {
            // An instance started with the MAIN action and LAUNCHER category that is not the root
            // of its task already has activities below it, so this copy finishes. finish does not
            // return from this method: the rest still runs and the posted runnable is removed
            // again in onDestroy.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                String action = intent.getAction();

                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                }
            }

            if (mActionBar != null) {
                mActionBar.hide();
            }

            m_llSplash = (ImageView) findViewById(R.id.qbu_ll_splash);
            getWindowManager().getDefaultDisplay().getSize(m_pointDisplaySize);
            if (m_llSplash != null) {
                int img = getIDimgSplash();
                m_llSplash.setImageResource(img);
            }

            // With the default 2000, the runnable fires about two seconds after setup.
            m_Handler.postDelayed(mainRunnable, m_nTimeout);
            return true;
        } catch (Exception e1) {
            DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
            e1.printStackTrace();
            finish();
        }

        return false;
    }

    protected abstract int getIDimgSplash();

    protected abstract int getIDimgProtraitSplash();

    protected abstract int getIDimgLandscapeSplash();


    /**
     * If mainTask returns false, nothing further happens here and the splash stays on screen.
     */
    protected Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mainTask()) {
                    String logFilter = getApplicationContext().getString(R.string.DEBUG_LOG_FILTER);
                    // Both dialogs are non-cancelable, so the user must press a button, and each
                    // button ends in gotoNextPage. Only the positive choice changes state: it
                    // turns off the log reporter and the device-icon debug mode.
                    if (LogReporter.isLogReorterEnabled(getApplicationContext(), logFilter)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(QBU_Splash.this, R.style.AlertDialogTheme);
                        builder.setTitle(getString(R.string.qbu_diagnostic_logging));
                        builder.setMessage(getString(R.string.qbu_message_diagnostic));

                        builder.setPositiveButton(getString(R.string.qbu_disable), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LogReporter.setLogReorter(QBU_Splash.this, false);
                                Setting.changeNASIconDebugMode(QBU_Splash.this, false);
                                gotoNextPage();
                            }
                        });

                        builder.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                gotoNextPage();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else if (LogReporter.isExistLoggerFile(getApplicationContext())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(QBU_Splash.this, R.style.AlertDialogTheme);
                        builder.setTitle(getString(R.string.qbu_diagnostic_logging));
                        builder.setMessage(getString(R.string.qbu_message_clean_logger));

                        builder.setPositiveButton(getString(R.string.qbu_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LogReporter.cleanLoggerFile(QBU_Splash.this);
                                gotoNextPage();
                            }
                        });

                        builder.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                gotoNextPage();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        gotoNextPage();
                    }
                }

            } catch (Exception ex) {
                DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
                ex.printStackTrace();
            }
        }
    };

    public int getTimeout() {
        return m_nTimeout;
    }

    public void setTimeout(int nTimeout) {
        m_nTimeout = nTimeout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps it from showing a dialog or starting the next pages
        // after the activity is destroyed.
        m_Handler.removeCallbacks(mainRunnable);
        if (m_llSplash != null)
            m_llSplash = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Refreshes the display size after the change and reapplies getIDimgSplash, so a subclass
        // can return a different image for the new configuration.
        getWindowManager().getDefaultDisplay().getSize(m_pointDisplaySize);
        try {
            if (m_llSplash != null) {
                int img = getIDimgSplash();
                m_llSplash.setImageResource(img);
            }
        } catch (Exception e1) {
            DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
            e1.printStackTrace();
            finish();
        }
    }

    /**
     * get main page when this activity finish
     */
    protected abstract Intent getNextPageIntent();

    /**
     * get the activity for starting privacy policy checking
     */
    protected abstract Intent getPrivacyPageIntent();

    /**
     * Starts the next page first and the privacy page second, so when both exist the privacy page
     * sits above the next page. A null intent is skipped. The splash then finishes, so Back does
     * not return to it.
     */
    protected void gotoNextPage() {
        // get main page when this activity finish
        Intent nextIntent = getNextPageIntent();
        if (nextIntent != null) {
            startActivity(nextIntent);
        }

        // get the activity for starting privacy policy checking
        Intent privacyPageIntent = getPrivacyPageIntent();
        if (privacyPageIntent != null) {
            startActivity(privacyPageIntent);
        }

        finish();
    }
}
