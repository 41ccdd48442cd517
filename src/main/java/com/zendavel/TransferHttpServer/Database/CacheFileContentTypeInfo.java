/*
 * Holds one row of the content_type table: a cache file's name and its stored content type, filled
 * by CacheFileDBHelper's query and read by its update.
 */
package com.zendavel.TransferHttpServer.Database;

/** The content type the server gave for a cache file. */
public class CacheFileContentTypeInfo {
    private String mFileName;
    private String mFileContentType;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFileContentType() {
        return mFileContentType;
    }

    public void setFileContentType(String fileContentType) {
        mFileContentType = fileContentType;
    }
}
