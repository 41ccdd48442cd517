package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download queue table ("downloadlist") in the app's database file. The file is shared with
 * the other tables of the app at the same version, so the table is also created on open when the
 * file was made by another helper.
 */
public class QCL_DownloadDatabaseManager extends SQLiteOpenHelper {

    public static final String TABLE_DOWNLOAD = "downloadlist";

    private static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_DOWNLOAD + " (_id INTEGER primary key autoincrement, "
            + "server_id text not null, server_name text, server_host text, server_local_ip text, server_mycloudnas_name text, "
            + "server_ddns text, server_external_ip text, server_port text, ssl_login text, user_name text, password text, "
            + "file_size text, source_file_name text, destination_file_name text, from_path text, to_path text, "
            + "original_path text, file_id text, album_id text, type text, task_status text, task_action text, content_type text, "
            + "insert_time text, modify_time text, complete_time text, network_policy text, overwrite_policy text, "
            + "image_url text, imageloader_filename text)";

    public QCL_DownloadDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly())
            db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(CREATE_TABLE);
    }

    /** All rows in the order they were queued; the caller closes the cursor. */
    public Cursor queryAll() {
        return getWritableDatabase().query(TABLE_DOWNLOAD, null, null, null, null, null, "_id");
    }

    public int getCount(String serverId, String fileName) {
        try (Cursor cursor = getWritableDatabase().query(TABLE_DOWNLOAD, new String[]{"_id"},
                "server_id=? AND source_file_name=?", new String[]{serverId, fileName}, null, null, null)) {
            return cursor.getCount();
        }
    }

    public long insert(ContentValues values) {
        return getWritableDatabase().insert(TABLE_DOWNLOAD, null, values);
    }

    /** Rewrites the row of this file; a task that is not complete keeps no completion time. */
    public int update(ContentValues values, String serverId, String fileName, boolean isCompleted) {
        if (!isCompleted)
            values.putNull("complete_time");
        return getWritableDatabase().update(TABLE_DOWNLOAD, values, "server_id=? AND source_file_name=?", new String[]{serverId, fileName});
    }

    public int delete(String serverId, String originalPath) {
        return getWritableDatabase().delete(TABLE_DOWNLOAD, "server_id=? AND original_path=?", new String[]{serverId, originalPath});
    }

    public int delete(String serverId) {
        return getWritableDatabase().delete(TABLE_DOWNLOAD, "server_id=?", new String[]{serverId});
    }

    public int deleteAll() {
        return getWritableDatabase().delete(TABLE_DOWNLOAD, null, null);
    }
}
