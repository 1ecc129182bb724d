package com.lorlenix.wygamesdk.login.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.login.LoginFlowBase;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;

import org.junit.Test;

public class FastLoginTest extends LoginFlowBase {
    private static final String PHONE = "13600136000";

    private void openFirstScreen(String number) {
        System.setProperty("gatewayauth.phone_number", number);
        server.settings.realNameAction = false;
        initAndLogin();
        awaitScreen(FirstLoginFragment.class);
    }

    // One-tap login with this device's number from the first screen
    @Test
    public void oneTapLogsInWithTheDeviceNumber() {
        openFirstScreen(PHONE);
        assertEquals(View.VISIBLE, view("wy_fast_login_btn").getVisibility());
        click("wy_fast_login_btn");
        await(() -> !game.heard.isEmpty());
        assertTrue(game.heard.get(0).startsWith("ok:"));
        assertEquals(server.userByName(PHONE).id, game.data.getUid());
        assertNull(dialog());
    }

    // type "4" starts one-tap at once, and a real-name action asks for the real name before the game hears
    @Test
    public void typeFourStartsOneTapAndAsksForTheRealName() {
        System.setProperty("gatewayauth.phone_number", PHONE);
        server.settings.realNameAction = true;
        initSdk();
        await(() -> FastLoginManager.getInstance().tokenObtained);
        privacySeen();
        WyGame.sIResultLoginInfo = game;
        WyGameManager.loginByType4();
        awaitScreen(RealNameFragment.class);
        assertTrue(game.heard.isEmpty());
        click("wy_close_real_name_btn");
        await(() -> !game.heard.isEmpty());
        assertEquals(server.userByName(PHONE).id, game.data.getUid());
    }

    // without a device number the one-tap choice is hidden and the other ways stay open
    @Test
    public void noDeviceNumberHidesOneTap() {
        openFirstScreen("");
        assertEquals(View.GONE, view("wy_fast_login_btn").getVisibility());
        assertTrue(WyGameManager.fastLoginDisabled);
        assertEquals(View.VISIBLE, view("wy_login_choices_ll").getVisibility());
    }

    // a token the server cannot resolve ends the login with its message to the game
    @Test
    public void refusedTokenReachesTheGame() {
        openFirstScreen("10086");
        click("wy_fast_login_btn");
        await(() -> !game.heard.isEmpty());
        assertEquals("fail:一键登录失败，请使用其他方式登录", game.heard.get(0));
    }
}
