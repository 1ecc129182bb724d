/*
 * Reads and writes one private SharedPreferences file named PREFS_NAME. The file is fetched from
 * ResourceUtils' context on every call, so setContext must run first. Writes use apply: the
 * in-memory value changes at once and the disk write follows in the background, so a get right
 * after a put sees the new value.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences.
 */
public final class SpUtils {

    private static final String PREFS_NAME = "wy_game_sdk";
    /**
     * Eager singleton with no state of its own; every method goes through prefs().
     */
    private static final SpUtils INSTANCE = new SpUtils();

    private SpUtils() {
    }

    public static SpUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ResourceUtils.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when absent.
     */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Like the other getters, it throws ClassCastException if the key holds a value of another
     * type.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * 0 when absent.
     */
    public long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
