/*
 * Creates and upgrades the app's SQLite database, whose only table, history, holds search queries
 * with session and timestamp text columns, and hands out one shared writable connection. Schema
 * version 2 added the query_by_language column to databases created at version 1.
 */
package com.zendavel.qsirch.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QsirchDBHelper extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "Qsirch.db";
    public final static int VERSION = 2;
    /**
     * One connection shared by every caller, opened lazily by getDatabase.
     */
    private static SQLiteDatabase database = null;

    public QsirchDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    public QsirchDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so concurrent first calls open only one connection; a connection that has been
     * closed is replaced with a new one.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            database = new QsirchDBHelper(context, DATABASE_NAME, null, VERSION).getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TEXT, query TEXT, query_by_language TEXT, session_id TEXT, updated_at TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Cases run in order from the old version and fall through, so each step is applied in
        // turn; a version 1 database gains the query_by_language column, and a version 2 database
        // reaches default and is left unchanged.
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE history ADD COLUMN query_by_language TEXT");
                // fall-through
            default:
                break;
        }
    }
}
