/*
 * Android ContentProvider that creates a GlobalDataProvider from its context in onCreate. It
 * forwards query, getType, insert, delete and update to that delegate unchanged and returns
 * whatever the delegate returns.
 */
package com.dalnorix.data.acquisition;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalnorix.data.acquisition.manager2.globaldetect.GlobalDataProvider;

public class BigDataProvider extends ContentProvider {

    /**
     * Set only by initProvider, so every forwarding method relies on onCreate having run first.
     */
    private GlobalDataProvider providerInternal;

    @Override
    public boolean onCreate() {
        initProvider();
        return false;
    }

    void initProvider() {
        // Each call to initProvider replaces any previous delegate with a new one.
        providerInternal = new GlobalDataProvider(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings2, String s2) {
        return providerInternal.query(uri, strings, s, strings2, s2);
    }

    @Override
    public String getType(Uri uri) {
        return providerInternal.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return providerInternal.insert(uri, contentValues);
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return providerInternal.delete(uri, s, strings);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return providerInternal.update(uri, contentValues, s, strings);
    }
}
