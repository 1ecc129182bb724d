package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.utils.LogUtil;

/**
 * Keeps the SDK's float ball (a FloatingMagnetView) on the content of WyGameManager.currentActivity.
 * When the current activity changes, the next add or show builds the ball anew on it.
 */
public final class FloatingView {

    private static FloatingView instance;

    private FloatingMagnetView magnetView;

    private FloatingView() {
    }

    public static synchronized FloatingView get() {
        if (instance == null) {
            instance = new FloatingView();
        }
        return instance;
    }

    /**
     * Puts the ball on the current activity. Called on each login, which starts with no phone bind
     * known from the sidebar.
     */
    public FloatingView add() {
        FloatBallSidebarFrameLayout.isShowBingPhoneSuccess = false;
        attach();
        return this;
    }

    private void attach() {
        Activity activity = WyGameManager.currentActivity;
        if (activity == null) {
            LogUtil.error("float ball: no current activity");
            return;
        }
        if (magnetView != null && magnetView.getContext() != activity) {
            magnetView.detach();
            magnetView = null;
        }
        if (magnetView == null) {
            magnetView = new FloatingMagnetView(activity);
        }
        if (magnetView.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(magnetView, magnetView.startParams());
        }
    }

    public void remove() {
        if (magnetView != null) {
            magnetView.detach();
            magnetView = null;
        }
    }

    /**
     * Showing moves the ball to the current activity first if it has changed.
     */
    public void setVisibility(boolean visible) {
        if (magnetView == null) {
            return;
        }
        if (visible) {
            attach();
        }
        if (magnetView != null) {
            magnetView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows "title: msg" beside the ball for a while (wy_float_ball_notice_duration ms).
     */
    public void floatBallNotification(String title, String msg) {
        if (magnetView != null) {
            magnetView.showNotice(title, msg);
        }
    }

    FloatingMagnetView getMagnetView() {
        return magnetView;
    }
}
