/*
 * Tests phone-number login against the test server. Setup opens the phone screen from the first
 * screen with the privacy flag already set, so no privacy step gets in the way. One test logs in
 * with the SMS code the server sent and checks the countdown on the code button. The other feeds
 * invalid input and checks each refusal toast.
 */
package com.lorlenix.wygamesdk.login.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.lorlenix.wygamesdk.login.LoginFlowBase;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PhoneLoginTest extends LoginFlowBase {
    private static final String PHONE = "13800138000";

    @Before
    public void openPhoneScreen() {
        // Both server actions are off, so a successful login goes straight to the game with no
        // bind or real-name screen.
        server.settings.mobileAction = false;
        server.settings.realNameAction = false;
        initAndLogin();
        privacySeen();
        awaitScreen(FirstLoginFragment.class);
        click("wy_phone_login_btn");
        awaitScreen(PhoneLoginFragment.class);
    }

    // Phone login with the SMS code the server sent; the code button waits out its countdown
    @Test
    public void logsInWithTheCodeFromTheServer() {
        type("wy_phone_num_et", PHONE);
        typeSmsCode(PHONE);
        Button getCode = (Button) view("wy_get_verification_code_btn");
        // Right after a code is sent, the button stays disabled for its countdown.
        assertFalse(getCode.isEnabled());
        // Advancing the looper clock by 61 s runs out the countdown without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("重新获取", getCode.getText().toString());
        click("wy_login_btn");
        await(() -> !game.heard.isEmpty());
        assertTrue(game.heard.get(0).startsWith("ok:"));
        assertEquals(server.userByName(PHONE).id, game.data.getUid());
        assertEquals(PHONE, server.userByName(PHONE).phone);
    }

    // empty number, malformed number, empty code and a wrong code are refused; no code goes to a malformed number
    @Test
    public void refusesBadInput() {
        // Each row is a number, a code and the expected toast. The toast is reset after each row
        // so the next await cannot match the previous message.
        String[][] cases = {{"", "1", "手机号不能为空"}, {"12345", "1", "请输入正确的手机号"},
                {PHONE, "", "请输入验证码"}, {PHONE, "000000x", "验证码错误"}};
        for (String[] c : cases) {
            type("wy_phone_num_et", c[0]);
            type("wy_verification_code_et", c[1]);
            click("wy_login_btn");
            await(() -> c[2].equals(toast()));
            ShadowToast.reset();
        }
        // Ten digits, one short of the 11 in PHONE. The code request is refused, so the server
        // holds no code for this number.
        type("wy_phone_num_et", "1380013800");
        click("wy_get_verification_code_btn");
        assertEquals("请输入正确的手机号", toast());
        assertNull(server.lastSmsCode("1380013800"));
        assertTrue(game.heard.isEmpty());
        assertTrue(screen() instanceof PhoneLoginFragment);
    }
}
