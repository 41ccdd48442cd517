package com.zendavel.qsirch.activity;

import android.os.Bundle;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.fragment.ContactMainFragment;

/**
 * The support / contact page of the drawers: hosts ContactMainFragment (feedback or support
 * through the customer portal).
 */
public class SupportActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_main);
        initToolbar();
        setStatusBarColor();
        setToolbarTitle(getString(R.string.contact_support));

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main_container, new ContactMainFragment()).commit();
    }
}
