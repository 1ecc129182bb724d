/*
 * Checks the login dialog on a landscape 800×400 dp screen: the pixel width of its content frame
 * and where the BACK key leads between screens. Each step clicks a view by resource name, waits
 * for the next screen fragment in the content frame, and presses BACK on the dialog's own window.
 */
package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w800dp-h400dp-land")
public class LoginDialogTest extends LoginTestBase {

    /**
     * Sends a full BACK press, key down and then key up, to the dialog window rather than the
     * activity. It then drains the main looper so fragment changes take effect before the next
     * assertion.
     */
    private static void pressBack() {
        Dialog dialog = dialog().getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The login dialog opens at its layout's width, and BACK walks back through its screens but not off the first or the recovery screen.
    @Test
    public void opensAtLayoutWidthAndBackReturnsToPreviousScreen() {
        initAndLogin();
        float density = activity.getResources().getDisplayMetrics().density;
        // The frame must be 320 dp wide, converted to pixels; at a density of 2 that is 640 px.
        assertEquals(Math.round(320 * density), dialog().getView().findViewById(ResourceUtils.getId("wy_content_fl", "id")).getWidth());
        // A single line shows that the button's label was not wrapped at this width.
        assertEquals(1, ((TextView) view("wy_phone_login_btn")).getLineCount());
        click("wy_phone_login_btn");
        awaitScreen(PhoneLoginFragment.class);
        pressBack();
        awaitScreen(FirstLoginFragment.class);
        pressBack();
        // A second BACK on the first screen must neither change the screen nor dismiss the dialog.
        assertTrue(screen() instanceof FirstLoginFragment && dialog().getDialog().isShowing());
        click("wy_account_login_btn");
        awaitScreen(WyAccountRegisterOrLoginFragment.class);
        click("wy_forget_pwd_tv");
        awaitScreen(RecoverPwdFragment.class);
        pressBack();
        // BACK on the recovery screen is ignored, so the screen stays put.
        assertTrue(screen() instanceof RecoverPwdFragment);
    }
}
