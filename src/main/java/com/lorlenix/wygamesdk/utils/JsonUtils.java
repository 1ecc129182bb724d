package com.lorlenix.wygamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /**
     * The json read as a clazz, null when it is empty or not json of that shape.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            LogUtil.error("fromJson " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
