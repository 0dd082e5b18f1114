/*
 * Tracks the global state row shared through the com.dalnorix.GDProvider authority: whether
 * detection is on, whether this app declares that provider, and whether the stored session is
 * still usable. On construction it queries the provider. When the app's meta-data flag
 * global_detect is true, it registers an observer whose change callback reloads the row in the
 * background and pushes it to the data center. loadGlobalDetect reads the row, save writes it back
 * through the content resolver, and hasSavedState and isExpired judge the stored session from it.
 */
package com.dalnorix.data.acquisition.manager2.globaldetect;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.dalnorix.data.acquisition.STCBigDataConfig;

import com.dalnorix.data.acquisition.beanInternal.GlobalDetect_SDKPrivate;
import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.manager2.BackgroundExecutor;
import com.dalnorix.data.acquisition.utils.AppContextHolder;
import com.dalnorix.data.acquisition.utils.LogUtil;
import com.dalnorix.data.acquisition.utils.StubHooks;

/**
 * 全局变量检测，监听 com.dalnorix.GDProvider 中全局变量的变化
 */
public class GlobalDetector {
    /**
     * Created lazily and registered only when detection is enabled.
     */
    ContentObserver observer;
    /**
     * Both flags are set by the checks the constructor runs.
     */
    boolean detectEnabled = false;
    boolean providerInstalled = false;

    public GlobalDetector() {
        // Both checks run before the two log lines so that the logs show their results.
        initObserver();
        checkProviderInstalled();
        LogUtil.debug("-GLOBAL", "detect " + detectEnabled);
        LogUtil.debug("-GLOBAL", "launcher " + providerInstalled);
    }

