package com.zendavel.TransferHttpServer.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Shares one open cache database among the request handlers: each openDatabase is matched by a
 * closeDatabase, and the last close closes it. init must run first.
 */
public class CacheFileDatabaseManager {
    private static CacheFileDatabaseManager sInstance;
    private final CacheFileDBHelper mHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCount;

    private CacheFileDatabaseManager(Context context) {
        mHelper = new CacheFileDBHelper(context.getApplicationContext());
    }

    public static synchronized void init(Context context) {
        if (sInstance == null)
            sInstance = new CacheFileDatabaseManager(context);
    }

    public static synchronized CacheFileDatabaseManager getInstance() {
        return sInstance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCount++ == 0)
            mDatabase = mHelper.getWritableDatabase();
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCount > 0 && --mOpenCount == 0)
            mDatabase.close();
    }

    public CacheFileDBHelper getHelper() {
        return mHelper;
    }
}
