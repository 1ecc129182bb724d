package com.lorlenix.wygamesdk.utils;

import android.net.Uri;

public final class UriUtil {

    private UriUtil() {
    }

    /**
     * The decoded query parameter key of uri, "" when absent or when the uri has no query part
     * that can be read.
     */
    public static String getParam(Uri uri, String key) {
        if (uri == null) {
            return "";
        }
        try {
            String value = uri.getQueryParameter(key);
            return value == null ? "" : value;
        } catch (UnsupportedOperationException e) {
            // An opaque uri such as "mailto:a@b" has no query parameters.
            return "";
        }
    }
}
