/*
 * Supplies the base about screen with this app's parts: a new tutorial fragment, the requirements
 * page file name and the about logo, while the license page does nothing and the disclaimer suffix
 * and tutorial class are null.
 */
package com.zendavel.login.setting;

import androidx.fragment.app.Fragment;

import com.zendavel.login.naslogin.TutorialFragment;
import com.zendavel.mobile.R;
import com.lanmetro.base.ui.activity.about.QBU_AboutFragment;

public class AboutFragment extends QBU_AboutFragment {
    @Override
    protected Fragment getTutorialFragment() {
        return new TutorialFragment();
    }


    @Override
    protected void showLicensePage() {

    }

    @Override
    protected String getRequirementFileName() {
        return "requirement.html";
    }

    @Override
    protected String getDisclaimerAppendString() {
        return null;
    }

    @Override
    protected int getLogoId() {
        return R.drawable.ic_about_logo;
    }

    @Override
    protected Class<?> getTutorialClass() {
        return null;
    }
}
