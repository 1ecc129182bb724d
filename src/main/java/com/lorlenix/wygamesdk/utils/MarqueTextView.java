package com.lorlenix.wygamesdk.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Text helpers of the login screens: the input fields for codes, passwords and id numbers, and
 * the agreement texts, bundled or downloaded.
 */
public final class MarqueTextView {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private MarqueTextView() {
    }

    /**
     * Keeps the field on one line and drops any whitespace typed or pasted into it (a pasted
     * "1234 " enters as "1234"). Filters the layout set, such as a length limit, stay.
     */
    public static void applyTo(EditText editText) {
        editText.setSingleLine(true);
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isWhitespace(c)) {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                // null keeps the input as it is.
                return kept;
            }
        };
        editText.setFilters(filters);
    }

    /**
     * The text of the raw resource called name (res/raw/name.txt), "" when there is none.
     */
    public static String loadLocalText(String name) {
        int id = ResourceUtils.getId(name, "raw");
        if (id == 0) {
            LogUtil.error("no raw text " + name);
            return "";
        }
        InputStream in = null;
        try {
            in = ResourceUtils.getContext().getResources().openRawResource(id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.error("reading raw text " + name + ": " + e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Downloads the text at url; "" when it cannot. Blocks, so call it off the main thread.
     */
    public static String loadRemoteText(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = CLIENT.newCall(request).execute();
            try {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    LogUtil.error("loading " + url + ": HTTP " + response.code());
                    return "";
                }
                return body.string();
            } finally {
                response.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.error("loading " + url + ": " + e);
            return "";
        }
    }
}
