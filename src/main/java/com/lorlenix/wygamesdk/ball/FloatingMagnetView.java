/*
 * A floating ball view that the player drags across its parent; when released it snaps to the
 * nearer side edge, and a tap without a drag opens the sidebar beside it. onTouchEvent records the
 * touch start in raw screen coordinates along with the view's position, moves the view by the
 * finger's offset once that offset passes the touch slop, and on release either animates to an
 * edge or calls performClick, which reaches openSidebar through the click listener. The sidebar is
 * made once and added to the same parent over the ball, and the ball is hidden while it shows.
 * showNotice shows a line of text and posts hideNotice to clear it after a configured delay.
 */
package com.lorlenix.wygamesdk.ball;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.AdUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * The float ball: dragged anywhere, it snaps to the nearer side edge when let go; a tap opens the
 * sidebar beside it. A notice shows under the ball for a while.
 */
public class FloatingMagnetView extends FrameLayout {

    private final TextView noticeText;
    private final int touchSlop;
    /**
     * hideNotice is a single instance so that removeCallbacks can cancel a pending hide.
     */
    private final Runnable hideNotice = new Runnable() {
        @Override
        public void run() {
            noticeText.setVisibility(GONE);
        }
    };
    private FloatBallSidebarFrameLayout sidebar;
    /**
     * Raw coordinates are stored because event.getX is relative to this view, and the view itself
     * moves during a drag.
     */
    private float downRawX, downRawY, downX, downY;
    private boolean dragging;

    FloatingMagnetView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtils.getId("wy_float_ball", "layout"), this, true);
        noticeText = findViewById(ResourceUtils.getId("wy_float_ball_notice_tv", "id"));
        // This is the distance in pixels a finger must travel before a touch counts as a drag
        // rather than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSidebar();
            }
        });
    }

    /**
     * Opens the sidebar of the ball on screen, e.g. again after the bind-phone screen it opened.
     */
    public static void showFloatBallSidebar() {
        // No ball is returned when none is attached, and then nothing opens.
        FloatingMagnetView ball = FloatingView.get().getMagnetView();
        if (ball != null) {
            ball.openSidebar();
        }
    }

    FrameLayout.LayoutParams startParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        // The ball starts at the top start corner, pushed down by wy_float_ball_top_dp converted
        // to pixels.
        params.topMargin = AdUtil.dp2px(ResourceUtils.getInteger(ResourceUtils.getId("wy_float_ball_top_dp", "integer")));
        return params;
    }

    void openSidebar() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        // The sidebar is created on first use and reused afterwards.
        if (sidebar == null) {
            sidebar = new FloatBallSidebarFrameLayout(getContext(), this);
        }
        // It is added again only when detached, since closing the sidebar removes it from the
        // parent.
        if (sidebar.getParent() == null) {
            parent.addView(sidebar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The side is chosen before the ball is hidden; isOnRight reads this view's position
        // within the parent.
        sidebar.show(isOnRight());
        setVisibility(GONE);
    }

    void detach() {
        // The pending hide is cancelled so it does not run on a view that has been removed.
        removeCallbacks(hideNotice);
        if (sidebar != null) {
            sidebar.close();
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    void showNotice(String title, String msg) {
        // With an empty title only msg is shown; otherwise the text reads "title: msg".
        noticeText.setText(TextUtils.isEmpty(title) ? msg : title + ": " + msg);
        noticeText.setVisibility(VISIBLE);
        removeCallbacks(hideNotice);
        // A new notice restarts the timer, so the text stays for the full duration after the
        // latest call.
        postDelayed(hideNotice, ResourceUtils.getInteger(ResourceUtils.getId("wy_float_ball_notice_duration", "integer")));
    }

    private boolean isOnRight() {
        View parent = (View) getParent();
        // The ball's centre is compared with the parent's centre: in a 1080 px parent, a 100 px
        // ball at x 500 has its centre at 550, which is past 540, so it counts as on the right.
        return parent != null && getX() + getWidth() / 2f > parent.getWidth() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once the slop is passed, dragging stays true for the rest of the gesture, so
                // moving back near the start does not turn it into a tap.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The new position is the position at touch down plus the finger's offset.
                    setX(downX + dx);
                    setY(downY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveToEdge();
                } else {
                    // A release without a drag counts as a tap, and performClick runs the click
                    // listener that opens the sidebar.
                    performClick();
                }
                return true;
            // A cancelled gesture snaps if it was dragging but never clicks.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveToEdge();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // x snaps to 0 or to the parent width minus the ball width. y is clamped into the parent,
        // so with a 1920 px parent and a 100 px ball, y 1900 becomes 1820 and y -30 becomes 0.
        float x = isOnRight() ? parent.getWidth() - getWidth() : 0;
        float y = Math.max(0, Math.min(getY(), parent.getHeight() - getHeight()));
        animate().x(x).y(y).setDuration(200).start();
    }
}
