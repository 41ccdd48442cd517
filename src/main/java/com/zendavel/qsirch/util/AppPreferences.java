/*
 * Wraps the app's private shared preferences for typed reads and writes, and separately fetches
 * one flag of a NAS's system status over HTTP. Each getAppPreferences call builds a new wrapper,
 * but every wrapper reads the same stored file. getSystemStatus uses no stored value.
 */
package com.zendavel.qsirch.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qsirch.common.SystemInfo;
import com.zendavel.qsirch.rest.services.QsirchStation;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/** The app's own flags and values, kept in the "qsirch_preferences" shared preferences. */
public class AppPreferences {
    public static final String PREFERENCES_NAME = "qsirch_preferences";
    public static final String IS_LOGGED_IN = "IS_LOGGED_IN";

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // Opening through the application context keeps an Activity passed in from being held by
        // the wrapper.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences getAppPreferences(Context context) {
        return new AppPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The NAS's system status (whether its cloud link is on), asked on the session's address with
     * its sid. Blocks: call it off the main thread. All flags stay 0 when it cannot be had.
     */
    public static SystemInfo getSystemStatus(QCL_Session session) {
        SystemInfo info = new SystemInfo();
        try {
            URL url = new URL(QsirchStation.getFormattedNASIp(session)
                    + String.format("/cgi-bin/filemanager/utilRequest.cgi?func=get_system_status&sid=%s", session.getSid()));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only HTTPS connections are given the server's unique id through the shared library
            // before connecting; plain HTTP goes out unchanged.
            if (conn instanceof HttpsURLConnection)
                QCL_QNAPCommonResource.setConnectionInfo((HttpsURLConnection) conn, session.getServer().getUniqueID(), true, null);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // Reads until read signals end of stream; the reply is decoded only once it is
                // whole.
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
            }
            // optInt gives 0 when the key is missing, and a reply that is not JSON throws into the
            // catch below.
            info.setCloud_link_enable(new JSONObject(out.toString("UTF-8")).optInt("cloud_link_enable"));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return info;
    }
}
