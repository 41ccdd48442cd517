package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/** Moves data across a database version change. */
public class QCL_GlobalValueDatabase {

    /**
     * Collects what must survive the upgrade into importData; false when nothing has to move. The tables of
     * versions up to DATABASEVERSION_QNAP keep their columns ("CREATE TABLE if not exists" on open), so
     * nothing moves.
     */
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> importData,
                                        int oldVersion, int newVersion) {
        return false;
    }

    public void afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> importData,
                                    int oldVersion, int newVersion) {
    }
}
