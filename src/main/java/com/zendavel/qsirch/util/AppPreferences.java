package com.zendavel.qsirch.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own flags and values, kept in the "qsirch_preferences" shared preferences. */
public class AppPreferences {
    public static final String PREFERENCES_NAME = "qsirch_preferences";
    public static final String IS_LOGGED_IN = "IS_LOGGED_IN";

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences getAppPreferences(Context context) {
        return new AppPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
