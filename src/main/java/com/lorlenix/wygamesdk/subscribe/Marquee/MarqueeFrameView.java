package com.lorlenix.wygamesdk.subscribe.Marquee;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;

/**
 * Marquee bars across the top of the activity, one row per index (rows ordered by index; a new
 * marquee with the same index replaces the row). A row shows the tag and title, then the text
 * scrolling in the given colour; it leaves after the given seconds (none or 0: until removed). A
 * tap opens the action as a popup URI (WyGameManager.openPopupFromUri), or, with no action, shows
 * msg.
 */
public final class MarqueeFrameView {

    private static MarqueeFrameView instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout frame;

    private MarqueeFrameView() {
    }

    public static synchronized MarqueeFrameView get() {
        if (instance == null) {
            instance = new MarqueeFrameView();
        }
        return instance;
    }

    /**
     * @param ctx    the activity to show on (else the current activity)
     * @param second seconds on screen
     * @param r      text colour, 0-255 each of r, g, b (white when any is not a number)
     * @param index  the row
     */
    public MarqueeFrameView add(Context ctx, String title, String tag, final String msg, String text,
                                String second, String r, String g, String b, boolean is_bold,
                                final String action, String index) {
        Activity activity = ctx instanceof Activity ? (Activity) ctx : WyGameManager.currentActivity;
        if (activity == null) {
            LogUtil.error("marquee: no activity");
            return this;
        }
        if (frame != null && frame.getContext() != activity) {
            remove();
        }
        if (frame == null) {
            frame = new LinearLayout(activity);
            frame.setOrientation(LinearLayout.VERTICAL);
        }
        if (frame.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }

        int row = toInt(index, 0);
        View old = frame.findViewWithTag(row);
        if (old != null) {
            frame.removeView(old);
        }
        final View bar = LayoutInflater.from(activity).inflate(ResourceUtils.getId("wy_marquee_item", "layout"), frame, false);
        bar.setTag(row);
        TextView tagText = bar.findViewById(ResourceUtils.getId("wy_marquee_tag_tv", "id"));
        TextView titleText = bar.findViewById(ResourceUtils.getId("wy_marquee_title_tv", "id"));
        TextView marqueeText = bar.findViewById(ResourceUtils.getId("wy_marquee_text_tv", "id"));
        tagText.setText(tag);
        tagText.setVisibility(TextUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        marqueeText.setText(text);
        int color;
        try {
            color = Color.rgb(Integer.parseInt(r.trim()), Integer.parseInt(g.trim()), Integer.parseInt(b.trim()));
        } catch (RuntimeException e) {
            color = Color.WHITE;
        }
        titleText.setTextColor(color);
        marqueeText.setTextColor(color);
        marqueeText.setTypeface(null, is_bold ? Typeface.BOLD : Typeface.NORMAL);
        // A single-line TextView scrolls its text only while selected.
        marqueeText.setSelected(true);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(action)) {
                    WyGameManager.openPopupFromUri(action);
                } else {
                    ToastUtil.show(msg);
                }
            }
        });

        int at = 0;
        while (at < frame.getChildCount() && (Integer) frame.getChildAt(at).getTag() < row) {
            at++;
        }
        frame.addView(bar, at);

        int seconds = toInt(second, 0);
        if (seconds > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeRow(bar);
                }
            }, seconds * 1000L);
        }
        return this;
    }

    /**
     * Takes every row off screen.
     */
    public void remove() {
        handler.removeCallbacksAndMessages(null);
        if (frame != null) {
            frame.removeAllViews();
            if (frame.getParent() != null) {
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
            frame = null;
        }
    }

    private void removeRow(View bar) {
        if (frame != null && bar.getParent() == frame) {
            frame.removeView(bar);
            if (frame.getChildCount() == 0) {
                remove();
            }
        }
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
