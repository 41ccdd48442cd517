package com.lanmetro.base.wrapper.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.lanmetro.common.library.sdcard.QCL_SAFFunc;

/**
 * The app's download folder (stored setting, or Download/<app name>/ on the internal storage) and
 * the folder-permission request for it (system folder picker, request code 102).
 */
public class QBW_ChooseFolderWithPermission {

    public static final int REQUEST_CODE_CHOOSE_DOWNLOAD_FOLDER = 102;
    private static final String PREFERENCES = "qbw_download_folder";
    private static final String KEY_DOWNLOAD_PATH = "download_path";

    /** The folder the pending picker request asks access for. */
    private static String mPermissionChooseFolder = "";

    /** Adds the trailing "/" folder paths are compared with; null becomes "". */
    public static String formatDir(String dir) {
        if (dir == null)
            return "";
        return dir.endsWith("/") ? dir : dir + "/";
    }

    public static String getDefaultDownloadPath(Context context, String folderName) {
        if (folderName == null)
            folderName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return formatDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()) + folderName + "/";
    }

    public static String getDownloadPath(Context context, String folderName) {
        String path = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_DOWNLOAD_PATH, "");
        return path.isEmpty() ? getDefaultDownloadPath(context, folderName) : path;
    }

    public static void setAsDownloadFolderPath(Context context, String path) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_DOWNLOAD_PATH, formatDir(path)).apply();
    }

    public static String getPermissionChooseFolder() {
        return mPermissionChooseFolder;
    }

    public static boolean isPermissionChooseTargetFolder(String choosePath) {
        return !mPermissionChooseFolder.isEmpty() && mPermissionChooseFolder.equals(formatDir(choosePath));
    }

    private static Intent pickerIntent(String folder) {
        mPermissionChooseFolder = formatDir(folder);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }

    /** Asks the user to pick (grant) the folder; the result arrives with request code 102. */
    public static void showChooseDownloadFolderForPermission(Activity activity, String folder) {
        activity.startActivityForResult(pickerIntent(folder), REQUEST_CODE_CHOOSE_DOWNLOAD_FOLDER);
    }

    public static void showChooseDownloadFolderForPermission(Fragment fragment, String folder) {
        fragment.startActivityForResult(pickerIntent(folder), REQUEST_CODE_CHOOSE_DOWNLOAD_FOLDER);
    }

    /** Keeps access to the picked tree when the picker answered the download-folder request. */
    public static void shouldSetDocumentFolderPermission(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_DOWNLOAD_FOLDER && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
            QCL_SAFFunc.setDocumentFolderPermission(activity, data.getData());
    }
}
