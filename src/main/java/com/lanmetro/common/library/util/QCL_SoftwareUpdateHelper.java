package com.lanmetro.common.library.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * What the update check remembers: the app version last seen (for the "what's new" notice), the
 * name of a downloaded update file (deleted at the next check) and whether update checks are on.
 */
public class QCL_SoftwareUpdateHelper {
    private static final String PREFERENCES_NAME = "QCL_SOFTWARE_UPDATE";

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getSoftwareVersion(Context context) {
        return prefs(context).getString("software_version", "");
    }

    public static void setSoftwareVersion(Context context, String version) {
        prefs(context).edit().putString("software_version", version).apply();
    }

    public static boolean isAutoSoftwareUpdateEnabled(Context context) {
        return prefs(context).getBoolean("auto_software_update", true);
    }

    public static String getSoftwareName(Context context) {
        return prefs(context).getString("software_name", "");
    }

    /**
     * Deletes a downloaded update file (a name in the app's external files folder) and forgets it.
     */
    public static class deleteFileTask extends AsyncTask<String, Void, Void> {
        private final Context mContext;

        public deleteFileTask(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(String... names) {
            File dir = mContext.getExternalFilesDir(null);
            for (String name : names) {
                if (dir != null) new File(dir, name).delete();
            }
            prefs(mContext).edit().remove("software_name").apply();
            return null;
        }
    }
}
