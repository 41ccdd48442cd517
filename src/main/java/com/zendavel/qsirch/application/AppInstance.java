/*
 * Application subclass that sets up global state once when the process starts and keeps it in
 * memory for the whole app. It settles the debug flag, forwards the privacy-acceptance result to a
 * LiveData, installs a process-wide crash handler, and registers a foreground listener that opens
 * the lock screen when the app returns to the front. It also carries search, file and media lists
 * and two flags that screens read and write through getInstance(). Nothing here is saved, so all
 * of this state is lost when the process dies.
 */
package com.zendavel.qsirch.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.multidex.MultiDexApplication;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.login.naslogin.SplashActivity;
import com.zendavel.medialibrary.model.MultiMediaInfo;
import com.zendavel.qsirch.activity.AuthenticationActivity;
import com.zendavel.qsirch.models.FileSearchModel;
import com.zendavel.qsirch.models.Search;
import com.zendavel.qsirch.util.AppPreferences;
import com.zendavel.qsirch.util.CustomDefaultUncaughtHandler;
import com.zendavel.qsirch.util.DisplayImageHelper;
import com.zendavel.qsirch.util.UIUtils;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.passcode.QBU_ForegroundCallbacks;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class AppInstance extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance() returns null before the application object is created.
     */
    private static AppInstance mInstance;

    /**
     * These lists are stored by reference and stay null until a setter is called.
     */
    private ArrayList<MultiMediaInfo> mediaList;
    private ArrayList<Search> searchList;
    private ArrayList<FileSearchModel> fileList;
    /**
     * Read by the foreground listener so the lock screen is not launched again while
     * authentication is already in progress.
     */
    private boolean isAuthenticationRunning = false;
    /**
     * Receives each privacy-acceptance result, so observers get the latest choice.
     */
    public final MutableLiveData<Boolean> mUserAcceptLiveData = new MutableLiveData<>();
    private boolean alreadyShowEOS = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Debug mode starts on for debuggable builds or when the alpha site is used; the next line
        // lets DebugLog decide, with that value as its default.
        SystemConfig.ENABLE_INTERNAL_DEBUG_MODE = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) || VlinkController1_1.useAlphaSite();
        SystemConfig.ENABLE_INTERNAL_DEBUG_MODE = DebugLog.isEnableDebugMode(getApplicationContext(), SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);
        QCL_NewPrivacyUtil.setUserAcceptListener(this, isUserAccept -> {
            if (isUserAccept) {
                // Storage info is fetched only after acceptance, and before observers of
                // mUserAcceptLiveData are told.
                QCL_SAFFunc.getStorageInfo(this);
            }
            mUserAcceptLiveData.setValue(isUserAccept);
        });

        Thread.setDefaultUncaughtExceptionHandler(new CustomDefaultUncaughtHandler());
        // init must run before get() is used below, or there is no callbacks instance to add the
        // listener to.
        QBU_ForegroundCallbacks.init(this);

        //lock the app when it comes back to the foreground
        QBU_ForegroundCallbacks.get().addListener(new QBU_ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground(Activity activity) {

                //show the lock screen if locked, unless on the splash page, opened by shortcuts or already authenticating
                if (!(activity instanceof SplashActivity)
                        && AppPreferences.getAppPreferences(getBaseContext())
                        .getBoolean("isLocked", false)
                        && !AppPreferences.getAppPreferences(getBaseContext())
                        .getBoolean("open_by_shortcuts", false)
                        && !AppInstance.getInstance().isAuthenticationRunning()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(AuthenticationActivity.MODE,
                            AuthenticationActivity.LOCK_MODE);
                    bundle.putInt(AuthenticationActivity.FINISH_MODE,
                            AuthenticationActivity.TO_CLOSE);
                    intent.putExtras(bundle);
                    intent.setClass(getBaseContext(),
                            AuthenticationActivity.class);
                    // The activity is started from the application context rather than an
                    // activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // MODE selects the lock behaviour and FINISH_MODE says what happens once the
                    // user gets past it.
                    startActivity(intent);
                }
            }

            @Override
            public void onBecameBackground() {

            }
        });

        UIUtils.checkDarkMode(this);
        QCL_QNAPCommonResource.updateMyqnapcloudDefString(getApplicationContext());
        QnapDeviceIcon.initContext(this);
        DisplayImageHelper.init(getApplicationContext());


    }

    /**
     * Returns the Global Instance
     */
    public static AppInstance getInstance() {
        return mInstance;
    }

    public ArrayList<MultiMediaInfo> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<MultiMediaInfo> mediaList) {
        this.mediaList = mediaList;
    }

    public ArrayList<Search> getSearchList() {
        return searchList;
    }

    public void setSearchList(ArrayList<Search> searchList) {
        this.searchList = searchList;
    }

    public ArrayList<FileSearchModel> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<FileSearchModel> fileList) {
        this.fileList = fileList;
    }

    public boolean isAuthenticationRunning() {
        return isAuthenticationRunning;
    }

    public void setAuthenticationRunning(boolean authenticationRunning) {
        isAuthenticationRunning = authenticationRunning;
    }

    /**
     * An in-memory flag only, so it reads false again after the process restarts.
     */
    public boolean isAlreadyShowEOS() {
        return alreadyShowEOS;
    }

    public void setAlreadyShowEOS(boolean alreadyShowEOS) {
        this.alreadyShowEOS = alreadyShowEOS;
    }
}