    /**
     * 检测本应用是否声明了数据提供方
     */
    private void checkProviderInstalled() {
        // Only this app's own providers are scanned. The flag becomes true on the first authority
        // equal to com.dalnorix.GDProvider.
        try {
            // Only NameNotFoundException is caught here, and it sets the flag to false.
            PackageManager pm = AppContextHolder.getContext()
                    .getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(AppContextHolder
                    .getContext().getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providerInfos = packageInfo.providers;
            if (providerInfos != null && providerInfos.length > 0) {
                for (int i = 0; i < providerInfos.length; i++) {
                    if (providerInfos[i].authority
                            .equals("com.dalnorix.GDProvider")) {
                        providerInstalled = true;
                        return;
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            providerInstalled = false;
        }
    }

    private void initObserver() {
        try {
            Uri uri = Uri.parse("content://com.dalnorix.GDProvider/global");
            ContentResolver provider = AppContextHolder.getContext()
                    .getContentResolver();
            // A non-null cursor is taken to mean the provider is reachable, and only then is the
            // meta-data flag read.
            Cursor cursor = provider.query(uri, null, null, null, null);
            if (cursor != null) {
                // If the app has no meta-data bundle, the null dereference throws and the catch
                // below turns detection off; a missing global_detect key reads as false.
                detectEnabled = AppContextHolder
                        .getContext()
                        .getPackageManager()
                        .getApplicationInfo(
                                AppContextHolder.getContext().getPackageName(),
                                PackageManager.GET_META_DATA).metaData
                        .getBoolean("global_detect");
                if (detectEnabled) {
                    if (observer == null) {
                        // With a null handler, onChange is delivered on a binder thread rather
                        // than through a looper.
                        observer = new GlobalObserver(null);
                    }
                    // notifyForDescendants is false, so only changes to this exact URI are
                    // delivered.
                    provider.registerContentObserver(uri, false, observer);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure, such as a failed query or meta-data lookup, leaves detection off.
            detectEnabled = false;
        }
    }

    /**
     * 判断是否开启了全局变量检测
     *
     * @return 提供方可查询且 meta-data 中 global_detect 为 true 时返回 true
     */
    public boolean isEnabled() {
        return detectEnabled;
    }

    /**
     * 判断本应用是否声明了全局变量的提供者（com.dalnorix.GDProvider）
     */
    public boolean isPrimary() {
        return providerInstalled;
    }

    /**
     * Whether the shared store holds a session from an earlier start.
     */
    public boolean hasSavedState() {
        // Requires detection to be on; then a non-empty session id in the stored row counts as
        // saved state.
        return detectEnabled && !TextUtils.isEmpty(loadGlobalDetect().getSession_id());
    }

    /**
     * Whether the shared store's last action is older than the session timeout (or was never set).
     */
    public boolean isExpired() {
        long last = loadGlobalDetect().getLast_action_time();
        // The stored time is compared with System.nanoTime() converted to milliseconds, and the
        // refresh time is multiplied by 1000. For example, a refresh time of 1800 allows 1,800,000
        // between the stored value and now. A stored value of zero or -1, the default row's value,
        // counts as expired.
        return last <= 0 || System.nanoTime() / 1000000L - last > STCBigDataConfig.getDefaultSessionIdRefreshTime() * 1000L;
    }

    /**
     * 加载全局变量的值
     */
    public GlobalDetect_SDKPrivate loadGlobalDetect() {
        GlobalDetect_SDKPrivate local = null;
        Uri uri = Uri.parse("content://com.dalnorix.GDProvider/global");
        ContentResolver provider = AppContextHolder.getContext()
                .getContentResolver();
        // The query runs outside the try, so an exception from it reaches the caller; a null
        // cursor ends with a default-constructed object from the finally block.
        Cursor cursor = provider.query(uri, null, null, null, null);
        try {
            if (cursor == null) {
                local = null;
            } else {
                // Only the first row is read, and the loop breaks after building it. An empty
                // cursor leaves local null, so the finally block substitutes a default-constructed
                // object.
                cursor.moveToFirst();
                int numRows = cursor.getCount();
                for (int i = 0; i < numRows; ++i) {
                    int id_ = cursor.getInt(cursor.getColumnIndex("id"));
                    String user_id = cursor.getString(cursor
                            .getColumnIndex("user_id"));
                    String session_id = cursor.getString(cursor
                            .getColumnIndex("session_id"));
                    long last_action_time = cursor.getLong(cursor
                            .getColumnIndex("last_action_time"));
                    String main_apk_version = cursor.getString(cursor
                            .getColumnIndex("main_apk_version"));
                    String page_sid = cursor.getString(cursor
                            .getColumnIndex("page_sid"));
                    String page_id = cursor.getString(cursor
                            .getColumnIndex("page_id"));
                    String event_source = cursor.getString(cursor
                            .getColumnIndex("event_source"));
                    local = new GlobalDetect_SDKPrivate(id_, user_id,
                            session_id, last_action_time, main_apk_version,
                            page_sid, page_id, event_source);
                    break;
                }

                cursor.close();
            }
        } finally {

            // Closing here covers exceptions thrown while reading columns; on the normal path the
            // cursor is already closed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (local == null) {
                local = new GlobalDetect_SDKPrivate();
            }
        }
        return local;
    }

    /**
     * The update has no selection, so it targets every row, and the id column is overwritten with
     * global.getIndex(). It returns true when at least one row changed.
     */
    public boolean save(GlobalDetect_SDKPrivate global) {
        Uri uri = Uri.parse("content://com.dalnorix.GDProvider/global");
        ContentResolver provider = AppContextHolder.getContext()
                .getContentResolver();
        ContentValues values = new ContentValues();
        values.put("id", global.getIndex());
        values.put("user_id", global.getUser_id());
        values.put("session_id", global.getSession_id());
        values.put("last_action_time", global.getLast_action_time());
        values.put("main_apk_version", global.getMain_apk_version());
        values.put("page_sid", global.getPage_sid());
        values.put("page_id", global.getPage_id());
        values.put("event_source", global.getEvent_source());

        return provider.update(uri, values, null, null) > 0;
    }

    /**
     * 上报全局变量的的值
     */
    void reportGlobalDetect() {
        // Runs on the background executor so that the provider query stays off the thread that
        // delivered the change.
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                GlobalDetect_SDKPrivate global_detect = loadGlobalDetect();
                AcquisitionFacade.getInstance().getDataCenter()
                        .setGlobalDetect(global_detect);
            }
        });

    }

    class GlobalObserver extends ContentObserver {

        public GlobalObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            StubHooks.begin();
            // Self changes are skipped; any other change reloads the row and hands it to the data
            // center.
            if (!selfChange) {
                reportGlobalDetect();
            }
            StubHooks.end("onChange");
        }
    }
}
