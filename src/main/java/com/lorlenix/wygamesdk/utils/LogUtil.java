/*
 * Writes the SDK's messages to Android's log under one fixed tag, or under a tag the caller gives.
 * String.valueOf turns a null message into the text "null".
 */
package com.lorlenix.wygamesdk.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class LogUtil {

    private static final String TAG = "WyGameSdk";

    private LogUtil() {
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void infoWithTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
