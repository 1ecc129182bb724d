/*
 * Tests the phone-binding step that follows a visitor login while the server's mobile action is
 * on. Each test logs in as a visitor from the first screen and waits for either the bind prompt
 * or, when binding is forced, the bind screen itself. The game hears the login only after the bind
 * step ends, whether by binding, continuing or closing. The no-remind flag and its time stored
 * through SpUtils decide whether the prompt returns on later logins.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import android.view.View;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.login.LoginFlowBase;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class BindPhoneTest extends LoginFlowBase {
    private static final String PHONE = "13500135000";

    @Before
    public void askForAPhone() {
        // With the mobile action on, every visitor login in these tests is routed to a bind step.
        server.settings.mobileAction = true;
    }

    private void visitorLogsIn(Class<?> next) {
        initAndLogin();
        privacySeen();
        click("wy_visitor_login_btn");
        awaitScreen(next);
    }

    // A new account is asked to bind a phone and binds it with the SMS code
    @Test
    public void newAccountBindsAPhoneWithTheSmsCode() {
        visitorLogsIn(AskBindPhoneFragment.class);
        // The login result is held back while the prompt is showing.
        assertTrue(game.heard.isEmpty());
        click("wy_bind_phone_btn");
        awaitScreen(BindPhoneFragment.class);
        type("wy_phone_num_et", PHONE);
        typeSmsCode(PHONE);
        click("wy_finish_btn");
        await(() -> !game.heard.isEmpty());
        assertEquals("手机绑定成功", toast());
        assertEquals(PHONE, server.user(game.data.getUid()).phone);
    }

    // "don't remind again" skips the prompt for a day, then it comes back
    @Test
    public void noRemindSkipsThePromptForADay() {
        visitorLogsIn(AskBindPhoneFragment.class);
        click("wy_no_remind_again_ll");
        click("wy_continue_login_btn");
        // The next login may start only once the result has been heard and the dialog is gone.
        await(() -> game.heard.size() == 1 && dialog() == null);
        // This login opens the account screen and signs in player02. Its result reaching the game
        // with the dialog closed shows the prompt was skipped within the no-remind day.
        WyGameManager.loginByType3();
        awaitScreen(WyAccountRegisterOrLoginFragment.class);
        click("wy_switch_mode_tv");
        type("wy_account_et", "player02");
        type("wy_pwd_et", "secret1");
        click("wy_submit_btn");
        await(() -> game.heard.size() == 2 && dialog() == null);
        // Moving the stored time back 25 hours puts it outside the one-day window, so the next
        // login shows the prompt again.
        SpUtils.getInstance().putLong("key_no_remind_again_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        WyGame.login(activity, game);
        awaitScreen(AskBindPhoneFragment.class);
        // The count is still 2, because the third login is held at the prompt.
        assertEquals(2, game.heard.size());
    }

    // a forced bind skips the prompt, even after "don't remind again", and cannot be closed
    @Test
    public void forcedBindCannotBeClosed() {
        server.settings.forceMobile = true;
        // Both no-remind values are set to now, which would skip an optional prompt.
        SpUtils.getInstance().putBoolean("key_no_remind_again", true);
        SpUtils.getInstance().putLong("key_no_remind_again_time", System.currentTimeMillis());
        visitorLogsIn(BindPhoneFragment.class);
        assertEquals(View.GONE, view("wy_close_bing_phone_iv").getVisibility());
        // BACK goes to the dialog through onBackPressed. After settle, the unchanged screen and
        // the silent game show that the press was ignored.
        dialog().getDialog().onBackPressed();
        settle();
        assertTrue(screen() instanceof BindPhoneFragment);
        assertTrue(game.heard.isEmpty());
    }

    // a bad number, an empty or wrong code are refused, the code button counts down; closing an optional bind goes on unbound
    @Test
    public void refusesBadInputAndMayBeClosed() {
        visitorLogsIn(AskBindPhoneFragment.class);
        click("wy_bind_phone_btn");
        awaitScreen(BindPhoneFragment.class);
        // Ten digits, so the number is refused before any code is requested.
        type("wy_phone_num_et", "1350013500");
        click("wy_get_verification_code_btn");
        assertEquals("请输入正确的手机号", toast());
        type("wy_phone_num_et", PHONE);
        click("wy_finish_btn");
        assertEquals("请输入验证码", toast());
        typeSmsCode(PHONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", ((Button) view("wy_get_verification_code_btn")).getText().toString());
        // A one-character code goes to the server, which answers with the wrong-code toast.
        // Resetting the toast first makes the await wait for that answer.
        type("wy_verification_code_et", "x");
        ShadowToast.reset();
        click("wy_finish_btn");
        await(() -> "验证码错误".equals(toast()));
        assertTrue(game.heard.isEmpty());
        click("wy_close_bing_phone_iv");
        await(() -> !game.heard.isEmpty());
        // The account stays unbound, and the server records an empty phone for it.
        assertEquals("", server.user(game.data.getUid()).phone);
    }
}
