package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fits the login screens to the device: the screen's root layout, and the views on it.
 */
public final class RequestUtils {

    private static final int MIN_TEXT_SP = 8;

    private RequestUtils() {
    }

    /**
     * A touch on the background of the screen (outside any input field) closes the soft keyboard
     * and takes the focus off the field.
     */
    public static void adaptLayout(final View root) {
        if (root == null) {
            return;
        }
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    View focused = v.findFocus();
                    if (focused != null) {
                        focused.clearFocus();
                    }
                }
                // Consumed, so the touch never reaches the screen below.
                return true;
            }
        });
    }

    /**
     * A text (or button) shrinks its text to fit its size on one line; an image scales into its
     * bounds keeping its proportions.
     */
    public static void adaptView(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Once is enough: the text size read below would already be the shrunk one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || text.getAutoSizeTextType() == TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
                return;
            }
            int maxSp = Math.max(MIN_TEXT_SP + 1, Math.round(text.getTextSize()
                    / text.getResources().getDisplayMetrics().scaledDensity));
            text.setMaxLines(1);
            text.setAutoSizeTextTypeUniformWithConfiguration(MIN_TEXT_SP, maxSp, 1,
                    TypedValue.COMPLEX_UNIT_SP);
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
