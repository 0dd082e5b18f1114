package com.dalnorix.data.acquisition.manager2.globaldetect;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalnorix.data.acquisition.manager2.BackgroundExecutor;

/**
 * Has the same method set as a content provider and serves the table for com.dalnorix.GDProvider.
 */
public class GlobalDataProvider {
    private SQLiteDatabase database;
    private String tableName;
    private Context context;
    /**
     * Maps the global URI to code 101; any other URI gives NO_MATCH.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public GlobalDataProvider(Context context) {
        this.context = context;
        tableName = "global";
        database = new GlobalDatabaseHelper(this.context).getWritableDatabase();

        uriMatcher.addURI("com.dalnorix.GDProvider", "global", 101);

        /** 初始化表记录 */
        BackgroundExecutor.getInstance().post(new Runnable() {

            @Override
            public void run() {
                // This runs on the background executor, so a query made right after construction
                // may see the table before the reset. Deleting first leaves only the default row,
                // id 101, after each construction.
                database.execSQL("delete from " + tableName);
                ContentValues values = new ContentValues();
                values.put("id", 101);
                values.put("user_id", "");
                values.put("session_id", "");
                // A last_action_time of -1 marks that no action has happened yet;
                // GlobalDetector.isExpired treats any value at or below zero as expired.
                values.put("last_action_time", "-1");
                values.put("main_apk_version", "");
                values.put("page_sid", "");
                values.put("page_id", "");
                values.put("event_source", "");
                database.insert(tableName, null, values);

            }
        });
    }

    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        return database.query(tableName, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        database.insert(tableName, null, values);
        // Notifies observers on every insert and always returns null, whether or not the row was
        // stored.
        context.getContentResolver().notifyChange(uri, null);
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        int result = database.delete(tableName, selection, selectionArgs);
        // Observers are notified only when at least one row changed.
        if (result > 0) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String tableName = getTableName(uri);
        int result = database.update(tableName, values, selection,
                selectionArgs);
        if (result > 0) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    /**
     * Resolves the table from the URI. Only code 101 maps to global; any other URI leaves the name
     * empty.
     */
    private String getTableName(Uri uri) {
        String tableName = "";
        switch (uriMatcher.match(uri)) {
            case 101:
                tableName = "global";
                break;
        }
        return tableName;
    }
}
