/*
 * Tests session changes: switching account, logging out twice, the channel-path switch that
 * reports a logout to the game, and the exit confirmation. A listener registered before each test
 * records each switch-account event together with how many login results had arrived by then. That
 * puts the order of logout and re-login in a single string. Login dialog screens are reached
 * through VisitorTestBase.view, which returns only views that are shown.
 */
package com.lorlenix.wygamesdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SessionTest extends VisitorTestBase {
    /**
     * Collects switch-account and exit events in the order they occur.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void listen() {
        // The logging-in flag is static and outlives each test instance, so it is cleared before
        // every test.
        LoginViewDialogFrame.isLoggingIn = false;
        WyGame.setSwitchAccountListener(() -> heard.add("logout after " + login.heard.size()));
    }

    // Switch account ends the session and reopens the login dialog on the saved accounts
    @Test
    public void switchAccountReopensTheLoginDialog() {
        visitorLogin();
        // Waits for the login dialog to close, so switchAccount starts from a finished login.
        await(() -> view(activity, "wy_visitor_login_btn") == null && !LoginViewDialogFrame.isShowing);
        WyGame.switchAccount();
        await(() -> view(activity, "wy_other_login_way_iv") != null);
        // The switch empties the token, and the switch listener is not called on this path.
        assertEquals("", AppConfig.token);
        assertTrue(heard.isEmpty());
    }

    // on the channel path the game hears onLogout, then the channel logs in again
    @Test
    public void channelSwitchTellsTheGame() {
        server.settings.channelNum = "3";
        initSdk();
        WyGame.login(activity, login);
        await(() -> login.heard.size() == 1);
        WyGame.switchAccount();
        await(() -> login.heard.size() == 2);
        // Exactly one logout is heard, after the first login result and before the second.
        assertEquals(List.of("logout after 1"), heard);
    }

    // Logout, and logout again asks to log in first; the switch it leaves pending reopens the dialog
    @Test
    public void logoutWhileLoggedOutAsksToLogIn() {
        visitorLogin();
        WyGame.logout();
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        WyGame.logout();
        // The second logout, with no session, gives the please-log-in toast instead of the
        // logged-out one.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        WyGame.switchAccount();
        await(() -> view(activity, "wy_other_login_way_iv") != null);
        // The pending switch reopens the dialog without showing any toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    // Exit asks first; cancel stays, confirm tells the game and ends it
    @Test
    public void exitAsksBeforeItEnds() {
        initSdk();
        WyGame.exit(activity, () -> heard.add("exit"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出游戏吗？", ((TextView) ask.findViewById(id("wy_dialog_content_tv"))).getText().toString());
        ask.findViewById(id("wy_dialog_cancel_btn")).performClick();
        assertFalse(ask.isShowing());
        assertTrue(heard.isEmpty());
        assertFalse(activity.isFinishing());
        WyGame.exit(activity, () -> heard.add("exit"));
        ShadowDialog.getLatestDialog().findViewById(id("wy_dialog_confirm_btn")).performClick();
        assertEquals(List.of("exit"), heard);
        assertTrue(activity.isFinishing());
        // Confirm finishes the activity and kills the process; ShadowProcess records the kill, so
        // the test run goes on.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Resolves an id resource by name through ResourceUtils.
     */
    private static int id(String name) {
        return ResourceUtils.getId(name, "id");
    }
}
