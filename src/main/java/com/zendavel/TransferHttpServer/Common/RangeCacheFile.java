package com.zendavel.TransferHttpServer.Common;

import android.database.sqlite.SQLiteDatabase;

import com.zendavel.TransferHttpServer.Database.CacheFileDBHelper;
import com.zendavel.TransferHttpServer.Database.CacheFileSectionsInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;

/**
 * A cache file filled by byte ranges: its source URL, its size (0 while unknown), the range the
 * client asked for, and the sections already written, which are kept in the database. Once the
 * sections cover the whole file, the temporary file takes the cache file's own name.
 */
public class RangeCacheFile {
    private SQLiteDatabase mDatabase;
    private CacheFileDBHelper mHelper;
    private String mRedirectUrl;
    private String mCacheFileName;
    private HttpRange mRequestRange;
    private long mFileSize;
    private final List<CacheFileSectionsInfo> mSections = new ArrayList<>();

    public static RangeCacheFile build(SQLiteDatabase db, CacheFileDBHelper helper, HttpRequest request, String originalUrl, String cacheFileName) {
        RangeCacheFile file = build(db, helper, originalUrl, cacheFileName);
        if (file != null)
            file.mRequestRange = HttpRange.getHttpRequestRange(request);
        return file;
    }

    /** A cache file to fill from the start (pre-download). */
    public static RangeCacheFile build(SQLiteDatabase db, CacheFileDBHelper helper, String redirectUrl, String cacheFileName) {
        if (db == null || helper == null || redirectUrl == null || cacheFileName == null || cacheFileName.length() <= 0)
            return null;
        RangeCacheFile file = new RangeCacheFile();
        file.mDatabase = db;
        file.mHelper = helper;
        file.mRedirectUrl = redirectUrl;
        file.mCacheFileName = cacheFileName;
        file.mRequestRange = new HttpRange(0, -1);
        String key = CommFunc.getTempCacheFileName(cacheFileName);
        file.mFileSize = Math.max(0, helper.queryCacheFileSize(db, key));
        file.mSections.addAll(helper.queryCacheFileSectionsInfo(db, key));
        return file;
    }

    public String getCacheFileName() {
        return mCacheFileName;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public HttpRange getRequestRange() {
        return mRequestRange;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return mDatabase;
    }

    public CacheFileDBHelper getCacheFileDBHelper() {
        return mHelper;
    }

    public synchronized List<CacheFileSectionsInfo> getCacheFileSectionsInfoList() {
        return new ArrayList<>(mSections);
    }

    /**
     * The first range not yet written at or after firstBytePos, up to the next written section;
     * null when the rest of the file is written. With the size unknown it runs to the end.
     */
    public synchronized HttpRange getHttpRange(long firstBytePos) {
        long pos = Math.max(0, firstBytePos);
        for (CacheFileSectionsInfo s : mSections) {
            if (s.getEndAddr() < pos)
                continue;
            if (s.getBeginAddr() <= pos) {
                pos = s.getEndAddr() + 1;
                continue;
            }
            return new HttpRange(pos, s.getBeginAddr() - 1);
        }
        if (mFileSize > 0 && pos >= mFileSize)
            return null;
        return new HttpRange(pos, -1);
    }

    /** Records bytes beginAddr..endAddr as written, merging touching sections. */
    public synchronized void updateCacheFileSectionsInfo(long beginAddr, long endAddr) {
        List<CacheFileSectionsInfo> merged = new ArrayList<>();
        for (CacheFileSectionsInfo s : mSections) {
            if (s.getEndAddr() + 1 < beginAddr || s.getBeginAddr() > endAddr + 1) {
                merged.add(s);
            } else {
                beginAddr = Math.min(beginAddr, s.getBeginAddr());
                endAddr = Math.max(endAddr, s.getEndAddr());
            }
        }
        merged.add(new CacheFileSectionsInfo(beginAddr, endAddr));
        merged.sort((a, b) -> Long.compare(a.getBeginAddr(), b.getBeginAddr()));
        mSections.clear();
        mSections.addAll(merged);
        updateToDatabase();
    }

    /** Saves size and sections; a complete file takes its own name. */
    public synchronized void updateToDatabase() {
        String temp = CommFunc.getTempCacheFileName(mCacheFileName);
        mHelper.updateCacheFileInfo(mDatabase, temp, mFileSize, mRedirectUrl, mSections);
        if (mFileSize > 0 && getHttpRange(0) == null)
            CommFunc.renameFile(temp, mCacheFileName);
    }

    public void dumpCacheFileInfo() {
        CommFunc.log("cache file " + mCacheFileName + " size " + mFileSize + " url " + mRedirectUrl);
    }

    public synchronized void dumpCacheFileSectionsInfo() {
        for (CacheFileSectionsInfo s : mSections)
            CommFunc.log("  section " + s.getBeginAddr() + "-" + s.getEndAddr());
    }

    public void dumpHttpRange(HttpRange range) {
        CommFunc.log("range " + range);
    }
}
