/*
 * Tests the real-name step. With both server actions on, a visitor login continues past the bind
 * prompt and reaches the real-name screen. realName is set as the SDK's real-name listener before
 * the login starts, so it hears each verification result alongside the game's login result.
 */
package com.lorlenix.wygamesdk.login.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.login.LoginFlowBase;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RealNameTest extends LoginFlowBase {
    private final Recorder<RealNameInfo> realName = new Recorder<>();

    @Before
    public void openRealName() {
        server.settings.mobileAction = true;
        server.settings.realNameAction = true;
        WyGame.sIResultRealName = realName;
        initAndLogin();
        privacySeen();
        click("wy_visitor_login_btn");
        awaitScreen(AskBindPhoneFragment.class);
        click("wy_continue_login_btn");
        awaitScreen(RealNameFragment.class);
    }

    /**
     * The toast is reset before the click so a check can tell a new message from one left by an
     * earlier submit.
     */
    private void submit(String name, String id) {
        type("wy_real_name_et", name);
        type("wy_real_id_card_et", id);
        ShadowToast.reset();
        click("wy_finish_btn");
    }

    // After the bind prompt a good ID number passes, the game hears it and the login ends
    @Test
    public void goodIdNumberPasses() {
        submit("张三", "11010519491231002X");
        await(() -> !game.heard.isEmpty());
        assertEquals("实名认证成功", toast());
        assertEquals("11010519491231002X", realName.data.getIdCard());
        assertEquals("张三", realName.data.getName());
        assertTrue(server.user(game.data.getUid()).verified);
        // Settling afterwards checks that no second real-name result arrives late.
        settle();
        assertEquals(1, realName.heard.size());
    }

    // a wrong check digit or an empty name is refused at once; an impossible date by the server
    @Test
    public void wrongIdNumbersAreRefused() {
        submit("张三", "110105194912310021");
        // These local refusals show their toast straight away, without an await, and realName
        // hears nothing from them.
        assertEquals("请输入正确的身份证号码", toast());
        submit("", "11010519491231002X");
        assertEquals("请输入正确的身份证号码", toast());
        assertTrue(realName.heard.isEmpty());
        submit("张三", "110105194902300020");
        // This number passes the local check and is refused by the server. The failure reaches the
        // real-name listener and a toast, while the login stays on hold.
        await(() -> !realName.heard.isEmpty());
        assertEquals("fail:身份证号码格式错误", realName.heard.get(0));
        assertEquals("身份证号码格式错误", toast());
        assertTrue(screen() instanceof RealNameFragment);
        assertTrue(game.heard.isEmpty());
    }
}
