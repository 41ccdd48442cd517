/*
 * Makes the toolbar the support action bar, inflates the subclass's main content under it and
 * defers further setup to initMainFrameControl with the saved state. Fragments are swapped into
 * the subclass's container. Both back and the toolbar's home button go through processBackPressed
 * before the default back handling.
 */
package com.lanmetro.base.ui.activity.toolbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;

/**
 * An activity with a toolbar as its action bar over a main content layout (getIdMainContentLayout)
 * that holds a fragment container (getIdMainContainerView). Back goes to processBackPressed first.
 */
public abstract class QBU_Toolbar extends QBU_Base {

    protected Toolbar mToolbar = null;
    /**
     * Kept for initControl, which hands it to initMainFrameControl.
     */
    private Bundle mSavedInstanceState = null;

    protected abstract int getIdMainContentLayout();

    public abstract int getIdMainContainerView();

    protected abstract boolean initMainFrameControl(Bundle savedInstanceState);

    /**
     * @return true if the back press was consumed.
     */
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getIdContentLayout() {
        return R.layout.qbu_activity_toolbar;
    }

    @Override
    protected boolean initBaseControl() {
        mToolbar = (Toolbar) findViewById(R.id.qbu_toolbar);
        setSupportActionBar(mToolbar);
        // Stores the support action bar in mActionBar, a field the base activity declares.
        mActionBar = getSupportActionBar();
        int idMainContent = getIdMainContentLayout();
        // A layout id of 0 or less inflates no main content.
        if (idMainContent > 0) {
            LayoutInflater.from(this).inflate(idMainContent, (ViewGroup) findViewById(R.id.qbu_main_content), true);
        }
        return true;
    }

    @Override
    protected boolean initControl() {
        return initMainFrameControl(mSavedInstanceState);
    }

    public void replaceFragmentToMainContainer(Fragment fragment) {
        // No back-stack entry is added, so back does not return to the replaced fragment; state
        // loss is allowed when the state is already saved.
        getSupportFragmentManager().beginTransaction().replace(getIdMainContainerView(), fragment).commitAllowingStateLoss();
    }

    /**
     * With overlay on, the main content starts at the top of the screen under the toolbar.
     */
    public void enableActionBarOverlay(boolean enable) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) findViewById(R.id.qbu_main_content).getLayoutParams();
        // Without overlay the content starts below the toolbar, with a top margin equal to the
        // toolbar's layout height.
        lp.topMargin = enable ? 0 : mToolbar.getLayoutParams().height;
        findViewById(R.id.qbu_main_content).setLayoutParams(lp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through onBackPressed, so processBackPressed can consume it too.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back runs only when the subclass did not consume the press.
        if (!processBackPressed()) {
            super.onBackPressed();
        }
    }
}
