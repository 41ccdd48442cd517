package com.zendavel.qsirch.activity;

import android.os.Bundle;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.fragment.HistoryFragment_v2;

/**
 * The search history screen: hosts HistoryFragment_v2 (the saved queries by day). A tapped query comes back to the
 * search page as result code RESULT_FIRST_USER with the extra "query".
 */
public class HistoryActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history2);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.history);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(v -> finish());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.history_container, new HistoryFragment_v2()).commit();
        }
    }
}
