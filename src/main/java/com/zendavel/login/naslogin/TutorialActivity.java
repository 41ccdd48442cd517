package com.zendavel.login.naslogin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the introduction (opened from the about page with the action "aboutpage").
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TutorialFragment()).commit();
        }
    }
}
