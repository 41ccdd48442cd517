/*
 * Keeps the search-history table and reads and writes its rows through the ContentResolver, using
 * QsirchProvider's history URIs. Insert and delete take an isNotify flag that picks between
 * HISTORY_TABLE_URI and HISTORY_TABLE_URI_NOT_NOTIFY. The read methods turn cursor rows into
 * HistoryResultItem lists, and the grouping methods reuse those lists and bucket them by day.
 * updateHistoryQueryByLanguage reads every row and rewrites its localized query text.
 * clearHistoryTable deletes through the raw database and then sends the change notification
 * itself.
 */
package com.zendavel.qsirch.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zendavel.qsirch.models.HistoryResultItem;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DBUtility {
    /**
     * Each method that runs a query overwrites this with the handle from QsirchDBHelper, but only
     * clearHistoryTable uses it directly; the others go through the ContentResolver.
     */
    private static SQLiteDatabase db;

    public static final String TABLE_HISTORY = "history";
    public static final String COLUMN_HISTORY_ID = "_id";
    public static final String COLUMN_HISTORY_QUERY = "query";
    public static final String COLUMN_HISTORY_QUERY_BYLANGUAGE = "query_by_language";
    public static final String COLUMN_HISTORY_CREATED_AT = "created_at";
    public static final String COLUMN_HISTORY_UPDATED_AT = "updated_at";
    public static final String COLUMN_HISTORY_SESSION_ID = "session_id";

    // Create History table SQL
    public static final String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + " (" +
            COLUMN_HISTORY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_HISTORY_CREATED_AT + " TEXT, " +
            COLUMN_HISTORY_QUERY + " TEXT, " +
            COLUMN_HISTORY_QUERY_BYLANGUAGE + " TEXT, " +
            COLUMN_HISTORY_SESSION_ID + " TEXT, " +
            COLUMN_HISTORY_UPDATED_AT + " TEXT)";

    /**
     * Copies the five item fields but not the id, because _id is AUTOINCREMENT; the new id is read
     * back from the returned row URI, so a URI ending in /42 returns "42".
     */
    public static String insertHistory(Context mContext, HistoryResultItem item, boolean isNotify) {
        db = QsirchDBHelper.getDatabase(mContext);
        ContentValues values = new ContentValues();
        values.put(COLUMN_HISTORY_CREATED_AT, item.getCreated_at());
        values.put(COLUMN_HISTORY_QUERY, item.getQuery());
        values.put(COLUMN_HISTORY_QUERY_BYLANGUAGE, item.getQuery_by_language());
        values.put(COLUMN_HISTORY_UPDATED_AT, item.getUpdated_at());
        values.put(COLUMN_HISTORY_SESSION_ID, item.getSession_id());
        Uri uri = null;
        if (isNotify) {
            uri = mContext.getContentResolver().insert(QsirchProvider.HISTORY_TABLE_URI, values);
        } else {
            uri = mContext.getContentResolver().insert(QsirchProvider.HISTORY_TABLE_URI_NOT_NOTIFY, values);
        }
        return String.valueOf(ContentUris.parseId(uri));
    }

    /**
     * Builds a where clause that matches one _id and returns the number of rows the provider
     * reports deleted, which is 0 when no row has that id.
     */
    public static long deleteHistory(Context mContext, String id, boolean isNotify) {
        db = QsirchDBHelper.getDatabase(mContext);
        String where = COLUMN_HISTORY_ID + "='" + id + "'";
        long result = 0;
        if (isNotify) {
            result = mContext.getContentResolver().delete(QsirchProvider.HISTORY_TABLE_URI, where, null);
        } else {
            result = mContext.getContentResolver().delete(QsirchProvider.HISTORY_TABLE_URI_NOT_NOTIFY, where, null);
        }
        return result;
    }

    /**
     * Rebuilds query_by_language for every stored row from the raw query parsed by
     * SimpleUtils.parseQuery: the keyword, then up to five " label:value" pairs for kind,
     * category, filename, path and modified date. Each label and value is looked up through
     * StringUtils.getTextFromKey, with the raw text as the fallback. For example, keyword "report"
     * with kind "Document" gives "report " + localized kind label + ":" + localized "document".
     * Each row gets its own update through the notifying URI.
     */
    public static void updateHistoryQueryByLanguage(Context mContext){
        db = QsirchDBHelper.getDatabase(mContext);
        ArrayList<HistoryResultItem> historyResultItems = new ArrayList<>();
        historyResultItems.addAll(getAllHistoriesByCreateTime(mContext));
        for (HistoryResultItem item:historyResultItems) {
            HistoryResultItem parseitem = SimpleUtils.parseQuery(item.getQuery());
            // When the keyword is null the result starts with a space, e.g. " kind:...", because
            // every pair below adds its own leading separator.
            String queryByLanguage = "";
            if(parseitem.getKeyword() != null){
                queryByLanguage = queryByLanguage + parseitem.getKeyword();
            }
            // Only the first entry of each list is used; values are looked up by their lower-cased
            // form, while the fallback keeps the original case.
            if (parseitem.getKindList().size() != 0) {
                queryByLanguage = queryByLanguage + " " + StringUtils.getTextFromKey(mContext, "kind", "kind") + ":" + StringUtils.getTextFromKey(mContext, parseitem.getKindList().get(0).toLowerCase(), parseitem.getKindList().get(0));
            }
            if (parseitem.getCategoryList().size() != 0) {
                queryByLanguage = queryByLanguage + " " + StringUtils.getTextFromKey(mContext, "category", "category") + ":" + StringUtils.getTextFromKey(mContext, parseitem.getCategoryList().get(0).toLowerCase(), parseitem.getCategoryList().get(0));
            }
            if (parseitem.getFilenameList().size() != 0) {
                queryByLanguage = queryByLanguage + " " + StringUtils.getTextFromKey(mContext, "name", "name") + ":" + StringUtils.getTextFromKey(mContext, parseitem.getFilenameList().get(0).toLowerCase(), parseitem.getFilenameList().get(0));
            }
            if (!TextUtils.isEmpty(parseitem.getPath())) {
                queryByLanguage = queryByLanguage + " " + StringUtils.getTextFromKey(mContext, "path", "path") + ":" + StringUtils.getTextFromKey(mContext, parseitem.getPath().toLowerCase(), parseitem.getPath());
            }
            if (!TextUtils.isEmpty(parseitem.getModifiedDate())) {
                queryByLanguage = queryByLanguage + " " + StringUtils.getTextFromKey(mContext, "modified", "modified") + ":" + StringUtils.getTextFromKey(mContext, parseitem.getModifiedDate().toLowerCase(), parseitem.getModifiedDate());
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_HISTORY_QUERY_BYLANGUAGE, queryByLanguage);
            // Matches the row by the string id that getAllHistoriesByCreateTime read back from
            // _id.
            String where = COLUMN_HISTORY_ID + "='" + item.getId() + "'";
            mContext.getContentResolver().update(QsirchProvider.HISTORY_TABLE_URI, values, where, null);
        }
    }

    //取得所有資料
    public static ArrayList<HistoryResultItem> getAllHistoriesByCreateTime(Context mContext) {
        // Returns all rows, newest created_at first. session_id is not copied into the items, and
        // a null cursor gives an empty list.
        db = QsirchDBHelper.getDatabase(mContext);
        ArrayList<HistoryResultItem> historyResultItems = new ArrayList<>();
        Cursor c = mContext.getContentResolver().query(QsirchProvider.HISTORY_TABLE_URI, null, null, null, COLUMN_HISTORY_CREATED_AT + " DESC");

        if(c != null){
            while (c.moveToNext()) {
                HistoryResultItem item = new HistoryResultItem();
                // _id is read as an int and turned into a String, the same id form the where
                // clauses elsewhere quote.
                item.setId(String.valueOf(c.getInt(c.getColumnIndex(DBUtility.COLUMN_HISTORY_ID))));
                item.setCreated_at(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_CREATED_AT)));
                item.setQuery(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_QUERY)));
                item.setQuery_by_language(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_QUERY_BYLANGUAGE)));
                item.setUpdated_at(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_UPDATED_AT)));
                historyResultItems.add(item);
            }
            c.close();
        }

        return historyResultItems;
    }

    /**
     * Groups every stored row by day, keeping the day order in which rows come out of the
     * created_at-descending list.
     */
    public static HashMap<String, ArrayList<HistoryResultItem>> getAllHistoriesByGroupCreateTime(Context mContext) {
        ArrayList<HistoryResultItem> items = getAllHistoriesByCreateTime(mContext);
        return groupByDate(items);
    }

    /**
     * Same grouping as above, but only for rows whose localized query text contains the keyword.
     */
    public static HashMap<String, ArrayList<HistoryResultItem>> getHistoriesByGroupDay(Context mContext, String keyword){
        ArrayList<HistoryResultItem> items = getHistories(mContext, keyword);
        return groupByDate(items);
    }

    /**
     * Buckets items by SimpleUtils.convertTimestampToDay(updated_at), although the input is sorted
     * by created_at. The LinkedHashMap keeps days in the order each day first appears in the list,
     * and later items with the same day key are appended to the existing bucket. The declared
     * HashMap return type hides that order, but the object is still ordered.
     */
    private static HashMap<String, ArrayList<HistoryResultItem>> groupByDate(ArrayList<HistoryResultItem> items) {
        LinkedHashMap<String, ArrayList<HistoryResultItem>> result = new LinkedHashMap<>();
        ArrayList<HistoryResultItem> temp;
        for(HistoryResultItem item : items){
            String convertTime = SimpleUtils.convertTimestampToDay(item.getUpdated_at());
            if(result.get(convertTime) == null){
                temp = new ArrayList<>();
                temp.add(item);
                result.put(convertTime, temp);
            }else{
                result.get(convertTime).add(item);
            }
        }
        return result;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeQuotes(String value) {
        // For example, "it's" becomes "it''s"; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Substring search on the localized query_by_language column, newest created_at first. Only
     * quotes are escaped, so % or _ in the keyword still act as LIKE wildcards.
     */
    public static ArrayList<HistoryResultItem> getHistories(Context mContext, String keyword) {
        db = QsirchDBHelper.getDatabase(mContext);

        String where = COLUMN_HISTORY_QUERY_BYLANGUAGE + " like '%" + escapeQuotes(keyword) + "%'";

        ArrayList<HistoryResultItem> historyResultItems = new ArrayList<>();
        Cursor c = mContext.getContentResolver().query(QsirchProvider.HISTORY_TABLE_URI, null, where, null, COLUMN_HISTORY_CREATED_AT + " DESC");
        while (c.moveToNext()) {
            HistoryResultItem item = new HistoryResultItem();
            item.setId(String.valueOf(c.getInt(c.getColumnIndex(DBUtility.COLUMN_HISTORY_ID))));
            item.setCreated_at(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_CREATED_AT)));
            item.setQuery(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_QUERY)));
            item.setQuery_by_language(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_QUERY_BYLANGUAGE)));
            item.setUpdated_at(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_UPDATED_AT)));
            historyResultItems.add(item);
        }
        c.close();
        return historyResultItems;
    }

    /**
     * Exact match on session_id combined with a substring match on the raw query column, not the
     * localized one.
     */
    public static ArrayList<HistoryResultItem> getHistories(Context mContext, String session_id, String keyword) {
        db = QsirchDBHelper.getDatabase(mContext);

        String where = COLUMN_HISTORY_SESSION_ID + "='" + escapeQuotes(session_id) + "'";

        where += " and ";

        where += COLUMN_HISTORY_QUERY + " like '%" + escapeQuotes(keyword) + "%'";

        ArrayList<HistoryResultItem> historyResultItems = new ArrayList<>();
        // No sort order is passed, so rows come back in whatever order the provider returns by
        // default.
        Cursor c = mContext.getContentResolver().query(QsirchProvider.HISTORY_TABLE_URI, null, where, null, null);
        while (c.moveToNext()) {
            HistoryResultItem item = new HistoryResultItem();
            item.setId(String.valueOf(c.getInt(c.getColumnIndex(DBUtility.COLUMN_HISTORY_ID))));
            item.setCreated_at(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_CREATED_AT)));
            item.setQuery(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_QUERY)));
            item.setQuery_by_language(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_QUERY_BYLANGUAGE)));
            item.setUpdated_at(c.getString(c.getColumnIndex(DBUtility.COLUMN_HISTORY_UPDATED_AT)));
            historyResultItems.add(item);
        }
        c.close();
        return historyResultItems;
    }

    /**
     * Notifies observers of HISTORY_TABLE_URI; the null observer argument means no observer is
     * excluded.
     */
    public static void notifyHistoryTable(Context mContext) {
        mContext.getContentResolver().notifyChange(QsirchProvider.HISTORY_TABLE_URI, null);
    }

    //清空資料表
    public static void clearHistoryTable(Context mContext) {
        db = QsirchDBHelper.getDatabase(mContext);
        // Deletes every row directly on the database, bypassing the provider, so the provider
        // raises no notification for this delete.
        db.delete(TABLE_HISTORY, null, null);
        // Without this call, observers of HISTORY_TABLE_URI would not see the table emptied.
        notifyHistoryTable(mContext);
    }
}
