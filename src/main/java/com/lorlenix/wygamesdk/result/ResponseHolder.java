package com.lorlenix.wygamesdk.result;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorlenix.wygamesdk.utils.LogUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Keeps the text of a server response and reads it as a typed body. It is WyObserver's base, not
 * generic itself, so that getBody keeps its type also in the observers that extend WyObserver
 * without a type argument.
 */
public abstract class ResponseHolder {

    private static final Gson GSON = new Gson();

    private String responseText;

    /**
     * Reads the body's text once and keeps it; the body is closed after.
     */
    protected void keep(ResponseBody body) {
        responseText = null;
        if (body == null) {
            return;
        }
        try {
            responseText = body.string();
        } catch (IOException e) {
            LogUtil.error("reading response: " + e);
        } finally {
            body.close();
        }
    }

    /**
     * The kept response read as a clazz; null when there is none or it is not of that shape.
     */
    public <B> B getBody(Class<B> clazz) {
        if (responseText == null || responseText.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(responseText, clazz);
        } catch (JsonParseException e) {
            LogUtil.error("response is not a " + clazz.getSimpleName() + ": " + responseText);
            return null;
        }
    }
}
