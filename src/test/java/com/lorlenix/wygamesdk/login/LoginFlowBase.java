package com.lorlenix.wygamesdk.login;

import android.widget.EditText;

import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Login-way and after-login tests: clean dialog flags per method, typing, the privacy flag. */
public abstract class LoginFlowBase extends LoginTestBase {

    @Before
    public void resetLoginFlags() {
        LoginViewDialogFrame.isLoggingIn = false;
        LoginViewDialogFrame.isShowing = false;
        LoginViewDialogFrame.callbackEnabled = true;
        WyGameManager.fastLoginDisabled = false;
        WyGameManager.isLoginRequested = false;
    }

    @After
    public void dropPhoneNumber() {
        System.clearProperty("gatewayauth.phone_number");
    }

    protected static void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected static void privacySeen() {
        SpUtils.getInstance().putBoolean("wy_user_privacy_is_show", true);
    }

    /** Asks for a code on the open screen and types the one the server sent to phone. */
    protected void typeSmsCode(String phone) {
        ShadowToast.reset();
        click("wy_get_verification_code_btn");
        await(() -> "验证码已发送".equals(toast()));
        type("wy_verification_code_et", server.lastSmsCode(phone));
    }
}
