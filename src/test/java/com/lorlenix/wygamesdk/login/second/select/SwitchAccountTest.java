/*
 * Tests the switch-account screen, which lists the accounts saved on the device and logs in with
 * the chosen one. A helper logs in two visitor accounts, the second through the screen's
 * other-login-way button, and then reopens switch account. At that point the newer account is
 * shown and the game has heard two results. The account list is a popup whose content view holds
 * one row per saved account. Choosing, deleting and logging in are checked against both the dialog
 * and the saved store in AccountApi.
 */
package com.lorlenix.wygamesdk.login.second.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.db.AccountApi;
import com.lorlenix.wygamesdk.login.LoginTestBase;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class SwitchAccountTest extends LoginTestBase {

    /**
     * These hold the uid of the first visitor account and of the second.
     */
    private String older;
    private String newer;

    /** Two visitor accounts saved, the second through switch account's "other login way"; opens the switch screen. */
    private void twoSavedAccountsThenSwitch() {
        initAndLogin();
        older = visitorLogin();
        WyGame.switchAccount();
        awaitScreen(SwitchLoggedinAccountFragment.class);
        click("wy_other_login_way_iv");
        awaitScreen(FirstLoginFragment.class);
        // The first screen reached this way must show the login choices rather than sign in a
        // saved account at once.
        assertEquals(View.VISIBLE, view("wy_login_choices_ll").getVisibility());
        click("wy_visitor_login_btn");
        // Two results: the first login and this one.
        await(() -> game.heard.size() == 2);
        newer = game.data.getUid();
        WyGame.switchAccount();
        awaitScreen(SwitchLoggedinAccountFragment.class);
    }

    private String shownName() {
        return ((TextView) view("xx_account_tv")).getText().toString();
    }

    private static ViewGroup openList() {
        click("wy_switch_account_ll");
        // The list is the latest popup the app has shown, read through Robolectric's application
        // shadow.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String rowName(ViewGroup list, int row) {
        // Row 0 holds the newest account.
        return ((TextView) list.getChildAt(row).findViewById(ResourceUtils.getId("wy_logged_in_account_tv", "id"))).getText().toString();
    }

    // Switch account lists the saved accounts newest first; the chosen one logs in after the delay and becomes the newest.
    @Test
    public void switchToAnotherSavedAccount() {
        twoSavedAccountsThenSwitch();
        assertEquals(server.user(newer).name, shownName());
        ViewGroup list = openList();
        assertEquals(2, list.getChildCount());
        assertEquals(server.user(newer).name, rowName(list, 0));
        assertEquals(server.user(older).name, rowName(list, 1));
        list.getChildAt(1).performClick();
        assertEquals(server.user(older).name, shownName());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing a row closes the popup.
        assertFalse(popup.isShowing());
        click("wy_login_btn");
        // Advancing the clock to 100 ms short of the configured delay and then settling shows the
        // login has not yet reached the game; with a 1000 ms delay that is 900 ms. The later await
        // lets it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ResourceUtils.getInteger(ResourceUtils.getId("wy_delayed_login_duration", "integer")) - 100));
        settle();
        assertEquals(2, game.heard.size());
        await(() -> game.heard.size() == 3);
        assertEquals(older, game.data.getUid());
        assertEquals(server.user(older).token, game.data.getToken());
        // The account switched to becomes the newest one in the store.
        assertEquals(older, AccountApi.queryNewestAccount().getUid());
        await(() -> dialog() == null);
    }

    // Deleting the shown (newest) account removes it from the store and shows the next; the last row cannot be deleted.
    @Test
    public void deleteSavedAccount() {
        twoSavedAccountsThenSwitch();
        ViewGroup list = openList();
        // Deletes row 0, the newest account, which is the one shown.
        list.getChildAt(0).findViewById(ResourceUtils.getId("wy_clear_btn", "id")).performClick();
        assertEquals(1, list.getChildCount());
        assertEquals(server.user(older).name, shownName());
        // With one row left, its delete button is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(ResourceUtils.getId("wy_clear_btn", "id")).getVisibility());
        assertEquals(older, AccountApi.queryNewestAccount().getUid());
        assertEquals(1, AccountApi.queryAccounts().getCount());
    }

    // Rule: deleting the chosen account at a later row shows the first one, and the login uses it.
    @Test
    public void deletingTheChosenLaterRowShowsTheFirst() {
        twoSavedAccountsThenSwitch();
        openList().getChildAt(1).performClick();
        // The list is opened again because choosing a row closed it. This deletes the chosen row
        // 1.
        openList().getChildAt(1).findViewById(ResourceUtils.getId("wy_clear_btn", "id")).performClick();
        assertEquals(server.user(newer).name, shownName());
        click("wy_login_btn");
        await(() -> game.heard.size() == 3);
        assertEquals(newer, game.data.getUid());
    }

    // Rule: a saved account the server refuses stays on the switch screen with the server's message.
    @Test
    public void refusedSwitchLoginStaysOnTheScreen() {
        initAndLogin();
        visitorLogin();
        WyGame.switchAccount();
        awaitScreen(SwitchLoggedinAccountFragment.class);
        // With the server's apps cleared, it refuses the saved account's login with its app-id
        // message.
        server.settings.apps.clear();
        click("wy_login_btn");
        await(() -> "app_id 不存在".equals(toast()));
        assertTrue(screen() instanceof SwitchLoggedinAccountFragment);
        // Still only the first login result: the refusal does not reach the game.
        assertEquals(1, game.heard.size());
    }
}
