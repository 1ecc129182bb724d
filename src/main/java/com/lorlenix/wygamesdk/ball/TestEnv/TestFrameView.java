/*
 * A label pinned to the top end of the current activity's content that shows the environment, the
 * uid and the test role info, rewritten once a second. add drops a label that belongs to another
 * activity, inflates one when needed, attaches it, and restarts the refresh loop. The runnable
 * reschedules itself on the label's own message queue for as long as view is set. remove stops the
 * loop, detaches the label and clears view, so any run still pending does nothing.
 */
package com.lorlenix.wygamesdk.ball.TestEnv;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * A corner label on the current activity in the test environment: the environment, the logged-in
 * uid and the last committed role (AppConfig.testRoleInfo), read again every second.
 */
public final class TestFrameView {

    private static final long REFRESH_MS = 1000;
    private static TestFrameView instance;

    private TextView view;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // The null check ends the loop once remove has cleared the field.
            if (view != null) {
                // The wy_test_frame_info format string takes four values, in this order: the
                // environment label, AppConfig.environment, the uid and the role info.
                view.setText(String.format(ResourceUtils.getString(ResourceUtils.getId("wy_test_frame_info", "string")),
                        ResourceUtils.getString(ResourceUtils.getId("wy_env_test", "string")),
                        AppConfig.environment, AppConfig.uid, AppConfig.testRoleInfo));
                view.postDelayed(this, REFRESH_MS);
            }
        }
    };

    private TestFrameView() {
    }

    public static synchronized TestFrameView get() {
        if (instance == null) {
            instance = new TestFrameView();
        }
        return instance;
    }

    public TestFrameView add() {
        Activity activity = WyGameManager.currentActivity;
        if (activity == null) {
            LogUtil.error("test frame: no current activity");
            return this;
        }
        // A label from a previous activity is removed first, so that a new one is built for this
        // activity.
        if (view != null && view.getContext() != activity) {
            remove();
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (view == null) {
            // The label is inflated with content as the parent for its layout params but is not
            // attached here; it is attached below with its own params.
            view = (TextView) LayoutInflater.from(activity).inflate(ResourceUtils.getId("wy_test_frame", "layout"), content, false);
        }
        if (view.getParent() == null) {
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // The pending run is removed before the direct call, so repeated add calls do not start
        // parallel refresh loops.
        view.removeCallbacks(refresh);
        refresh.run();
        return this;
    }

    public void remove() {
        if (view != null) {
            view.removeCallbacks(refresh);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
        }
    }
}
