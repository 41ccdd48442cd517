/*
 * Runs a setup wizard that shows region and privacy pages one at a time in the main container.
 * initMainFrameControl takes the ordered page ids from the intent or from the subclass support
 * flags, drops pages that would not be shown and displays the first one. The action button steps
 * through the rest with getNextDisplayFragment, which shares mCurrentPos with it, and finishes the
 * wizard when its label reads Done or no page is left. During initial setup, Back sends the app
 * home and the Up button is hidden.
 */
package com.lanmetro.base.ui.activity.startupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_PrivacyFragment;
import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class QBU_StartupWizardActivity extends QBU_Toolbar {

    public static final String STARTUP_IS_INIT = "STARTUP_IS_INIT";
    public static final String STARTUP_SPECIAL_PAGE = "STARTUP_SPECIAL_PAGE";
    private boolean isFromInit = false;  //依據啦自開啟 Setup 流程
    private TextView mActionBtn = null;
    /**
     * Ordered page ids: 2 is the region page and 3 the privacy page; any other id yields no
     * fragment.
     */
    private List<Integer> mPageIds = new ArrayList<>();
    /**
     * Index in mPageIds of the page on screen; -1 means no page has been chosen yet.
     */
    private int mCurrentPos = -1;
    /**
     * While false, Back sends the app to the home screen instead of leaving the wizard.
     */
    private boolean mSupportBack = true;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        try {
            mActionBtn = (TextView) findViewById(R.id.textView_ActionBtn);

            Fragment displayFragment = null;
            Intent intent = getIntent();
            if (intent != null) {
                //關於 APP 開啟如何判斷式 啟動region page
                isFromInit = intent.getBooleanExtra(STARTUP_IS_INIT, true);

                // A list supplied by the caller replaces the default one. Without it, the list is
                // built in region-then-privacy order from supportRegion and supportPrivacy.
                mPageIds = (ArrayList<Integer>) intent.getSerializableExtra(STARTUP_SPECIAL_PAGE);
                if (mPageIds == null) {
                    mPageIds = new ArrayList<>();
                    if (supportRegion()) {
                        // region page
                        mPageIds.add(2);
                    }
                    if (supportPrivacy()) {
                        // privacy page
                        mPageIds.add(3);
                    }
                }
                // Runs before the first page is chosen, so the list, and with it the Next/Done
                // label and the back rules, counts only pages that will be shown.
                removeNecessaryPage();
                mCurrentPos = -1;
                displayFragment = getNextDisplayFragment();
                Bundle bundle = new Bundle();
                // Only the first fragment receives the launching intent, under the key "Intent".
                bundle.putParcelable("Intent", intent);
                if (displayFragment != null) {
                    displayFragment.setArguments(bundle);
                }
            }

            if (mActionBtn != null) {
                // With two or more pages the label is Next unless the first page shown is already
                // the last; a single page gets Done. Example: ids [2, 3] with the region page
                // shown at index 0 give Next.
                if (mPageIds != null && mPageIds.size() > 1) {
                    mActionBtn.setText(mCurrentPos == mPageIds.size() - 1 ? R.string.done : R.string.qbu_next);
                } else {
                    mActionBtn.setText(R.string.done);
                }

                if (findViewById(R.id.linearLayout_ActionBtn) != null) {
                    findViewById(R.id.linearLayout_ActionBtn).setOnClickListener(nextbtnEvent);
                }
            }

            if (findViewById(R.id.linearLayout_ActionArea) != null) {
                // The action area is visible only during initial setup.
                findViewById(R.id.linearLayout_ActionArea).setVisibility(isFromInit ? View.VISIBLE : View.GONE);
            }

            if (displayFragment != null) {
                replaceFragmentToMainContainer(displayFragment);
            } else {
                // With no page to show, the wizard closes at once.
                finish();
            }

            updateBackStatus();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns true; exceptions are only printed.
        return true;
    }

    /**
     * During initial setup only, keeps in order the ids whose getFragmentByCondition result is
     * non-null. For example, [2, 3] becomes [3] when the region is not on its first launch and a
     * supported privacy option is. Each check builds a fragment that is then thrown away.
     */
    private void removeNecessaryPage() {
        try {
            if (isFromInit) {
                if (mPageIds != null && mPageIds.size() > 0) {
                    List<Integer> necessaryPages = new ArrayList<>();
                    try {
                        for (int i = 0; i < mPageIds.size(); i++) {
                            int nextMode = 2;
                            if (mPageIds.size() > i) {
                                nextMode = mPageIds.get(i);
                            }

                            if (getFragmentByCondition(nextMode) != null) {
                                necessaryPages.add(nextMode);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mPageIds.clear();
                    mPageIds.addAll(necessaryPages);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract Fragment getPrivacyFragment();

    private void updateBackStatus() {
        mSupportBack = true;
        // During initial setup, Back is allowed only on the last page or when there is just one
        // page; outside it, Back is always allowed. Up is shown only outside initial setup.
        if (isFromInit) {
            mSupportBack = false;

            if (mPageIds.size() == 1 || mCurrentPos == mPageIds.size() - 1) {
                mSupportBack = true;
            }
        }
        setActionBarDisplayHomeAsUpEnabled(!isFromInit);
    }

    @Override
    protected boolean processBackPressed() {
        if (!mSupportBack) {
            // Returns true after sending the app home, so the wizard stays open in the background;
            // false leaves the back press to the caller.
            bringAPPtoHome();
            return true;
        }
        return false;
    }

    private void bringAPPtoHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    public Fragment getNextDisplayFragment() {
        Fragment nextFragment = null;
        try {
            // Moves mCurrentPos past pages whose fragment is null until one is found or the list
            // ends; if none is found, mCurrentPos rests on the last index and null is returned.
            // Example: [2, 3] where the region gives null stops at index 1 with the privacy
            // fragment.
            while (nextFragment == null && mCurrentPos < mPageIds.size() - 1) {
                mCurrentPos++;
                nextFragment = getFragmentByCondition(
                        mPageIds.size() > mCurrentPos ? mPageIds.get(mCurrentPos) : 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nextFragment;
    }

    public Fragment getFragmentByCondition(int mPageId) {
        Fragment fragment = null;
        switch (mPageId) {
            case 2: // region page
                // Outside initial setup the region page is always shown; during setup it is shown
                // only on the region's first launch.
                if (QCL_RegionUtil.isRegionFirstLaunch(this) || !isFromInit) {
                    fragment = new QBU_RegionFragment();
                }
                break;
            case 3: // privacy page
                QBU_PrivacyFragment privacyFragment = (QBU_PrivacyFragment) getPrivacyFragment();
                if (privacyFragment != null) {
                    // Ors together the first-launch flags of the privacy options the fragment
                    // supports. During setup the page shows if any of them is on its first launch;
                    // outside setup it shows whenever getPrivacyFragment returns a fragment.
                    boolean isAmyfirstLaunch = false;
                    if (privacyFragment.supportMyQNAPcloud()) {
                        isAmyfirstLaunch |= QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(this, 1L);
                    }

                    if (privacyFragment.supportCrashReport()) {
                        isAmyfirstLaunch |= QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(this, 2L);
                    }

                    if (!isFromInit || isAmyfirstLaunch) {
                        privacyFragment.setFromInit(isFromInit);
                        fragment = privacyFragment;
                    }
                }
                break;
        }
        return fragment;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_layout_startupwizard;
    }


    private View.OnClickListener nextbtnEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The label decides the action: Done finishes and anything else advances. This
            // listener is registered only when mActionBtn was found, so it is non-null here.
            if (mActionBtn.getText().toString().equals(getString(R.string.done))) {
                finish();
            } else {
                Fragment nextFragment = getNextDisplayFragment();
                if (nextFragment != null) {
                    replaceFragmentToMainContainer(nextFragment);

                    if (mActionBtn != null) {
                        mActionBtn.setText(mCurrentPos == mPageIds.size() - 1 ? R.string.done : R.string.qbu_next);
                        // From the first advance on, the label view itself also gets this
                        // listener, so tapping the label advances too.
                        mActionBtn.setOnClickListener(nextbtnEvent);
                    }

                    updateBackStatus();
                } else {
                    // Running out of pages closes the wizard even though the label still read
                    // Next.
                    finish();
                }
            }
        }
    };

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    protected abstract boolean supportRegion();

    protected abstract boolean supportPrivacy();
}
