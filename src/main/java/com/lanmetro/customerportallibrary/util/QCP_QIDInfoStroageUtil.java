/*
 * Wraps one private SharedPreferences file. The two setters write the profile and the tokens in
 * separate batched edits, and every getter goes through get with a "" default.
 */
package com.lanmetro.customerportallibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account the customer portal last used: its profile and tokens, kept in the portal's own
 * preferences file. Every getter gives "" when nothing is stored.
 */
public class QCP_QIDInfoStroageUtil {
    /**
     * The file name shared by all readers and writers; renaming it orphans what is already stored.
     */
    private static final String PREFERENCES_NAME = "qcp_qid_info";
    private static final String KEY_USER_ID = "qid_user_id";
    private static final String KEY_EMAIL = "qid_email";
    private static final String KEY_PHONE = "qid_phone";
    private static final String KEY_DISPLAY_NAME = "qid_display_name";
    private static final String KEY_LAST_NAME = "qid_last_name";
    private static final String KEY_SIGNIN_URL_SITE = "qid_signin_url_site";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null passed to a setter removes that key (Editor.putString with null acts as remove), so
     * it reads back as "".
     */
    private static String get(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static String getQCPUserId(Context context) {
        return get(context, KEY_USER_ID);
    }

    public static String getQCPAccessToken(Context context) {
        return get(context, KEY_ACCESS_TOKEN);
    }

    public static String getQCPRefreshToken(Context context) {
        return get(context, KEY_REFRESH_TOKEN);
    }

    public static String getQCPQidEmail(Context context) {
        return get(context, KEY_EMAIL);
    }

    public static String getQCPSigninUrlSite(Context context) {
        return get(context, KEY_SIGNIN_URL_SITE);
    }

    public static String getQCPDisplayName(Context context) {
        return get(context, KEY_DISPLAY_NAME);
    }

    public static String getQCPPhone(Context context) {
        return get(context, KEY_PHONE);
    }

    public static void setQCPQIDUserInfo(Context context, String qid, String email, String phone, String displayName, String lastName, String site) {
        // One edit, so all six profile fields change together; apply updates memory at once and
        // writes to disk in the background.
        getPreferences(context).edit().putString(KEY_USER_ID, qid).putString(KEY_EMAIL, email)
                .putString(KEY_PHONE, phone).putString(KEY_DISPLAY_NAME, displayName)
                .putString(KEY_LAST_NAME, lastName).putString(KEY_SIGNIN_URL_SITE, site).apply();
    }

    /**
     * A separate edit from the profile, so a reader between the two setter calls can see new
     * profile data with old tokens.
     */
    public static void setQCPQIDTokenInfo(Context context, String accessToken, String refreshToken) {
        getPreferences(context).edit().putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }
}
