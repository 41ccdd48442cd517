/*
 * Empties both cache folders depth-first, deleting children before their folder; the two cache
 * folders themselves stay.
 */
package com.zendavel.qsirch.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache: everything in the internal and the external cache folder.
 */
public class CacheParse {

    public static void deleteCache(Context context) {
        if (context == null) return;
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // listFiles is null when the folder is missing or unreadable, so such a folder is skipped.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // A subfolder is emptied first because File.delete fails on a non-empty directory.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
