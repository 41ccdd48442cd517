package com.zendavel.login.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.mobile.R;

/**
 * Base of the app's screens: the server the screen was started for ("server" extra), the result controller of
 * its NAS commands, the toolbar (view R.id.toolbar of the content), and the request queues for NAS calls
 * (SSLmQueue for https).
 */
public class BaseActivity extends AppCompatActivity {

    private static Context sContext;

    public QCL_Server selServer;
    public QCL_Session mSession;
    public QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    protected Handler mProgressHandler;
    protected Toolbar mToolbar;
    public RequestQueue mQueue;
    public RequestQueue SSLmQueue;
    private boolean mDisplayHomeAsUp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = getApplicationContext();
        if (getIntent() != null && getIntent().hasExtra("server")) {
            selServer = getIntent().getParcelableExtra("server");
        }
        mQueue = Volley.newRequestQueue(this);
        SSLmQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        if (mQueue != null) {
            mQueue.stop();
        }
        if (SSLmQueue != null) {
            SSLmQueue.stop();
        }
        super.onDestroy();
    }

    /** The application context of the app's latest screen. */
    public static Context getContext() {
        return sContext;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mToolbar = findViewById(R.id.toolbar);
    }

    protected void initToolbar() {
        if (mToolbar == null) {
            mToolbar = findViewById(R.id.toolbar);
        }
        if (mToolbar == null) {
            return;
        }
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(mDisplayHomeAsUp);
            actionBar.setHomeButtonEnabled(mDisplayHomeAsUp);
        }
        if (mDisplayHomeAsUp) {
            mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        setToolbarPadding(mToolbar);
    }

    /** Whether the toolbar shows "up" (back); set before initToolbar. */
    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        mDisplayHomeAsUp = enabled;
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    public void setStatusBarColor() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
    }

    /** Height in px of the system status bar (0 if the system has none). */
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    protected void setToolbarPadding(Toolbar toolbar) {
    }
}
