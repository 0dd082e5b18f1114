/*
 * Opens bigdata.db at schema version 1 and creates the global table when the database is first
 * created.
 */
package com.dalnorix.data.acquisition.manager2.globaldetect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 全局变量存储，保存在 bigdata.db 的 global 表中
 */
public class GlobalDatabaseHelper extends SQLiteOpenHelper {
    /**
     * The id column is the primary key. last_action_time has integer affinity, so the string -1
     * that GlobalDataProvider writes is stored as the integer -1.
     */
    protected final String createTableSql = "create table if not exists "
            + "global(id integer primary key, user_id TEXT, session_id TEXT, last_action_time integer, main_apk_version TEXT, "
            + "page_sid TEXT, page_id TEXT, event_source TEXT)";

    public GlobalDatabaseHelper(Context context) {

        super(context, "bigdata.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
