package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The signed-in cloud accounts (QID) and their tokens, one row per account, in the app's shared
 * database file. The table is made on open too, since another helper may have created the file.
 */
public class QCL_QidInfoDatabaseManager extends SQLiteOpenHelper {
    public static final String TABLENAME_QIDINFO = "qidinfo";
    public static final String COLUMNNAME_QID = "qid";
    public static final String COLUMNNAME_ACCESS_TOKEN = "access_token";
    public static final String COLUMNNAME_REFRESH_TOKEN = "refresh_token";
    public static final String COLUMNNAME_QID_EMAIL = "qid_email";
    public static final String COLUMNNAME_QID_PHONE = "qid_phone";
    public static final String COLUMNNAME_QID_DISPLAY_NAME = "qid_display_name";
    public static final String COLUMNNAME_QID_USER_ID = "qid_user_id";
    public static final String COLUMNNAME_QID_SITE = "qid_site";
    public static final String COLUMNNAME_TIME_USED = "time_used";

    private static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_QIDINFO
            + " (_id INTEGER primary key autoincrement, qid text not null, access_token text, refresh_token text, "
            + "qid_email text, qid_phone text, qid_display_name text, qid_user_id text, qid_site text, "
            + "time_used DATETIME);";

    public QCL_QidInfoDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /** All accounts, oldest sign-in first. The caller closes the cursor. */
    public Cursor query() {
        return getReadableDatabase().query(TABLENAME_QIDINFO, null, null, null, null, null, "_id");
    }

    /** Adds one account; the values are keyed by the column names above. */
    public long insert(ContentValues values) {
        values.put(COLUMNNAME_TIME_USED, System.currentTimeMillis());
        return getWritableDatabase().insert(TABLENAME_QIDINFO, null, values);
    }

    /** Removes one account's row. */
    public int delete(String qid) {
        return getWritableDatabase().delete(TABLENAME_QIDINFO, "qid=?", new String[]{qid});
    }
}
