/*
 * Exposes the history table through a ContentProvider, reaching it through the shared connection
 * from QsirchDBHelper. Each table has two URIs: the plain one sends change notifications after
 * insert, delete and update, and the one ending in _NotNotify changes the same table silently.
 * Only the plain URI can be queried, and its cursor is registered for change notifications on that
 * URI, so observers reload when it changes.
 */
package com.zendavel.qsirch.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class QsirchProvider extends ContentProvider {

    private static String AUTHORITY = "com.zendavel.mobile.qsirch";
    private static final String NOT_NOTIFY = "_NotNotify";

    private static final int TYPE_HISTORY_TABLE = 1;
    /**
     * The offset of 100 is what the write methods test: codes below 100 notify observers and codes
     * from 100 up stay silent.
     */
    private static final int TYPE_HISTORY_TABLE_NOT_NOTIFY = TYPE_HISTORY_TABLE + 100;

    public static Uri HISTORY_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/" + "history");
    public static Uri HISTORY_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/" + "history" + NOT_NOTIFY);

    private static final UriMatcher urlMatcher;

    static {
        urlMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        urlMatcher.addURI(AUTHORITY, "history", TYPE_HISTORY_TABLE);
        urlMatcher.addURI(AUTHORITY, "history" + NOT_NOTIFY, TYPE_HISTORY_TABLE_NOT_NOTIFY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        Cursor c = null;
        SQLiteDatabase db = QsirchDBHelper.getDatabase(getContext());

        int uriType = urlMatcher.match(uri);

        switch (uriType) {
            case TYPE_HISTORY_TABLE:
                queryBuilder.setTables("history");
                // groupBy and having are null, so rows come back ungrouped, filtered and ordered
                // only as the caller asks.
                c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                // A query on the _NotNotify URI, or any unmatched URI, returns null.
                c = null;
                break;
        }

        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        long _id = 0;
        SQLiteDatabase db = QsirchDBHelper.getDatabase(getContext());

        int uriType = urlMatcher.match(uri);

        switch (uriType) {
            case TYPE_HISTORY_TABLE:
            case TYPE_HISTORY_TABLE_NOT_NOTIFY:
                // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value
                // is appended to the returned URI.
                _id = db.insert("history", null, contentvalues);
                break;
            default:
                // Should not reach here
                break;
        }

        // When the URI matches neither path, _id stays 0, so the returned URI ends in /0.
        Uri _uri = ContentUris.withAppendedId(uri, _id);
        if (uriType < 100) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return _uri;
    }

    @Override
    public int delete(Uri uri, String s, String[] as) {
        int count = 0;
        SQLiteDatabase db = QsirchDBHelper.getDatabase(getContext());

        int uriType = urlMatcher.match(uri);

        switch (uriType) {
            case TYPE_HISTORY_TABLE:
            case TYPE_HISTORY_TABLE_NOT_NOTIFY:
                // A null selection removes every row in history.
                count = db.delete("history", s, as);
                break;
            default:
                // Should not reach here
                break;
        }

        if (uriType < 100) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s, String[] as) {
        int count = 0;
        SQLiteDatabase db = QsirchDBHelper.getDatabase(getContext());

        int uriType = urlMatcher.match(uri);

        switch (uriType) {
            case TYPE_HISTORY_TABLE:
            case TYPE_HISTORY_TABLE_NOT_NOTIFY:
                // count is the number of rows changed; it stays 0 when the URI matches neither
                // path.
                count = db.update("history", contentvalues, s, as);
                break;
            default:
                // Should not reach here
                break;
        }

        if (uriType < 100) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public boolean onCreate() {
        // No setup is done here; the database is opened on first access through getDatabase.
        return true;
    }
}
