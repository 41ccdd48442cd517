package com.lanmetro.common.library.database;

/** Per-server profile values of the file apps (one row per server and key) and a view joining them to the server. */
public class QCL_ServerProfileListDatabase {

    public static final String TABLE_NAME = "serverprofilelist";
    public static final String VIEW_NAME = "serverprofileview";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLE_NAME
            + " (_id INTEGER primary key autoincrement, unique_id text not null, profile_key text not null, "
            + "profile_value text, UNIQUE(unique_id, profile_key));";

    public static final String CREATE_VIEW_SQL = "CREATE VIEW if not exists " + VIEW_NAME + " AS SELECT s.unique_id, s.name, "
            + "p.profile_key, p.profile_value FROM serverlist s JOIN " + TABLE_NAME + " p ON s.unique_id = p.unique_id;";
}
