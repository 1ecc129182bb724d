/*
 * Drives the account name and password screen end to end against the base class's test server:
 * registering, logging back in through the saved-name list, refusing bad input, recovering a
 * password with an SMS code, and showing the user agreement. Tests reach the screen through
 * openAccountScreen, which switches the server's mobileAction and realNameAction settings off
 * before initAndLogin. register builds on it by switching the form to register mode. Results are
 * read from game.heard (the answers the game listener recorded), from toasts, and from the
 * server's user records.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.login.LoginFlowBase;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.Md5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class AccountLoginTest extends LoginFlowBase {
    private static final String NAME = "player01";
    private static final String PHONE = "13700137000";
    /**
     * Collects each uid handed to the register listener; the first test expects exactly one entry
     * after a register followed by a later login.
     */
    private final List<String> registered = new ArrayList<>();

    private void openAccountScreen() {
        // Set before initAndLogin so both settings are already in place when the flow starts.
        server.settings.mobileAction = false;
        server.settings.realNameAction = false;
        initAndLogin();
        privacySeen();
        awaitScreen(FirstLoginFragment.class);
        click("wy_account_login_btn");
        awaitScreen(WyAccountRegisterOrLoginFragment.class);
    }

    /**
     * heard is the running total that game.heard must reach, not a per-call count. For example, 1
     * after a fresh register and 2 for a login that follows it, because earlier answers stay in
     * the list.
     */
    private void submit(String name, String pwd, int heard) {
        type("wy_account_et", name);
        type("wy_pwd_et", pwd);
        click("wy_submit_btn");
        await(() -> game.heard.size() == heard);
    }

    private void register(String pwd) {
        // Installed before the screen opens so the registration made by the submit below is
        // captured.
        WyGame.sRegisterAccountListener = info -> registered.add(info.getUid());
        openAccountScreen();
        // Switches the form to register mode; submitting then expects the first answer.
        click("wy_switch_mode_tv");
        submit(NAME, pwd, 1);
    }

    // Register a name, log out, pick it from the saved names and log in (a wrong password first)
    @Test
    public void registerLogOutAndLogInAgain() {
        register("secret1");
        // The server keeps the MD5 of the password rather than its text, so the check hashes
        // "secret1" the same way.
        assertEquals(server.userByName(NAME).id, game.data.getUid());
        assertEquals(Md5Utils.md5("secret1"), server.userByName(NAME).password);
        WyGame.logout();
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        // With a saved account, a new login opens the switcher screen first; the other-way button
        // leads back to the first login screen.
        WyGame.login(activity, game);
        awaitScreen(SwitchLoggedinAccountFragment.class);
        click("wy_other_login_way_iv");
        awaitScreen(FirstLoginFragment.class);
        click("wy_account_login_btn");
        awaitScreen(WyAccountRegisterOrLoginFragment.class);
        click("wy_account_list_iv");
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        assertEquals(NAME, ((TextView) view("wy_account_et")).getText().toString());
        type("wy_pwd_et", "secret2");
        click("wy_submit_btn");
        // A wrong password raises a toast and adds no answer, so heard stays at 1 until the right
        // password brings it to 2.
        await(() -> "密码错误".equals(toast()));
        type("wy_pwd_et", "secret1");
        click("wy_submit_btn");
        await(() -> game.heard.size() == 2);
        assertTrue(game.heard.get(1).startsWith("ok:"));
        assertEquals(server.userByName(NAME).id, game.data.getUid());
        // Still one uid: logging in again did not call the register listener.
        assertEquals(List.of(game.data.getUid()), registered);
    }

    // bad name, empty and short password are refused before any request; an unknown name by the server
    @Test
    public void refusesBadNamesAndPasswords() {
        openAccountScreen();
        // Each row holds a name, a password and the toast expected. "ab" is under the 6 to 20
        // letters or digits, then an empty password, then five characters under the six-character
        // minimum; the last row is well formed, so only the server can refuse it.
        String[][] cases = {{"ab", "secret1", "请输入正确的账号（6-20位字母或数字）"}, {NAME, "", "请输入密码"},
                {NAME, "12345", "密码长度不能少于6位"}, {"nobody99", "secret1", "账号不存在"}};
        for (String[] c : cases) {
            type("wy_account_et", c[0]);
            type("wy_pwd_et", c[1]);
            click("wy_submit_btn");
            await(() -> c[2].equals(toast()));
            // Clears the latest toast so the next await matches only the toast raised by its own
            // submission.
            ShadowToast.reset();
        }
        // No refusal reached the game listener.
        assertTrue(game.heard.isEmpty());
        click("wy_back_iv");
        awaitScreen(FirstLoginFragment.class);
    }

    // Recover the password of an account with a bound phone, then log in with the new one
    @Test
    public void recoversPasswordAndLogsInWithIt() {
        register("secret1");
        // Binding the phone straight on the server record gives recovery an account to find for
        // that number.
        server.userByName(NAME).phone = PHONE;
        WyGame.logout();
        // loginByType3 opens the account screen directly, without passing the first login screen.
        WyGameManager.loginByType3();
        awaitScreen(WyAccountRegisterOrLoginFragment.class);
        click("wy_forget_pwd_tv");
        awaitScreen(RecoverPwdFragment.class);
        type("wy_phone_num_et", PHONE);
        typeSmsCode(PHONE);
        type("wy_pwd_et", "newpass1");
        click("wy_finish_btn");
        // On success the recovery screen shows the account row, whose name must be the recovered
        // one.
        await(() -> view("wy_account_ll").getVisibility() == View.VISIBLE);
        assertEquals(NAME, ((TextView) view("wy_account_tv")).getText().toString());
        click("wy_return_login_btn");
        awaitScreen(WyAccountRegisterOrLoginFragment.class);
        // Returning to login carries the name into the account field, so only the new password is
        // typed.
        assertEquals(NAME, ((TextView) view("wy_account_et")).getText().toString());
        type("wy_pwd_et", "newpass1");
        click("wy_submit_btn");
        // Two answers: the register and this login.
        await(() -> game.heard.size() == 2);
        assertEquals(server.userByName(NAME).id, game.data.getUid());
    }

    // recovery refuses a malformed or unbound number and a short new password; a reply with no status fails
    @Test
    public void recoveryRefusesBadInput() throws Exception {
        openAccountScreen();
        click("wy_forget_pwd_tv");
        awaitScreen(RecoverPwdFragment.class);
        // Ten digits, one short of PHONE's eleven, is refused locally; the toast is checked at
        // once with no wait.
        type("wy_phone_num_et", "1370013700");
        click("wy_get_verification_code_btn");
        assertEquals("请输入正确的手机号", toast());
        type("wy_phone_num_et", PHONE);
        click("wy_get_verification_code_btn");
        await(() -> "该手机号未绑定账号".equals(toast()));
        // No SMS code was issued for a number with no bound account.
        assertNull(server.lastSmsCode(PHONE));
        type("wy_verification_code_et", "123456");
        // The short password is refused locally before any request, again checked without waiting.
        type("wy_pwd_et", "12345");
        click("wy_finish_btn");
        assertEquals("密码长度不能少于6位", toast());
        ShadowToast.reset();
        type("wy_pwd_et", "123456");
        click("wy_finish_btn");
        // With a valid length the request is sent, and the server refuses it because no account
        // has this phone.
        await(() -> "该手机号未绑定账号".equals(toast()));
        assertTrue(view("wy_account_ll").getVisibility() != View.VISIBLE);

        // A second local server on a free port (port 0) answers every path with an empty JSON
        // object, so the reply has no status field.
        HttpServer noStatus = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noStatus.createContext("/", exchange -> {
            // The length of 2 matches the two bytes of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        noStatus.start();
        // Points the app's requests at that server, so the next finish gets the statusless reply
        // and reports the generic recovery failure.
        RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:" + noStatus.getAddress().getPort() + "/");
        click("wy_finish_btn");
        await(() -> "密码找回失败".equals(toast()));
        noStatus.stop(0);
    }

    // the agreement link shows the text at the init data's URL, and the bundled text when that fails
    @Test
    public void agreementTextComesFromItsUrl() {
        // The agreement is loaded from the server's sdk/terms path, whose text the test expects to
        // contain "app_id".
        server.settings.userAgreementUrl = server.url() + "sdk/terms";
        initAndLogin();
        click("wy_user_agreement_tv");
        awaitScreen(UserAgreementFragment.class);
        await(() -> text("wy_user_agreement_tv").contains("app_id"));
        click("wy_back_login_btn");
        awaitScreen(FirstLoginFragment.class);
        // An unserved path makes the load fail; initSdk runs again so the new URL is used.
        server.settings.userAgreementUrl = server.url() + "none";
        initSdk();
        click("wy_user_agreement_tv");
        awaitScreen(UserAgreementFragment.class);
        String bundled = MarqueTextView.loadLocalText("wy_user_agreement");
        // Checked non-empty so the equality below cannot pass on two empty texts.
        assertFalse(bundled.isEmpty());
        await(() -> text("wy_user_agreement_tv").equals(bundled));
    }

    private static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }
}
