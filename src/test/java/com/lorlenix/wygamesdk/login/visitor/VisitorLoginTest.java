package com.lorlenix.wygamesdk.login.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.db.AccountApi;
import com.lorlenix.wygamesdk.login.LoginTestBase;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXApiImpl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import wyserver.SdkServer;

public class VisitorLoginTest extends LoginTestBase {

    private final List<String> registered = new ArrayList<>();

    private void listenForRegister() {
        WyGame.sRegisterAccountListener = info -> registered.add(info.getUid());
    }

    private static Intent weixinAnswer(String code) {
        return new Intent().putExtra(SendAuth.Resp.EXTRA_CODE, code);
    }

    // A visitor login on a fresh install shows the privacy text once, then the game hears the saved account's uid.
    @Test
    public void visitorLoginOnFreshInstall() {
        listenForRegister();
        initAndLogin();
        assertEquals(View.VISIBLE, view("wy_login_choices_ll").getVisibility());
        String uid = visitorLogin();
        SdkServer.User user = server.user(uid);
        assertEquals(user.token, game.data.getToken());
        assertEquals(List.of(uid), registered);
        assertTrue(SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false));
        AccountInfo saved = AccountApi.queryNewestAccount();
        assertEquals(uid, saved.getUid());
        assertEquals(user.name, saved.getAccount());
        assertEquals(user.password, saved.getPwd());
        assertEquals(user.token, saved.getToken());
        assertEquals("visitor", saved.getLoginType());
        await(() -> dialog() == null);
    }

    // A second login signs in again with the saved account's token, with no click and no privacy screen.
    @Test
    public void secondLoginSignsInFromSavedAccount() {
        listenForRegister();
        initAndLogin();
        String uid = visitorLogin();
        await(() -> dialog() == null);
        WyGame.login(activity, game);
        await(() -> game.heard.size() == 2);
        assertEquals(uid, game.data.getUid());
        assertEquals(server.user(uid).token, game.data.getToken());
        assertEquals(1, registered.size());
        assertFalse(screen() instanceof UserAgreementFragment);
        await(() -> dialog() == null);
    }

    // A token the server no longer knows leaves the choices with the server's message; the game hears nothing.
    @Test
    public void unknownTokenFallsBackToChoices() {
        initAndLogin();
        visitorLogin();
        await(() -> dialog() == null);
        server.expireTokens();
        WyGame.login(activity, game);
        await(() -> "登录已失效，请重新登录".equals(toast()));
        assertTrue(screen() instanceof FirstLoginFragment);
        assertEquals(View.VISIBLE, view("wy_login_choices_ll").getVisibility());
        assertEquals(1, game.heard.size());
    }

    // WeChat login: the button asks the WeChat app, whose code, handed back through onNewIntent, signs in.
    @Test
    public void weixinLoginWithCode() {
        initAndLogin();
        int sent = WXApiImpl.SENT_REQUESTS.size();
        click("wy_wx_login_btn");
        assertEquals(sent + 1, WXApiImpl.SENT_REQUESTS.size());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXApiImpl.SENT_REQUESTS.get(sent)).scope);
        WyGame.onNewIntent(activity, weixinAnswer("wx-code-1"));
        awaitScreen(UserAgreementFragment.class);
        click("wy_back_login_btn");
        await(() -> !game.heard.isEmpty());
        String uid = game.data.getUid();
        assertTrue(server.user(uid).name.startsWith("wx"));
        assertEquals(uid, AccountApi.queryNewestAccount().getUid());
    }

    // Rule: a refused WeChat answer, an answer nobody waits for, and no WeChat app id each leave the choices.
    @Test
    public void weixinFailuresKeepTheChoices() {
        initAndLogin();
        click("wy_wx_login_btn");
        WyGame.onNewIntent(activity, new Intent().putExtra(SendAuth.Resp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(string("wy_wx_auth_fail"), toast());
        WyGame.onNewIntent(activity, weixinAnswer("late-code"));
        settle();
        assertTrue(screen() instanceof FirstLoginFragment);
        assertTrue(game.heard.isEmpty());
        server.settings.wxAppId = "";
        initSdk();
        int sent = WXApiImpl.SENT_REQUESTS.size();
        click("wy_wx_login_btn");
        assertEquals(string("wy_wx_not_available"), toast());
        assertEquals(sent, WXApiImpl.SENT_REQUESTS.size());
    }

    // Rule: a refused visitor login keeps the choices with the message; refused WeChat and token logins end the dialog and tell the game.
    @Test
    public void serverRefusals() {
        initAndLogin();
        visitorLogin();
        await(() -> dialog() == null);
        server.settings.apps.clear();
        WyGame.login(activity, game);
        await(() -> game.heard.size() == 2);
        assertEquals("fail:app_id 不存在", game.heard.get(1));
        await(() -> dialog() == null);
        server.expireTokens();
        server.settings.apps.put(APP_ID, APP_SECRET);
        WyGame.login(activity, game);
        await(() -> "登录已失效，请重新登录".equals(toast()));
        server.settings.apps.clear();
        click("wy_visitor_login_btn");
        await(() -> "app_id 不存在".equals(toast()));
        assertEquals(View.VISIBLE, view("wy_login_choices_ll").getVisibility());
        click("wy_wx_login_btn");
        WyGame.onNewIntent(activity, weixinAnswer("wx-code-2"));
        await(() -> game.heard.size() == 3);
        assertEquals("fail:app_id 不存在", game.heard.get(2));
        await(() -> dialog() == null);
    }

    // Rule: a login asked for while one is under way is refused with a message and leaves its listener; once it ends a login opens again.
    @Test
    public void loginWhileLoggingInIsRefused() {
        initAndLogin();
        Object first = screen();
        Recorder<LoginInfo> refused = new Recorder<>();
        WyGame.login(activity, refused);
        assertEquals(string("wy_logging_please_retry"), toast());
        assertTrue(first == screen());
        visitorLogin();
        assertTrue(refused.heard.isEmpty());
        WyGame.login(activity, game);
        await(() -> game.heard.size() == 2);
    }
}
