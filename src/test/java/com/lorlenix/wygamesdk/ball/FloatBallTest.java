/*
 * Drives the floating ball overlay against the test server. Each test starts the SDK and logs in a
 * visitor, then acts on views found by resource name and checks their visibility and the server's
 * state. The first test walks through the ball, the sidebar and the bind-phone form. The second
 * checks that popups, the pay dialog, pause and a second activity hide or move the ball. The third
 * times the notice and checks the disabled setting, and the last checks the test-environment
 * frame. Replies that arrive after the action that asked for them are waited on with await before
 * they are read.
 */
package com.lorlenix.wygamesdk.ball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenix.wygamesdk.OverlayTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Extends OverlayTestBase, which supplies server, activity, initSdk, visitorLogin and the lookups
 * ball, onActivity and dialog used below.
 */
public class FloatBallTest extends OverlayTestBase {

    // The ball appears after login, a tap opens the sidebar, and its bind-phone entry binds a phone.
    @Test
    public void ballAfterLoginOpensSidebarWhoseEntryBindsAPhone() {
        initSdk();
        // The uid from the login result keys the server-side user record, whose name and phone are
        // checked later.
        String uid = visitorLogin().data.getUid();
        assertEquals(View.VISIBLE, ball().getVisibility());

        ball().performClick();
        // Opening the sidebar hides the ball, so the two are not shown together.
        assertEquals(View.GONE, ball().getVisibility());
        assertEquals(View.VISIBLE, onActivity("wy_sidebar_panel_ly").getVisibility());
        // The sidebar's account line shows the server's name for this uid.
        assertEquals(server.user(uid).name, ((TextView) onActivity("wy_sidebar_account_tv")).getText().toString());

        onActivity("wy_sidebar_bind_phone_tv").performClick();
        // The static flag is set as soon as the entry is tapped, before the bind-phone form
        // exists, which is why the form is awaited next.
        assertTrue(FloatBallSidebarFrameLayout.isShowBingPhone);
        await(() -> onActivity("wy_phone_num_et") != null);
        ((EditText) onActivity("wy_phone_num_et")).setText("13800138000");
        onActivity("wy_get_verification_code_btn").performClick();
        // The code is read back from the server, so no real SMS is needed; it is awaited because
        // the send request completes later.
        await(() -> server.lastSmsCode("13800138000") != null);
        ((EditText) onActivity("wy_verification_code_et")).setText(server.lastSmsCode("13800138000"));
        onActivity("wy_finish_btn").performClick();
        // Both the success flag and the form's removal are awaited, so the checks below run only
        // once the sidebar is back.
        await(() -> FloatBallSidebarFrameLayout.isShowBingPhoneSuccess && onActivity("wy_phone_num_et") == null);

        assertEquals("13800138000", server.user(uid).phone);
        assertEquals(View.VISIBLE, onActivity("wy_sidebar_panel_ly").getVisibility());
        TextView entry = (TextView) onActivity("wy_sidebar_bind_phone_tv");
        // After binding, the entry shows the bound string and is disabled.
        assertEquals(str("wy_bind_phone_succcess"), entry.getText().toString());
        assertFalse(entry.isEnabled());

        ((View) onActivity("wy_sidebar_panel_ly").getParent()).performClick();
        // Tapping the panel's parent, outside the panel, removes the panel from the activity
        // rather than hiding it, and the ball returns.
        assertNull(onActivity("wy_sidebar_panel_ly"));
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    // Rules: the ball hides while a dialog or a paused activity covers it, moves to a new current activity, and goes with it.
    @Test
    public void ballFollowsDialogsAndActivities() {
        // Each covering surface is opened and closed in turn with the ball checked in between, so
        // each hide and show pair is tested on its own.
        initSdk();
        visitorLogin();
        WyGameManager.showPopupDialog(activity, 0, 0, "http://127.0.0.1/p", false, false, true, "", "", null);
        assertEquals(View.GONE, ball().getVisibility());
        WyGameManager.closePopupDialog();
        assertEquals(View.VISIBLE, ball().getVisibility());

        WyGameManager.openPopupFromUri("wygame://popup?url=127.0.0.1%2Fa&close_docker=1");
        assertEquals(View.GONE, ball().getVisibility());
        WyGameManager.hidePopup(true);
        assertEquals(View.VISIBLE, ball().getVisibility());

        WyGame.pay(activity, order("6", "cp-1"), new Recorder<>());
        assertEquals(View.GONE, ball().getVisibility());
        // The pay dialog's view appears later than the pay call, so its close button is looked up
        // only after await.
        await(() -> dialog("wy_pay_dialog").getView() != null);
        dialog("wy_pay_dialog").getView().findViewById(id("wy_pay_close_btn")).performClick();
        assertEquals(View.VISIBLE, ball().getVisibility());

        // Pausing and resuming the host activity hide and show the ball too.
        WyGame.onPause(activity);
        assertEquals(View.GONE, ball().getVisibility());
        WyGame.onResume(activity);
        assertEquals(View.VISIBLE, ball().getVisibility());

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        WyGame.onCreate(second);
        WyGame.onResume(second);
        // Once second is created and resumed, ball() returns null while the overlay's notice view
        // is found on second, so the overlay moved to the new current activity.
        assertNull(ball());
        assertNotNull(second.findViewById(id("wy_float_ball_notice_tv")));
        // Destroying second removes the overlay's views from it.
        WyGame.onDestroy(second);
        assertNull(second.findViewById(id("wy_float_ball_notice_tv")));
    }

    // Rules: a notice shows beside the ball for its time; a disabled ball is never created.
    @Test
    public void noticeShowsForAWhileAndDisabledBallIsNeverCreated() {
        initSdk();
        visitorLogin();
        // Title and message are joined as "title: message"; the next call, with an empty title,
        // replaces the text with the message alone.
        WyGameManager.notifyFloatBall("Gift", "claim it");
        TextView notice = (TextView) onActivity("wy_float_ball_notice_tv");
        assertEquals("Gift: claim it", notice.getText().toString());
        assertEquals(View.VISIBLE, notice.getVisibility());
        WyGameManager.notifyFloatBall("", "only msg");
        assertEquals("only msg", notice.getText().toString());
        // Time is advanced on the main looper: the notice is still visible at 4000 ms and gone by
        // 5500 ms in total, so its display time falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.VISIBLE, notice.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, notice.getVisibility());

        // The ball is removed so the null checks below test the disabled setting and not a
        // leftover ball.
        WyGameManager.removeFloatBall();
        assertNull(ball());
        // With floatBallDisabled set on the server, no ball appears after login, showFloatBall or
        // a notice.
        server.settings.floatBallDisabled = true;
        initSdk();
        visitorLogin();
        assertNull(ball());
        WyGameManager.showFloatBall();
        WyGameManager.notifyFloatBall("Gift", "claim it");
        assertNull(ball());
    }

    // In the test environment a frame shows the uid and the last role; not elsewhere.
    @Test
    public void testFrameOnlyInTestEnvironment() {
        initSdk();
        String prodUid = visitorLogin().data.getUid();
        // In the default environment, no text view on the activity carries the uid.
        assertNull(textOnActivity(prodUid));

        // The test environment takes effect only after a fresh initSdk and login.
        server.settings.environment = "test";
        initSdk();
        String uid = visitorLogin().data.getUid();
        TextView frame = textOnActivity("uid: " + uid);
        assertNotNull(frame);
        WyGame.commitRoleInfo(role(uid, "s1", "7", "Ann", "3"));
        // The frame updates after commitRoleInfo returns, so the role line, built from name, id
        // and level, is awaited.
        await(() -> frame.getText().toString().contains("role: name:Ann; id:7; Lev:3"));
        WyGameManager.removeTestFrame();
        assertNull(textOnActivity("uid: " + uid));
    }
}
