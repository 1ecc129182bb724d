/*
 * Fetches an image over HTTP on one background thread, decodes it into a Bitmap, and sets it on
 * the main thread. The view's tag records its most recent url, and a result that no longer matches
 * that url is discarded.
 */
package com.lorlenix.wygamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an image off the main thread and shows it in an ImageView.
 */
public final class ImageLoader {

    /**
     * This client is shared by all loads and gives up after 10 seconds to connect or 10 seconds
     * between reads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * A single worker thread downloads images one at a time, in the order they were requested.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /**
     * The view keeps what it shows when the image cannot be had. When the view is asked for
     * another url meanwhile, the older image is dropped.
     */
    public static void loadImage(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // The tag must be set before the work is queued, so that a later call on the same view
        // overwrites it.
        imageView.setTag(url);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // download blocks on the worker thread and returns null on any failure, so the
                // view keeps its current image.
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the main thread, where setTag is also called, so it
                        // sees the view's latest requested url.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        try {
            // A malformed url makes Request.Builder throw IllegalArgumentException, which the
            // catch below handles.
            Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
            try {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    LogUtil.error("image " + url + ": HTTP " + response.code());
                    return null;
                }
                InputStream in = body.byteStream();
                // decodeStream returns null when the bytes are not a decodable image.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    LogUtil.error("image " + url + ": not an image");
                }
                return bitmap;
            } finally {
                // The response is closed on every path, including the early return for an HTTP
                // error.
                response.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.error("image " + url + ": " + e);
            return null;
        }
    }
}
