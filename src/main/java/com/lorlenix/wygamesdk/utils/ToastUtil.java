/*
 * Shows toasts through ResourceUtils' context. A call on the main thread shows at once, and calls
 * from any other thread are posted to the main looper. A null or empty message shows nothing.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts on the main thread, whatever thread asks. Errors stay on screen longer.
 */
public final class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public static void showError(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    private static void toast(final String msg, final int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Toast.makeText needs a thread with a looper. Posting to MAIN covers io threads and keeps
        // toasts in call order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ResourceUtils.getContext(), msg, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // The context is read when the runnable runs, not when it is posted.
                    Toast.makeText(ResourceUtils.getContext(), msg, duration).show();
                }
            });
        }
    }
}
