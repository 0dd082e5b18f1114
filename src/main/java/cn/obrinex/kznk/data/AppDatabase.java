/*
 * Keeps the app's local state in one SQLite file, kznk.db: play history, two advert tables,
 * programme appointments, hotfix report statuses, downloaded episodes, an order state per user id,
 * and praise, score and favorite marks for videos. Each table is described by a string array whose
 * element 0 is the table name and whose later elements are column names, and most statements pick
 * columns by index into those arrays, so the arrays and the CREATE statements must change
 * together. Callers share one helper through getInstance. Writes go through replace, updateRows or
 * deleteRows, each of which opens the writable database and closes it after its one statement.
 * Many methods are synchronized on the helper, so those calls run one at a time.
 */
package cn.obrinex.kznk.data;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.utils.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * SQLiteOpenHelper subclass. onCreate builds all ten tables at version 27, and onUpgrade only adds
 * certain tables when they are missing.
 */
public class AppDatabase extends SQLiteOpenHelper {

    private final String TAG = AppDatabase.class.getSimpleName();

    private final static String DB_NAME = "kznk.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices with an older file.
     * onUpgrade never drops or alters an existing table, so a column added only to a CREATE
     * statement in onCreate reaches fresh installs alone.
     */
    private static final int DB_VERSION = 27;
    /**
     * Element 0 of each array is the table name, and elements 1 onward are its columns in CREATE
     * order, so playRecordColumns[2] is nns_video_id. Reordering or inserting an entry shifts
     * every index used below. Three of these arrays are public, so code elsewhere can index them
     * too.
     */
    public static final String[] playRecordColumns = {"playRecord", "_id", "nns_video_id", "nns_video_type", "nns_video_index", "nns_video_name", "nns_played_time", "assets_id", "category_id"};
    public static final String[] advColumns = {"advImg", "_id", "adv_img_url", "adv_img_file_name", "adv_img_link_url", "adv_time", "adv_name", "adv_pos_id", "adv_come"};
    private static final String[] appointmentColumns = {"appointment", "_id", "channelId", "channelName", "videoId", "videoName", "appointDate", "appointTime", "assetId", "categoryId"};
    private static final String[] hotfixColumns = {"hotfixReport", "requestId", "status"};
    private static final String[] downloadColumns = {"downloadVideo", "_id", "videoId", "videoName", "videoIndex", "videoImg", "tsTag", "tsCount", "downloadSucceed", "prologueTime", "epilogueTime", "playTime", "playFinished", "videoUrl"};
    private static final String[] unicomFlowColumns = {"unicomFlow", "_id", "userId", "orderState"};
    public static final String[] advAllColumns = {"advAll", "_id", "nn_ad_id", "nn_ad_name", "nn_ad_type", "nn_provider_id", "nn_provider_name", "nn_ad_position_id", "nn_ad_position_name", "nn_ad_show_type", "nn_ad_content_type", "nn_width", "nn_height", "nn_link", "nn_video_id", "image_url"};
    private static final String[] praiseColumns = {"praiseVideo", "_id", "videoId"};
    private static final String[] scoreColumns = {"scoreVideo", "_id", "videoId"};
    private static final String[] favoriteColumns = {"favoriteVideo", "_id", "videoId", "favoriteId"};

    /**
     * Single shared helper, created lazily by getInstance.
     */
    private static AppDatabase instance = null;

