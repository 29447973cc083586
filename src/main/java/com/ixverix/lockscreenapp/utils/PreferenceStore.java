/*
 * Keeps one SharedPreferences file, named after the app's package, in a lazily created singleton,
 * so every caller of getInstance shares the same store. Each put or clear opens an editor and
 * applies it straight away. Each get reads the stored value, or returns the caller's default when
 * the key is absent.
 */
package com.ixverix.lockscreenapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference store: typed put and get over one SharedPreferences file, each put saved
 * at once.
 */
public class PreferenceStore {
    /**
     * Stays null until the first getInstance call. The tests set it back to null through
     * reflection, so each test builds a new store.
     */
    private static PreferenceStore instance;

    private final SharedPreferences mPreferences;

    private PreferenceStore(Context context) {
        mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's Context is used; later calls return that same store and ignore their
     * argument.
     */
    public static PreferenceStore getInstance(Context context) {
        if (null == instance) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
