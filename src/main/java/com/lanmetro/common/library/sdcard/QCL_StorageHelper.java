package com.lanmetro.common.library.sdcard;

import android.content.Context;

import java.util.List;

/**
 * Storage roots of the device and path tests on them.
 */
public class QCL_StorageHelper {

    private static String[] mPaths = null;

    /** Reads the storage volumes again; getPaths() then lists their roots (no trailing "/"). */
    public static void determineStorageOptions(Context context) {
        List<QCL_StorageInfo> infos = QCL_SAFFunc.getStorageInfo(context);
        String[] paths = new String[infos.size()];
        for (int i = 0; i < paths.length; i++) {
            String root = infos.get(i).mAbsolutePath;
            paths[i] = root.substring(0, root.length() - 1);
        }
        mPaths = paths.length > 0 ? paths : null;
    }

    public static String[] getPaths() {
        return mPaths;
    }

    /** True when path is root itself or lies under it, e.g. "/a/b/c" under "/a/b/" (not "/a/bc"). */
    public static boolean isHasSubPath(String path, String root) {
        if (path == null || root == null || root.isEmpty())
            return false;
        if (!path.endsWith("/"))
            path += "/";
        if (!root.endsWith("/"))
            root += "/";
        return path.startsWith(root);
    }

    /** Whether files can be written in the folder: directly, or through a granted document tree. */
    public static boolean canWrite(Context context, String path) {
        return path != null && new QCL_File(context, path).canWrite();
    }
}
