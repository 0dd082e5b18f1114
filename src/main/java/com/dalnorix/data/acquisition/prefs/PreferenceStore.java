/*
 * Process-wide wrapper over the private SharedPreferences file "parameter_config", created from
 * the application context on the first getInstance call. Values other than string sets are saved
 * as their String.valueOf text. Reads come back as strings, and getLong parses them. Writes use
 * apply, so later reads see them at once while the disk write happens in the background.
 */
package com.dalnorix.data.acquisition.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalnorix.data.acquisition.utils.AppContextHolder;

import java.util.Set;

public final class PreferenceStore {

    // preference default file
    private SharedPreferences preferences = null;

    // single instance
    private static PreferenceStore instance = null;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("parameter_config",
                Context.MODE_PRIVATE);

        // reset parameter configs
        if (preferences.getAll().isEmpty()) {
            resetPreferences();
        }
    }

    /**
     * The method is synchronized on the class, so concurrent first calls build only one instance.
     */
    public static synchronized PreferenceStore getInstance() {
        // instance is null
        if (instance == null) {
            instance = new PreferenceStore(AppContextHolder.getContext());
        }

        return instance;
    }

    private void resetPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.apply();
    }

    /**
     * An empty or null key, or an absent value, gives an empty string.
     */
    public String getString(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String _v = "";

        _v = preferences.getString(key, "");
        return _v;
    }

    public String getStringValue(String key) {
        return String.valueOf(getString(key));
    }

    /**
     * Parses the stored text; for example, "1500" gives 1500, while an absent key gives "", which
     * fails to parse and returns def.
     */
    public long getLong(String key, long def) {
        try {
            long ret = Long.valueOf(getStringValue(key));
            return ret;
        } catch (NumberFormatException e) {
        }
        return def;
    }

    public boolean putValue(String key, Object value) {
        boolean operationResult = false;
        if (TextUtils.isEmpty(key)) {
            return operationResult;
        }
        // A null value deletes the key, but the method still returns false.
        if (value == null) {
            removeValue(key);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
            editor.apply();
            operationResult = true;
        }
        return operationResult;
    }

    public boolean removeValue(String key) {
        boolean operationResult = false;
        if (TextUtils.isEmpty(key)) {
            return operationResult;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();

        operationResult = true;
        return operationResult;
    }

}
