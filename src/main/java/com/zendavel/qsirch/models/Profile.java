package com.zendavel.qsirch.models;

/**
 * The signed-in user's search profile; only its preferences are read.
 */
public class Profile {
    private Preferences preferences;

    public Preferences getPreferences() {
        return preferences;
    }
}
