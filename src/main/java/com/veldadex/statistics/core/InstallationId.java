/*
 * getId creates a random UUID the first time and stores it under key id in a private preferences
 * file. Later calls and later runs return the same value until the app's data is cleared.
 */
package com.veldadex.statistics.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** An id made once per installation and kept in the app's own preferences. */
public class InstallationId {

    private final SharedPreferences preferences;

    public InstallationId(Context context) {
        preferences = context.getSharedPreferences("statisticsInstallation", Context.MODE_PRIVATE);
    }

    public String getId() {
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
