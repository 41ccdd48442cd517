/*
 * Keeps cache bookkeeping in an SQLite database with three tables keyed by file name: content_type
 * and cache_file hold one row per file, and cache_file_sections holds any number of rows per file.
 * Every query and update takes its SQLiteDatabase from the caller, such as the one
 * CacheFileDatabaseManager.openDatabase shares, and none of them opens or closes it. Section lists
 * are read back sorted by begin_addr. They are written as a whole replacement inside one
 * transaction.
 */
package com.zendavel.TransferHttpServer.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The transfer server's cache records: per cache file its content type, its size and source URL,
 * and the sections already written.
 */
public class CacheFileDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "transfer_cache_file.db";
    private static final String TABLE_CONTENT_TYPE = "content_type";
    private static final String TABLE_FILE = "cache_file";
    private static final String TABLE_SECTIONS = "cache_file_sections";

    public CacheFileDBHelper(Context context) {
        // Version 1; onCreate runs only when the database file doesn't exist yet.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONTENT_TYPE + " (file_name TEXT PRIMARY KEY, content_type TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_FILE + " (file_name TEXT PRIMARY KEY, file_size INTEGER, url TEXT)");
        // This table has no key, so a file can have any number of section rows;
        // updateCacheFileInfo clears a file's old rows before writing new ones so they don't pile
        // up.
        db.execSQL("CREATE TABLE " + TABLE_SECTIONS + " (file_name TEXT, begin_addr INTEGER, end_addr INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public CacheFileContentTypeInfo queryCacheFileContentTypeInfo(SQLiteDatabase db, String fileName) {
        // try-with-resources closes the cursor on both return paths, the null one included.
        try (Cursor c = db.query(TABLE_CONTENT_TYPE, new String[]{"content_type"}, "file_name=?", new String[]{fileName}, null, null, null)) {
            // A file with no row gives null, not an info with a null type.
            if (!c.moveToFirst())
                return null;
            CacheFileContentTypeInfo info = new CacheFileContentTypeInfo();
            info.setFileName(fileName);
            info.setFileContentType(c.getString(0));
            return info;
        }
    }

    public void updateCacheFileContentTypeInfo(SQLiteDatabase db, CacheFileContentTypeInfo info) {
        ContentValues values = new ContentValues();
        values.put("file_name", info.getFileName());
        values.put("content_type", info.getFileContentType());
        // CONFLICT_REPLACE on the file_name primary key makes this an upsert: a second call for
        // the same file overwrites the old type.
        db.insertWithOnConflict(TABLE_CONTENT_TYPE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The recorded size of a cache file, or -1 if it has no record. */
    public long queryCacheFileSize(SQLiteDatabase db, String fileName) {
        try (Cursor c = db.query(TABLE_FILE, new String[]{"file_size"}, "file_name=?", new String[]{fileName}, null, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    public List<CacheFileSectionsInfo> queryCacheFileSectionsInfo(SQLiteDatabase db, String fileName) {
        List<CacheFileSectionsInfo> list = new ArrayList<>();
        // Ordered by begin_addr so the list comes back ascending; sections stored as 500-999 then
        // 0-99 read as 0-99 then 500-999. With no rows the list is empty, not null.
        try (Cursor c = db.query(TABLE_SECTIONS, new String[]{"begin_addr", "end_addr"}, "file_name=?", new String[]{fileName}, null, null, "begin_addr")) {
            while (c.moveToNext())
                list.add(new CacheFileSectionsInfo(c.getLong(0), c.getLong(1)));
        }
        return list;
    }

    /** Replaces the record of a cache file: its size, source URL and sections. */
    public void updateCacheFileInfo(SQLiteDatabase db, String fileName, long fileSize, String url, List<CacheFileSectionsInfo> sections) {
        // One transaction, so a reader never sees the new size with the old sections or a
        // half-written section list. If any step throws, setTransactionSuccessful is skipped and
        // endTransaction rolls everything back.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("file_name", fileName);
            values.put("file_size", fileSize);
            values.put("url", url);
            db.insertWithOnConflict(TABLE_FILE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Old sections go first so the new list replaces them rather than adding to them; an
            // empty list leaves the file with no sections.
            db.delete(TABLE_SECTIONS, "file_name=?", new String[]{fileName});
            for (CacheFileSectionsInfo s : sections) {
                ContentValues v = new ContentValues();
                v.put("file_name", fileName);
                v.put("begin_addr", s.getBeginAddr());
                v.put("end_addr", s.getEndAddr());
                db.insert(TABLE_SECTIONS, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
