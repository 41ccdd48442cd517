package com.zendavel.login.qid;

import com.zendavel.qsirch.activity.SettingsActivity;

/** The cloud-account management screen: the settings screen, whose first group lists the signed-in accounts. */
public class QIdAccountManagement extends SettingsActivity {
}
