package com.lanmetro.common.library.util;

import com.lanmetro.common.library.sdcard.QCL_File;

import java.io.File;

/**
 * Sizes of local files and folders.
 */
public class QCL_FileSizeConvert {

    /** Bytes held by a file, or by all files under a folder (recursively); 0 if missing. */
    public static long getFileListSize(QCL_File file) {
        return sizeOf(file);
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                size += sizeOf(child);
        return size;
    }
}
