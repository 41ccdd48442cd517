package com.zendavel.TransferHttpServer.Common;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;

/**
 * Logging and cache file names of the transfer server. A cache file is written under its
 * temporary name and takes its own name once complete.
 */
public class CommFunc {
    private static final String TEMP_SUFFIX = ".tmp";

    public static void log(String msg) {
        DebugLog.log("[TransferHttpServer] " + msg);
    }

    /** The temporary name of a cache file; a name that already is one is returned as it is. */
    public static String getTempCacheFileName(String cacheFileName) {
        return cacheFileName.endsWith(TEMP_SUFFIX) ? cacheFileName : cacheFileName + TEMP_SUFFIX;
    }

    public static boolean deleteFile(String fileName) {
        return new File(fileName).delete();
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }
}