    /**
     * Opens kznk.db at DB_VERSION with the default cursor factory.
     */
    public AppDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The name and factory are passed on, but the version argument is ignored and DB_VERSION is
     * used in its place.
     */
    public AppDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, DB_VERSION);
    }

    /**
     * Same as the constructor above, with an error handler added; the version argument is again
     * replaced by DB_VERSION.
     */
    @TargetApi(11)
    public AppDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, DB_VERSION, errorHandler);
    }

    /**
     * Creates the helper on the first call, using the application object from
     * MyApplication.getInstance(), so that object must already exist; every later call returns the
     * same helper.
     */
    public static AppDatabase getInstance() {
        if (instance == null) {
            instance = new AppDatabase(MyApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All ten CREATE statements share one transaction. If any of them throws, the empty catch
        // skips setTransactionSuccessful, and endTransaction rolls back the whole batch: no tables
        // are left and no error reaches the caller.
        db.beginTransaction();
        try {
            // nns_video_id is UNIQUE NOT NULL. A replace with an id that already has a record
            // therefore deletes the old row and inserts a new one with a fresh _id, which keeps
            // one history row per video.
            db.execSQL("CREATE TABLE " + playRecordColumns[0] + "(" + playRecordColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + playRecordColumns[2] + " TEXT UNIQUE NOT NULL," + playRecordColumns[3] + " TEXT ," + playRecordColumns[4] + " INTEGER ," + playRecordColumns[5] + " TEXT ," + playRecordColumns[6] + " INTEGER ," + playRecordColumns[7] + " TEXT ," + playRecordColumns[8] + " TEXT )");
            db.execSQL("CREATE TABLE " + advColumns[0] + "(" + advColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + advColumns[2] + " TEXT ," + advColumns[3] + " TEXT," + advColumns[4] + " TEXT ," + advColumns[5] + " TEXT ," + advColumns[6] + " TEXT ," + advColumns[7] + " TEXT ," + advColumns[8] + " TEXT  )");
            db.execSQL("CREATE TABLE " + appointmentColumns[0] + "(" + appointmentColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT," + appointmentColumns[2] + " TEXT ," + appointmentColumns[3] + " TEXT ," + appointmentColumns[4] + " TEXT ," + appointmentColumns[5] + " TEXT ," + appointmentColumns[6] + " INTEGER ," + appointmentColumns[7] + " INTEGER ," + appointmentColumns[8] + " TEXT ," + appointmentColumns[9] + " TEXT )");
            // requestId is the primary key, so this table holds at most one row per version
            // string.
            db.execSQL("CREATE TABLE " + hotfixColumns[0] + "(" + hotfixColumns[1] + " TEXT PRIMARY KEY," + hotfixColumns[2] + " INTEGER )");
            // Only _id is unique in downloadVideo, so several rows can share one videoId and
            // videoIndex. The per-episode getters below read the first row their cursor returns.
            db.execSQL("CREATE TABLE " + downloadColumns[0] + "(" + downloadColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + downloadColumns[2] + " TEXT ," + downloadColumns[3] + " TEXT ," + downloadColumns[4] + " TEXT ," + downloadColumns[5] + " TEXT ," + downloadColumns[6] + " INTEGER ," + downloadColumns[7] + " INTEGER ," + downloadColumns[8] + " TEXT ," + downloadColumns[9] + " INTEGER ," + downloadColumns[10] + " INTEGER ," + downloadColumns[11] + " INTEGER ," + downloadColumns[12] + " TEXT ," + downloadColumns[13] + " TEXT )");
            db.execSQL("CREATE TABLE " + unicomFlowColumns[0] + "(" + unicomFlowColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + unicomFlowColumns[2] + " TEXT ," + unicomFlowColumns[3] + " INTEGER )");
            db.execSQL("CREATE TABLE " + advAllColumns[0] + "(" + advAllColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + advAllColumns[2] + " TEXT ," + advAllColumns[3] + " TEXT ," + advAllColumns[4] + " TEXT ," + advAllColumns[5] + " TEXT ," + advAllColumns[6] + " TEXT ," + advAllColumns[7] + " TEXT ," + advAllColumns[8] + " TEXT ," + advAllColumns[9] + " TEXT ," + advAllColumns[10] + " TEXT ," + advAllColumns[11] + " TEXT ," + advAllColumns[12] + " TEXT ," + advAllColumns[13] + " TEXT ," + advAllColumns[14] + " TEXT ," + advAllColumns[15] +" TEXT )");
            db.execSQL("CREATE TABLE " + praiseColumns[0] + "(" + praiseColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + praiseColumns[2] + " TEXT )");
            db.execSQL("CREATE TABLE " + scoreColumns[0] + "(" + scoreColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + scoreColumns[2] + " TEXT )");
            db.execSQL("CREATE TABLE " + favoriteColumns[0] + "(" + favoriteColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + favoriteColumns[2] + " TEXT ," + favoriteColumns[3] + " TEXT )");
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Ignores oldVersion and newVersion and checks each table by name instead. The praise, score,
     * favorite and download tables are created when absent; tables that exist keep their rows and
     * columns. Each creation runs in its own transaction, so one failing CREATE, whose stack trace
     * is printed, does not undo the others.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!isTableExists(praiseColumns[0], db)){
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE " + praiseColumns[0] + "(" + praiseColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + praiseColumns[2] + " TEXT )");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.endTransaction();
        }

        if (!isTableExists(scoreColumns[0], db)){
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE " + scoreColumns[0] + "(" + scoreColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + scoreColumns[2] + " TEXT )");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.endTransaction();
        }

        if (!isTableExists(scoreColumns[0], db)) {
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE " + scoreColumns[0] + "(" + scoreColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + scoreColumns[2] + " TEXT )");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.endTransaction();
        }

        if (!isTableExists(favoriteColumns[0], db)) {
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE " + favoriteColumns[0] + "(" + favoriteColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + favoriteColumns[2] + " TEXT ," + favoriteColumns[3] + " TEXT )");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.endTransaction();
        }

        // The download table goes through createDownloadTable, which uses the same column types as
        // onCreate.
        if (!isTableExists(downloadColumns[0], db)) {
            createDownloadTable(db);
        }
    }

    /**
     * Creates downloadVideo in its own transaction. On failure it prints the stack trace and
     * endTransaction rolls back, because the transaction was not marked successful.
     */
    private void createDownloadTable(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE " + downloadColumns[0] + "(" + downloadColumns[1] + " INTEGER PRIMARY KEY AUTOINCREMENT ," + downloadColumns[2] + " TEXT ," + downloadColumns[3] + " TEXT ," + downloadColumns[4] + " TEXT ," + downloadColumns[5] + " TEXT ," + downloadColumns[6] + " INTEGER ," + downloadColumns[7] + " INTEGER ," + downloadColumns[8] + " TEXT ," + downloadColumns[9] + " INTEGER ," + downloadColumns[10] + " INTEGER ," + downloadColumns[11] + " INTEGER ," + downloadColumns[12] + " TEXT ," + downloadColumns[13] + " TEXT )");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();
    }

    /**
     * Adds one episode row. index is the episode index and size becomes tsCount. strings must hold
     * at least four values, in the order videoId, videoName, videoImg, videoUrl, or an
     * ArrayIndexOutOfBoundsException is thrown. New rows start with tsTag -1, downloadSucceed
     * "-1", playFinished "0" and playTime 0. No column but _id is unique, so calling this twice
     * for one episode leaves two rows.
     */
    public synchronized void insertDownloadVideo(String index, int size, int prologueTime, int epilogueTime, String... strings) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(downloadColumns[4], index);
        values.put(downloadColumns[7], size);
        values.put(downloadColumns[6], -1);
        values.put(downloadColumns[2], strings[0]);
        values.put(downloadColumns[3], strings[1]);
        values.put(downloadColumns[5], strings[2]);
        values.put(downloadColumns[8], -1 + "");
        values.put(downloadColumns[9], prologueTime);
        values.put(downloadColumns[10], epilogueTime);
        values.put(downloadColumns[12], 0 + "");
        values.put(downloadColumns[11], 0);
        values.put(downloadColumns[13], strings[3]);

        db.replace(downloadColumns[0], "NULL", values);
        // This closes the helper's cached database; the next getWritableDatabase or
        // getReadableDatabase call opens it again.
        db.close();
    }

    /**
     * Returns tsTag from the first row matching both videoId and videoIndex, or -1 when no row
     * matches. -1 is also the starting value insertDownloadVideo writes.
     */
    public synchronized int getTsTag(String videoId, String videoIndex) {
        int ts = -1;
        Cursor cursor = queryReadableSimple(downloadColumns[0], new String[]{downloadColumns[6]}, downloadColumns[2] + "=? and " + downloadColumns[4] + "=?", new String[]{videoId, videoIndex});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ts = cursor.getInt(cursor.getColumnIndex(downloadColumns[6]));
            }
            cursor.close();
        }
        return ts;
    }

    /**
     * Returns playTime for the episode, or 0 when no row matches. A new row also starts at 0, so
     * callers cannot tell the two cases apart.
     */
    public synchronized int getPlayTime(String videoId, String videoIndex) {
        int time = 0;
        Cursor cursor = queryReadableSimple(downloadColumns[0], new String[]{downloadColumns[11]}, downloadColumns[2] + "=? and " + downloadColumns[4] + "=?", new String[]{videoId, videoIndex});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                time = cursor.getInt(cursor.getColumnIndex(downloadColumns[11]));
            }
            cursor.close();
        }
        return time;
    }

    /**
     * True when at least one row has this videoId and videoIndex; a null cursor counts as absent.
     */
    public synchronized Boolean isDownloadExist(String videoId, String videoIndex) {
        Cursor cursor = queryReadableSimple(downloadColumns[0], new String[]{"*"}, downloadColumns[2] + "=? and " + downloadColumns[4] + "=?", new String[]{videoId, videoIndex});
        Boolean exist = false;
        if (cursor != null) {
            exist = cursor.getCount() > 0;
            cursor.close();
        }
        return exist;
    }

    /**
     * Reads any column of the first matching episode row as text, with the column chosen by name
     * by the caller. Returns "" when no row matches.
     */
    public synchronized String getDownloadString(String videoId, String videoIndex, String column) {
        Cursor cursor = queryReadableSimple(downloadColumns[0], new String[]{column}, downloadColumns[2] + "=? and " + downloadColumns[4] + "=?", new String[]{videoId, videoIndex});
        String text = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                text = cursor.getString(cursor.getColumnIndex(column));
            }
            cursor.close();
        }
        return text;
    }

    /**
     * Same lookup as getDownloadString, but reads the column as an int and returns 0 when no row
     * matches.
     */
    public synchronized int getDownloadInt(String videoId, String videoIndex, String column) {
        int time = 0;
        Cursor cursor = queryReadableSimple(downloadColumns[0], new String[]{column}, downloadColumns[2] + "=? and " + downloadColumns[4] + "=?", new String[]{videoId, videoIndex});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                time = cursor.getInt(cursor.getColumnIndex(column));
            }
            cursor.close();
        }
        return time;
    }

    /**
     * Turns every download row into a map keyed by the column names. tsTag, tsCount, prologueTime,
     * epilogueTime and playTime are Integer values; downloadSucceed and playFinished stay Strings
     * such as "-1", "0" or "1". An empty table gives an empty list.
     */
    public synchronized List<Map<String, Object>> getAllDownloadVideos() {
        Cursor cursor = queryReadableSimple(downloadColumns[0], new String[]{"*"}, null, null);
        List<Map<String, Object>> mapList = new ArrayList<>(0);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // moveToPosition returns false once pos passes the last row, which ends the loop.
                // For three rows it visits positions 0, 1 and 2 and stops at 3.
                for (int pos = 0; cursor.moveToPosition(pos); pos++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("videoId", cursor.getString(cursor.getColumnIndex(downloadColumns[2])));
                    map.put("videoName", cursor.getString(cursor.getColumnIndex(downloadColumns[3])));
                    map.put("videoImg", cursor.getString(cursor.getColumnIndex(downloadColumns[5])));
                    map.put("videoIndex", cursor.getString(cursor.getColumnIndex(downloadColumns[4])));
                    map.put("tsTag", cursor.getInt(cursor.getColumnIndex(downloadColumns[6])));
                    map.put("downloadSucceed", cursor.getString(cursor.getColumnIndex(downloadColumns[8])));
                    map.put("tsCount", cursor.getInt(cursor.getColumnIndex(downloadColumns[7])));
                    map.put("prologueTime", cursor.getInt(cursor.getColumnIndex(downloadColumns[9])));
                    map.put("epilogueTime", cursor.getInt(cursor.getColumnIndex(downloadColumns[10])));
                    map.put("playTime", cursor.getInt(cursor.getColumnIndex(downloadColumns[11])));
                    map.put("playFinished", cursor.getString(cursor.getColumnIndex(downloadColumns[12])));
                    map.put("videoUrl", cursor.getString(cursor.getColumnIndex(downloadColumns[13])));
                    mapList.add(map);
                }
            }
            cursor.close();
        }
        return mapList;
    }

    /**
     * Like getAllDownloadVideos, but limited to one videoId, giving one map per stored episode row
     * of that video.
     */
    public synchronized List<Map<String, Object>> getDownloadVideos(String videoId) {
        Cursor cursor = queryReadableSimple(downloadColumns[0], new String[]{"*"}, downloadColumns[2] + "=?", new String[]{videoId});
        List<Map<String, Object>> mapList = new ArrayList<>(0);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int pos = 0; cursor.moveToPosition(pos); pos++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("videoId", cursor.getString(cursor.getColumnIndex(downloadColumns[2])));
                    map.put("videoName", cursor.getString(cursor.getColumnIndex(downloadColumns[3])));
                    map.put("videoImg", cursor.getString(cursor.getColumnIndex(downloadColumns[5])));
                    map.put("videoIndex", cursor.getString(cursor.getColumnIndex(downloadColumns[4])));
                    map.put("tsTag", cursor.getInt(cursor.getColumnIndex(downloadColumns[6])));
                    map.put("downloadSucceed", cursor.getString(cursor.getColumnIndex(downloadColumns[8])));
                    map.put("tsCount", cursor.getInt(cursor.getColumnIndex(downloadColumns[7])));
                    map.put("prologueTime", cursor.getInt(cursor.getColumnIndex(downloadColumns[9])));
                    map.put("epilogueTime", cursor.getInt(cursor.getColumnIndex(downloadColumns[10])));
                    map.put("playTime", cursor.getInt(cursor.getColumnIndex(downloadColumns[11])));
                    map.put("playFinished", cursor.getString(cursor.getColumnIndex(downloadColumns[12])));
                    map.put("videoUrl", cursor.getString(cursor.getColumnIndex(downloadColumns[13])));
                    mapList.add(map);
                }
            }
            cursor.close();
        }
        return mapList;
    }

    /**
     * Returns only this video's rows whose downloadSucceed text is exactly "1". Rows still at
     * "-1", the value insertDownloadVideo writes, are skipped.
     */
    public synchronized List<Map<String, Object>> getFinishedDownloadVideos(String videoId) {
        Cursor cursor = queryReadableSimple(downloadColumns[0], new String[]{"*"}, downloadColumns[2] + "=?", new String[]{videoId});
        List<Map<String, Object>> mapList = new ArrayList<>(0);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int pos = 0; cursor.moveToPosition(pos); pos++) {
                    if (cursor.getString(cursor.getColumnIndex(downloadColumns[8])).equals("1")) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("videoId", cursor.getString(cursor.getColumnIndex(downloadColumns[2])));
                        map.put("videoName", cursor.getString(cursor.getColumnIndex(downloadColumns[3])));
                        map.put("videoImg", cursor.getString(cursor.getColumnIndex(downloadColumns[5])));
                        // Here the episode index is stored under the key "index", not "videoIndex"
                        // as in the other two list methods, so readers of this list must use that
                        // key.
                        map.put("index", cursor.getString(cursor.getColumnIndex(downloadColumns[4])));
                        map.put("tsTag", cursor.getInt(cursor.getColumnIndex(downloadColumns[6])));
                        map.put("downloadSucceed", cursor.getString(cursor.getColumnIndex(downloadColumns[8])));
                        map.put("tsCount", cursor.getInt(cursor.getColumnIndex(downloadColumns[7])));
                        map.put("prologueTime", cursor.getInt(cursor.getColumnIndex(downloadColumns[9])));
                        map.put("epilogueTime", cursor.getInt(cursor.getColumnIndex(downloadColumns[10])));
                        map.put("playTime", cursor.getInt(cursor.getColumnIndex(downloadColumns[11])));
                        map.put("playFinished", cursor.getString(cursor.getColumnIndex(downloadColumns[12])));
                        map.put("videoUrl", cursor.getString(cursor.getColumnIndex(downloadColumns[13])));
                        mapList.add(map);
                    }
                }
            }
            cursor.close();
        }
        return mapList;
    }

    /**
     * An empty videoIndex deletes every episode row of the video; any other index deletes only
     * rows matching both id and index. A null videoIndex throws NullPointerException from equals.
     */
    public synchronized void deleteDownloadVideo(String videoId, String videoIndex) {
        if (videoIndex.equals("")) {
            deleteRows(downloadColumns[0], downloadColumns[2] + "=?", new String[]{videoId});
        } else {
            deleteRows(downloadColumns[0], downloadColumns[2] + "=? and " + downloadColumns[4] + "=?", new String[]{videoId, videoIndex});
        }
    }

    /**
     * Writes text into the named column of every row matching this videoId and videoIndex, so
     * duplicate rows for one episode are all updated.
     */
    public synchronized void updateDownloadString(String videoId, String videoIndex, String column, String text) {
        ContentValues values = new ContentValues();
        values.put(column, text);
        updateRows(downloadColumns[0], values, downloadColumns[2] + "=? and " + downloadColumns[4] + "=?", new String[]{videoId, videoIndex});
    }

    /**
     * Integer counterpart of updateDownloadString, for INTEGER columns such as tsTag or playTime.
     */
    public synchronized void updateDownloadInt(String videoId, String videoIndex, String column, int time) {
        ContentValues values = new ContentValues();
        values.put(column, time);
        updateRows(downloadColumns[0], values, downloadColumns[2] + "=? and " + downloadColumns[4] + "=?", new String[]{videoId, videoIndex});
    }

    /**
     * Sets downloadSucceed using a where clause and arguments built by the caller, so one call can
     * mark many rows. A null where clause updates every row.
     */
    public synchronized void updateDownloadSucceed(String whereClause, String[] whereArgs, String downloadSucceed) {
        ContentValues values = new ContentValues();
        values.put(downloadColumns[8], downloadSucceed);
        updateRows(downloadColumns[0], values, whereClause, whereArgs);
    }

    /**
     * Adds a report row only when none exists for this version, so an existing status is never
     * reset. A new row starts with status 3.
     */
    public synchronized void insertHotfixReport(String version) {
        if (!hasHotfixReport(version)) {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(hotfixColumns[1], version);
            values.put(hotfixColumns[2], 3);

            db.replace(hotfixColumns[0], "NULL", values);
            db.close();
        }
    }

    /**
     * Changes the status only for a version already stored; an unknown version is ignored rather
     * than inserted.
     */
    public synchronized void updateHotfixStatus(String version, int status) {
        if (hasHotfixReport(version)) {
            ContentValues values = new ContentValues();
            values.put(hotfixColumns[2], status);
            updateRows(hotfixColumns[0], values, hotfixColumns[1] + "=?", new String[]{version});
        }
    }

    /**
     * Removes the row for this version, if there is one.
     */
    public synchronized void deleteHotfixReport(String version) {
        deleteRows(hotfixColumns[0], hotfixColumns[1] + "=?", new String[]{version});
    }

    /**
     * Returns the stored status for this version, or -1 when there is no row.
     */
    public int getHotfixStatus(String version) {
        Cursor cursor = queryReadableSimple(hotfixColumns[0], new String[]{"*"}, hotfixColumns[1] + "=? ", new String[]{version});
        int status = -1;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                status = cursor.getInt(cursor.getColumnIndex(hotfixColumns[2]));
            }
            cursor.close();
        }
        return status;
    }

    /**
     * Maps each stored requestId to its status; the map is empty when no reports exist.
     */
    public Map<String, Integer> getHotfixStatusMap() {
        Cursor cursor = queryReadableSimple(hotfixColumns[0], new String[]{"*"}, null, null);
        Map<String, Integer> statusMap = new HashMap<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int pos = 0; cursor.moveToPosition(pos); pos++) {
                    statusMap.put(cursor.getString(cursor.getColumnIndex(hotfixColumns[1])), cursor.getInt(cursor.getColumnIndex(hotfixColumns[2])));
                }
            }
            cursor.close();
        }
        return statusMap;
    }

    /**
     * True when at least one row has this requestId.
     */
    private boolean hasHotfixReport(String version) {
        Cursor cursor = queryReadableSimple(hotfixColumns[0], new String[]{"*"}, hotfixColumns[1] + "=? ", new String[]{version});
        boolean exist = false;
        if (cursor != null && cursor.getCount() > 0) {
            exist = cursor.getCount() > 0;
            cursor.close();
        }
        return exist;
    }

    /**
     * Inserts an appointment from eight strings, in the order channelId, channelName, videoId,
     * videoName, appointDate, appointTime, assetId, categoryId, then looks the row up again to
     * return its _id. The date and time arrive as text but land in INTEGER columns, where SQLite
     * stores numeric text as integers.
     */
    public synchronized int insertAppointment(String... strings) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(appointmentColumns[2], strings[0]);
        values.put(appointmentColumns[3], strings[1]);
        values.put(appointmentColumns[4], strings[2]);
        values.put(appointmentColumns[5], strings[3]);
        values.put(appointmentColumns[6], strings[4]);
        values.put(appointmentColumns[7], strings[5]);
        values.put(appointmentColumns[8], strings[6]);
        values.put(appointmentColumns[9], strings[7]);

        db.replace(appointmentColumns[0], "NULL", values);
        db.close();

        // The lookup matches every field except the two names. The bound strings compare equal to
        // the integer date and time because SQLite applies the columns' numeric affinity to them.
        // If several rows match, the first row the cursor yields supplies the id; 0 is returned
        // when none match.
        Cursor cursor = queryReadableSimple(appointmentColumns[0], null, appointmentColumns[2] + "=? and " + appointmentColumns[4] + "=? and " + appointmentColumns[6] + "=? and " + appointmentColumns[7] + "=? and " + appointmentColumns[8] + "=? and " + appointmentColumns[9] + "=?", new String[]{strings[0], strings[2], strings[4], strings[5], strings[6], strings[7]});
        int appointId = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                appointId = cursor.getInt(cursor.getColumnIndex(appointmentColumns[1]));
            }
            cursor.close();
        }

        return appointId;
    }

    /**
     * Returns one pipe-separated string per appointment still present after the purge; the set is
     * empty when none remain.
     */
    public Set<String> getAppointmentKeys() {
        // The purge runs first, so the keys reflect the table after removeExpiredAppointments has
        // deleted rows.
        removeExpiredAppointments();
        Cursor cursor = queryReadableSimple(appointmentColumns[0], new String[]{appointmentColumns[1], appointmentColumns[2], appointmentColumns[3], appointmentColumns[4], appointmentColumns[5], appointmentColumns[6], appointmentColumns[7], appointmentColumns[8], appointmentColumns[9]}, null, null);
        Set<String> appointments = new HashSet<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int pos = 0; cursor.moveToPosition(pos); pos++) {
                    // The key layout is
                    // _id|channelId|channelName|videoId|videoName|appointDate|appointTime|assetId|categoryId.
                    // appointTime (an INTEGER column) is padded back to six HHmmss digits and the
                    // ids keep their text. For example,
                    // _id 7 with channel "c1" and video "v2" gives "7|c1|...|v2|...".
                    appointments.add(cursor.getInt(cursor.getColumnIndex(appointmentColumns[1])) + "|" + cursor.getString(cursor.getColumnIndex(appointmentColumns[2])) + "|" + cursor.getString(cursor.getColumnIndex(appointmentColumns[3])) + "|" + cursor.getString(cursor.getColumnIndex(appointmentColumns[4])) + "|" + cursor.getString(cursor.getColumnIndex(appointmentColumns[5])) + "|" + cursor.getInt(cursor.getColumnIndex(appointmentColumns[6])) + "|" + String.format(Locale.US, "%06d", cursor.getInt(cursor.getColumnIndex(appointmentColumns[7]))) + "|" + cursor.getString(cursor.getColumnIndex(appointmentColumns[8])) + "|" + cursor.getString(cursor.getColumnIndex(appointmentColumns[9])));
                }
            }
            cursor.close();
        }
        return appointments;
    }

    /**
     * Collects the videoIds booked on one channel, or an empty set when there are none. No purge
     * runs here, so past appointments can still appear.
     */
    public Set<String> getAppointmentVideoIds(String channelId) {
        Cursor cursor = queryReadableSimple(appointmentColumns[0], new String[]{appointmentColumns[4]}, appointmentColumns[2] + "=?", new String[]{channelId});
        Set<String> appointments = new HashSet<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int pos = 0; cursor.moveToPosition(pos); pos++) {
                    appointments.add(cursor.getString(cursor.getColumnIndex(appointmentColumns[4])));
                }
            }
            cursor.close();
        }
        return appointments;
    }

    /**
     * Returns the _id of the first appointment for this channel and video, or -1 when there is
     * none. insertAppointment uses 0 for its not-found case instead.
     */
    public int getAppointmentId(String channelId, String videoId) {
        Cursor cursor = queryReadableSimple(appointmentColumns[0], new String[]{"*"}, appointmentColumns[2] + "=? and " + appointmentColumns[4] + "=?", new String[]{channelId, videoId});
        int appointId = -1;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                appointId = cursor.getInt(cursor.getColumnIndex(appointmentColumns[1]));
            }
            cursor.close();
        }
        return appointId;
    }

    /**
     * Deletes every appointment row with this channel and video, duplicates included.
     */
    public synchronized void deleteAppointment(String channelId, String videoId) {
        deleteRows(appointmentColumns[0], appointmentColumns[2] + "=? and " + appointmentColumns[4] + "=?", new String[]{channelId, videoId});
    }

    /**
     * Deletes appointments judged against the server-corrected clock. Date and time are formatted
     * as yyyyMMdd and HHmmss in the device's default time zone and parsed as ints, so they compare
     * numerically with the stored INTEGER columns.
     */
    @SuppressLint("SimpleDateFormat")
    private synchronized void removeExpiredAppointments() {
        // local clock corrected by the stored offset
        long currentServerTimeStamp = TimeFormatter.getInstance().getOffset(MyApplication.getInstance()) + System.currentTimeMillis();
        Date date = new Date(currentServerTimeStamp);
        int currentDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(date));
        // For a moment at 14:05:09, currentTime is 140509. A time before 10:00 has fewer digits,
        // such as 93000, and still orders correctly as an int.
        int currentTime = Integer.parseInt(new SimpleDateFormat("HHmmss").format(date));
        Cursor cursor = queryReadableSimple(appointmentColumns[0], new String[]{appointmentColumns[6], appointmentColumns[7]}, null, null);
        Set<Integer> expiredAppointmentDates = new HashSet<>();
        Set<Integer> expiredAppointmentTimes = new HashSet<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Rows are classified during the scan and deleted afterwards, with one delete per
                // distinct value collected in the two sets.
                for (int pos = 0; cursor.moveToPosition(pos); pos++) {
                    int appointmentDate = cursor.getInt(cursor.getColumnIndex(appointmentColumns[6]));
                    int appointmentTime = cursor.getInt(cursor.getColumnIndex(appointmentColumns[7]));
                    // A date before today puts that whole date in the first set. Otherwise, a time
                    // earlier than currentTime puts that time in the second set.
                    if (appointmentDate < currentDate) {
                        expiredAppointmentDates.add(appointmentDate);
                    } else if (appointmentTime < currentTime) {
                        expiredAppointmentTimes.add(appointmentTime);
                    }
                }
            }
            // Each past date removes every row stored with that date, whatever its time.
            for (final int appointmentDate : expiredAppointmentDates) {
                deleteRows(appointmentColumns[0], appointmentColumns[6] + "=?", new String[]{appointmentDate + ""});
            }
            // Each collected time removes rows dated today whose time is at or below it. For a
            // collected 93000, today's rows at 93000 or earlier are deleted.
            for (final int appointmentTime : expiredAppointmentTimes) {
                deleteRows(appointmentColumns[0], appointmentColumns[6] + "=? and " + appointmentColumns[7] + "<=?", new String[]{currentDate + "", appointmentTime + ""});
            }
            cursor.close();
        }
    }

    /**
     * Adds an advert row from seven strings, in the order image url, image file name, link url,
     * time, name, position id, come. No column but _id is unique, so the same image url can be
     * stored more than once.
     */
    public synchronized void insertAdvert(String... strings) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(advColumns[2], strings[0]);
        values.put(advColumns[3], strings[1]);
        values.put(advColumns[4], strings[2]);
        values.put(advColumns[5], strings[3]);
        values.put(advColumns[6], strings[4]);
        values.put(advColumns[7], strings[5]);
        values.put(advColumns[8], strings[6]);

        db.replace(advColumns[0], "NULL", values);
        db.close();
    }

    /**
     * Returns the named column of the first advert row whose key column equals value, or "" when
     * none match. key names the column to test, and value is bound as an argument. An
     * IllegalStateException while reading is swallowed and "" is returned.
     */
    public String getAdvertField(String key, String value, String column) {
        Cursor cursor = queryReadableSimple(advColumns[0], null, key + "=?", new String[]{value});
        String field = "";
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    field = cursor.getString(cursor.getColumnIndex(column));
                }
                cursor.close();
            } catch (IllegalStateException e) {
            }
        }
        return field;
    }

    /**
     * True when the advert table has no rows.
     */
    public synchronized Boolean isAdvertEmpty() {
        Cursor cursor = queryReadableSimple(advColumns[0], new String[]{"*"}, null, null);
        return cursor.getCount() == 0;
    }

    /**
     * True only when exactly 10 advert rows are stored; 9 rows or 11 rows both give false.
     */
    public Boolean isAdvertFull() {
        Cursor cursor = queryReadableSimple(advColumns[0], new String[]{"*"}, null, null);
        return cursor.getCount() == 10;
    }

    /**
     * True when any advert row has this image url.
     */
    public Boolean hasAdvert(String imgUrl) {
        Cursor cursor = queryReadableSimple(advColumns[0], null, advColumns[2] + "=?", new String[]{imgUrl});
        return cursor.getCount() > 0;
    }

    /**
     * Number of rows in the advert table.
     */
    public int getAdvertCount() {
        Cursor cursor = queryReadableSimple(advColumns[0], new String[]{"*"}, null, null);
        return cursor.getCount();
    }

    /**
     * A null where clause deletes every advert row.
     */
    public synchronized void clearAdverts() {
        deleteRows(advColumns[0], null, null);
    }

    /**
     * Deletes every advert row with this image url.
     */
    public synchronized void deleteAdvert(String imgUrl) {
        deleteRows(advColumns[0], advColumns[2] + "=?", new String[]{imgUrl});
    }

    /**
     * File name from the first advert row the query yields, or "" when the table is empty.
     */
    public String getAdvertImgFileName() {
        Cursor cursor = queryReadableSimple(advColumns[0], null, null, null);
        String fileName = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                fileName = cursor.getString(cursor.getColumnIndex(advColumns[3]));
            }
            cursor.close();
        }
        return fileName;
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name; any count above zero means
     * the table exists. A null name returns false without querying. The database is passed in so
     * that onUpgrade can use the instance it is handed while the helper is still opening.
     */
    public boolean isTableExists(String tableName, SQLiteDatabase db) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + tableName.trim() + "'";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Runs a query on the readable database. The caller owns the returned cursor and must close
     * it.
     */
    public Cursor queryReadable(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Shorthand with no grouping, having or ordering, so rows come back in whatever order SQLite
     * returns them.
     */
    public Cursor queryReadableSimple(String table, String[] columns, String selection, String[] selectionArgs) {
        return queryReadable(table, columns, selection, selectionArgs, null, null, null);
    }

    /**
     * True when the selection matches one or more rows; the cursor is closed on both paths. Unlike
     * most readers, it opens the writable database.
     */
    public boolean hasRows(String table, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Inserts a row, or replaces one on a UNIQUE or primary-key conflict, then closes the
     * database. Returns the new row id, or -1 when the insert failed.
     */
    public synchronized long replaceRow(String table, String nullColumnHack, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        long rowId = db.replace(table, nullColumnHack, values);
        db.close();
        return rowId;
    }

    /**
     * Updates matching rows, closes the database and returns how many rows changed; 0 when none
     * match.
     */
    public synchronized int updateRows(String table, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.update(table, values, where, whereArgs);
        db.close();
        return rows;
    }

    /**
     * Deletes matching rows, closes the database and returns the count. A null where clause
     * removes every row.
     */
    public synchronized int deleteRows(String table, String where, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(table, where, whereArgs);
        db.close();
        return rows;
    }

    /**
     * Writes or overwrites the history entry for one video; a null element, id or type skips the
     * write entirely. Because nns_video_id is unique, an existing entry for the same id is
     * replaced whole, so all columns come from this element alone.
     */
    public synchronized void savePlayRecord(VideoInfo videoElement) {
        if (videoElement != null && videoElement.getId() != null && videoElement.getType() != null) {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(playRecordColumns[2], videoElement.getId());
            values.put(playRecordColumns[3], videoElement.getType());
            values.put(playRecordColumns[4], videoElement.getIndex());
            values.put(playRecordColumns[5], videoElement.getName());
            values.put(playRecordColumns[6], videoElement.getViewingProgress());
            values.put(playRecordColumns[7], videoElement.getAssetsId());
            values.put(playRecordColumns[8], videoElement.getCategoryId());

            db.replace(playRecordColumns[0], "NULL", values);
            db.close();
        }
    }

    /**
     * Passing "1" as the where clause deletes every row and still returns the number of rows
     * removed.
     */
    public synchronized int clearPlayRecords() {
        return deleteRows(playRecordColumns[0], "1", null);
    }

    /**
     * Updates the entry with this id in place. A null or empty id does nothing, and so does an id
     * with no stored entry. A null or empty type, name, assetsId or categoryId is written as "",
     * so this path never turns those columns NULL.
     */
    public synchronized void updatePlayRecord(VideoInfo videoElement) {
        if (videoElement.getId() != null && !videoElement.getId().equals("")) {
            ContentValues values = new ContentValues();
            values.put(playRecordColumns[2], videoElement.getId());
            if (videoElement.getType() == null || videoElement.getType().equals("")) {
                values.put(playRecordColumns[3], "");
            } else {
                values.put(playRecordColumns[3], videoElement.getType());
            }
            values.put(playRecordColumns[4], videoElement.getIndex());
            if (videoElement.getName() == null || videoElement.getName().equals("")) {
                values.put(playRecordColumns[5], "");
            } else {
                values.put(playRecordColumns[5], videoElement.getName());
            }
            values.put(playRecordColumns[6], videoElement.getViewingProgress());
            if (videoElement.getAssetsId() == null || videoElement.getAssetsId().equals("")) {
                values.put(playRecordColumns[7], "");
            } else {
                values.put(playRecordColumns[7], videoElement.getAssetsId());
            }
            if (videoElement.getCategoryId() == null || videoElement.getCategoryId().equals("")) {
                values.put(playRecordColumns[8], "");
            } else {
                values.put(playRecordColumns[8], videoElement.getCategoryId());
            }

            updateRows(playRecordColumns[0], values, playRecordColumns[2] + "=?", new String[]{videoElement.getId()});
        }
    }

    /**
     * Reads every history entry into VideoInfo objects, in the order the query returns them; an
     * empty table gives an empty list.
     */
    public ArrayList<VideoInfo> getPlayRecords() {
        ArrayList<VideoInfo> videoList = new ArrayList<>();
        // An empty selection adds no WHERE clause, so every row is returned.
        Cursor cursor = queryReadableSimple(playRecordColumns[0], new String[]{"*"}, "", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                VideoInfo video = new VideoInfo();
                video.setId(cursor.getString(cursor.getColumnIndex(playRecordColumns[2])) + "");
                video.setType(cursor.getString(cursor.getColumnIndex(playRecordColumns[3])) + "");
                video.setIndex(cursor.getInt(cursor.getColumnIndex(playRecordColumns[4])));
                video.setName(cursor.getString(cursor.getColumnIndex(playRecordColumns[5])));
                video.setViewingProgress(cursor.getInt(cursor.getColumnIndex(playRecordColumns[6])));
                video.setAssetsId(cursor.getString(cursor.getColumnIndex(playRecordColumns[7])));
                video.setCategoryId(cursor.getString(cursor.getColumnIndex(playRecordColumns[8])));
                videoList.add(video);
            }
            cursor.close();
        }
        return videoList;
    }

    /**
     * Looks up the entry for playRecord's id and returns it as a new VideoInfo. The id is unique,
     * so at most one row matches and moveToLast reads it. When none exists, the returned object is
     * freshly constructed with no fields filled from the table.
     */
    public synchronized VideoInfo getPlayRecord(VideoInfo playRecord) {
        VideoInfo videoElement = new VideoInfo();
        Cursor cursor = queryReadableSimple(playRecordColumns[0], new String[]{"*"}, playRecordColumns[2] + "=?", new String[]{String.valueOf(playRecord.getId())});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            videoElement.setId(cursor.getString(cursor.getColumnIndex(playRecordColumns[2])) + "");
            videoElement.setType(cursor.getInt(cursor.getColumnIndex(playRecordColumns[3])) + "");
            videoElement.setIndex(cursor.getInt(cursor.getColumnIndex(playRecordColumns[4])));
            videoElement.setName(cursor.getString(cursor.getColumnIndex(playRecordColumns[5])));
            videoElement.setViewingProgress(cursor.getInt(cursor.getColumnIndex(playRecordColumns[6])));
            videoElement.setAssetsId(cursor.getString(cursor.getColumnIndex(playRecordColumns[7])));
            videoElement.setCategoryId(cursor.getString(cursor.getColumnIndex(playRecordColumns[8])));
            cursor.close();
        }
        return videoElement;
    }

    /**
     * Adds an order row for the user id. userId is not unique, so repeated calls store extra rows.
     */
    public synchronized void insertUnicomFlow(String id, int orderState) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(unicomFlowColumns[2], id);
        values.put(unicomFlowColumns[3], orderState);

        db.replace(unicomFlowColumns[0], "NULL", values);
        db.close();
    }

    /**
     * Sets orderState on every row for this user id.
     */
    public synchronized void updateUnicomOrderState(String id, int orderState) {
        ContentValues values = new ContentValues();
        values.put(unicomFlowColumns[3], orderState);
        updateRows(unicomFlowColumns[0], values, unicomFlowColumns[2] + "=?", new String[]{id});
    }

    /**
     * Deletes every order row for this user id.
     */
    public synchronized void deleteUnicomFlow(String id) {
        deleteRows(unicomFlowColumns[0], unicomFlowColumns[2] + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the orderState of the last row for this user id, or 10000 when there is none.
     */
    public synchronized int getUnicomOrderState(String id) {
        int orderState = 10000;
        Cursor cursor = queryReadableSimple(unicomFlowColumns[0], new String[]{"*"}, unicomFlowColumns[2] + "=?", new String[]{String.valueOf(id)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            orderState = cursor.getInt(cursor.getColumnIndex(unicomFlowColumns[3]));
            cursor.close();
        }
        return orderState;
    }

    /**
     * Copies fourteen map entries into the columns of the same names. An entry missing from the
     * map yields null from get, which is stored as NULL.
     */
    public synchronized void insertAd(Map<String, String> map) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(advAllColumns[2], map.get("nn_ad_id"));
        values.put(advAllColumns[3], map.get("nn_ad_name"));
        values.put(advAllColumns[4], map.get("nn_ad_type"));
        values.put(advAllColumns[5], map.get("nn_provider_id"));
        values.put(advAllColumns[6], map.get("nn_provider_name"));
        values.put(advAllColumns[7], map.get("nn_ad_position_id"));
        values.put(advAllColumns[8], map.get("nn_ad_position_name"));
        values.put(advAllColumns[9], map.get("nn_ad_show_type"));
        values.put(advAllColumns[10], map.get("nn_ad_content_type"));
        values.put(advAllColumns[11], map.get("nn_width"));
        values.put(advAllColumns[12], map.get("nn_height"));
        values.put(advAllColumns[13], map.get("nn_link"));
        values.put(advAllColumns[14], map.get("nn_video_id"));
        values.put(advAllColumns[15], map.get("image_url"));

        db.replace(advAllColumns[0], "NULL", values);
        db.close();
    }

    /**
     * Updates ad rows found by image url, or by video id when imgUrl is empty; when both are empty
     * nothing is written. Both arguments must be non-null, because equals is called on them.
     */
    public synchronized void updateAd(String imgUrl, String videoId, Map<String, String> map) {
        ContentValues values = new ContentValues();
        values.put(advAllColumns[2], map.get("nn_ad_id"));
        values.put(advAllColumns[3], map.get("nn_ad_name"));
        values.put(advAllColumns[4], map.get("nn_ad_type"));
        values.put(advAllColumns[5], map.get("nn_provider_id"));
        values.put(advAllColumns[6], map.get("nn_provider_name"));
        values.put(advAllColumns[7], map.get("nn_ad_position_id"));
        values.put(advAllColumns[8], map.get("nn_ad_position_name"));
        values.put(advAllColumns[9], map.get("nn_ad_show_type"));
        values.put(advAllColumns[10], map.get("nn_ad_content_type"));
        values.put(advAllColumns[11], map.get("nn_width"));
        values.put(advAllColumns[12], map.get("nn_height"));
        values.put(advAllColumns[13], map.get("nn_link"));

        // The column used to find the rows is never overwritten. Matching by image url also
        // refreshes nn_video_id, and matching by video id refreshes image_url instead.
        if (!imgUrl.equals("")) {
            values.put(advAllColumns[14], map.get("nn_video_id"));
            updateRows(advAllColumns[0], values, advAllColumns[15] + "=?", new String[]{imgUrl});
        } else if (!videoId.equals("")) {
            values.put(advAllColumns[15], map.get("image_url"));
            updateRows(advAllColumns[0], values, advAllColumns[14] + "=?", new String[]{videoId});
        }
    }

    /**
     * Deletes every ad row with this nn_ad_id.
     */
    public synchronized void deleteAd(String id) {
        deleteRows(advAllColumns[0], advAllColumns[2] + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the last ad row found by image url, or by video id when imgUrl is empty, as a map
     * keyed by column name; appending "" makes every value a String. Both arguments empty, no
     * match, or any exception gives an empty or partly filled map.
     */
    public synchronized Map<String, String> getAd(String imgUrl, String videoId) {
        Cursor cursor = null;
        Map<String, String> map = new HashMap<>();
        try {
            if (!imgUrl.equals("")) {
                cursor = queryReadableSimple(advAllColumns[0], new String[]{"*"}, advAllColumns[15] + "=?", new String[]{imgUrl});
            } else if (!videoId.equals("")) {
                cursor = queryReadableSimple(advAllColumns[0], new String[]{"*"}, advAllColumns[14] + "=?", new String[]{videoId});
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToLast();
                map.put("nn_ad_id", cursor.getString(cursor.getColumnIndex(advAllColumns[2])) + "");
                map.put("nn_ad_name", cursor.getString(cursor.getColumnIndex(advAllColumns[3])) + "");
                map.put("nn_ad_type", cursor.getString(cursor.getColumnIndex(advAllColumns[4])) + "");
                map.put("nn_provider_id", cursor.getString(cursor.getColumnIndex(advAllColumns[5])) + "");
                map.put("nn_provider_name", cursor.getString(cursor.getColumnIndex(advAllColumns[6])) + "");
                map.put("nn_ad_position_id", cursor.getString(cursor.getColumnIndex(advAllColumns[7])) + "");
                map.put("nn_ad_position_name", cursor.getString(cursor.getColumnIndex(advAllColumns[8])) + "");
                map.put("nn_ad_show_type", cursor.getString(cursor.getColumnIndex(advAllColumns[9])) + "");
                map.put("nn_ad_content_type", cursor.getString(cursor.getColumnIndex(advAllColumns[10])) + "");
                map.put("nn_width", cursor.getString(cursor.getColumnIndex(advAllColumns[11])) + "");
                map.put("nn_height", cursor.getString(cursor.getColumnIndex(advAllColumns[12])) + "");
                map.put("nn_link", cursor.getString(cursor.getColumnIndex(advAllColumns[13])) + "");
                map.put("nn_video_id", cursor.getString(cursor.getColumnIndex(advAllColumns[14])) + "");
                map.put("image_url", cursor.getString(cursor.getColumnIndex(advAllColumns[15])) + "");
                cursor.close();
            }
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * Uses the same lookup order as getAd and reports whether any row matched. Any exception,
     * including one from a null argument, gives false.
     */
    public boolean hasAd(String imgUrl, String videoId) {
        Cursor cursor = null;
        boolean hasAd = false;
        try {
            if (!imgUrl.equals("")) {
                cursor = queryReadableSimple(advAllColumns[0], new String[]{"*"}, advAllColumns[15] + "=?", new String[]{imgUrl});
            } else if (!videoId.equals("")) {
                cursor = queryReadableSimple(advAllColumns[0], new String[]{"*"}, advAllColumns[14] + "=?", new String[]{videoId});
            }
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.getCount() > 0) {
                    hasAd = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return hasAd;
    }

    /**
     * Adds a praise row for the video's id. The column is not unique, so praising twice stores two
     * rows.
     */
    public synchronized void insertPraise(VideoInfo videoInfo) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(praiseColumns[2], videoInfo.getId());

        db.replace(praiseColumns[0], "NULL", values);
        db.close();
    }

    /**
     * Same as insertPraise, but takes the video id directly.
     */
    public synchronized void insertPraiseId(String id) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(praiseColumns[2], id);

        db.replace(praiseColumns[0], "NULL", values);
        db.close();
    }

    /**
     * True when at least one praise row holds the video's id.
     */
    public synchronized boolean isPraised(VideoInfo videoInfo) {
        boolean isPraised = true;
        Cursor cursor = queryReadableSimple(praiseColumns[0], new String[]{"*"}, praiseColumns[2] + "=?", new String[]{String.valueOf(videoInfo.getId())});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
        } else {
            isPraised = false;
        }
        return isPraised;
    }

    /**
     * Returns the videoId of the last matching praise row, which equals the argument when one is
     * found, or "" when none is.
     */
    public synchronized String getPraisedId(String videoId) {
        String praisedId = "";
        Cursor cursor = queryReadableSimple(praiseColumns[0], new String[]{"*"}, praiseColumns[2] + "=?", new String[]{String.valueOf(videoId)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            praisedId = cursor.getString(cursor.getColumnIndex(praiseColumns[2]));
            cursor.close();
        }
        return praisedId;
    }

    /**
     * An empty where clause adds no WHERE, so every praise row is deleted and counted.
     */
    public synchronized int clearPraises() {
        return deleteRows(praiseColumns[0], "", null);
    }

    /**
     * Removes every praise row for this id.
     */
    public synchronized void deletePraise(String id) {
        deleteRows(praiseColumns[0], praiseColumns[2] + "=?", new String[]{id});
    }

    /**
     * Adds a score row for the video's id; repeated calls store extra rows.
     */
    public synchronized void insertScore(VideoInfo videoInfo) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(scoreColumns[2], videoInfo.getId());

        db.replace(scoreColumns[0], "NULL", values);
        db.close();
    }

    /**
     * True when at least one score row holds the video's id.
     */
    public synchronized boolean isScored(VideoInfo videoInfo) {
        boolean isScored = true;
        Cursor cursor = queryReadableSimple(scoreColumns[0], new String[]{"*"}, scoreColumns[2] + "=?", new String[]{String.valueOf(videoInfo.getId())});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
        } else {
            isScored = false;
        }
        return isScored;
    }

    /**
     * Deletes and counts every score row, in the same way as clearPraises.
     */
    public synchronized int clearScores() {
        return deleteRows(scoreColumns[0], "", null);
    }

    /**
     * Adds a favorite row. name is stored in the favoriteId column, and neither column is unique.
     */
    public synchronized void insertFavorite(String id, String name) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(favoriteColumns[2], id);
        values.put(favoriteColumns[3], name);

        db.replace(favoriteColumns[0], "NULL", values);
        db.close();
    }

    /**
     * Sets the name on every favorite row with this videoId.
     */
    public synchronized void updateFavoriteName(String id, String name) {
        ContentValues values = new ContentValues();
        values.put(favoriteColumns[3], name);
        updateRows(favoriteColumns[0], values, favoriteColumns[2] + "=?", new String[]{id});
    }

    /**
     * Returns the name from the last favorite row for this videoId, or "" when there is none.
     */
    public synchronized String getFavoriteName(String id) {
        String name = "";
        Cursor cursor = queryReadableSimple(favoriteColumns[0], new String[]{"*"}, favoriteColumns[2] + "=?", new String[]{String.valueOf(id)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            name = cursor.getString(cursor.getColumnIndex(favoriteColumns[3]));
            cursor.close();
        }
        return name;
    }

    /**
     * Matches on the favoriteId column, where insertFavorite puts the name, so every row with that
     * name is removed whatever its videoId.
     */
    public synchronized void deleteFavorite(String name) {
        deleteRows(favoriteColumns[0], favoriteColumns[3] + "=?", new String[]{name});
    }
}
