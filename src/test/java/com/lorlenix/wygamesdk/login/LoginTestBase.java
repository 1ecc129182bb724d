/*
 * Shared helpers for tests of the login dialog, which is found by its fragment tag on the SDK's
 * current activity. The current screen is whatever fragment sits in the dialog's content frame,
 * and views are looked up in it by resource name. So view and click only work once awaitScreen has
 * seen that screen with its view built. Each test starts with the logging-in flag cleared and the
 * server's mobile and real-name actions off. The game field records what the login listener hears.
 */
package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Login dialog helpers: screens are found in the dialog's wy_content_fl, views by resource name. */
public abstract class LoginTestBase extends SdkTestBase {

    /**
     * This is the listener handed to WyGame.login; tests read its heard list for the count of
     * results and its data for the latest LoginInfo.
     */
    protected final Recorder<LoginInfo> game = new Recorder<>();

    @Before
    public void freshLoginState() {
        LoginViewDialogFrame.isLoggingIn = false;
        server.settings.mobileAction = false;
        server.settings.realNameAction = false;
    }

    protected void initAndLogin() {
        initSdk();
        WyGame.login(activity, game);
        // Returns only once the first login screen has a view, so callers can click on it at once.
        awaitScreen(FirstLoginFragment.class);
    }

    /** A visitor login from the choices, through the privacy screen of a first login; its uid. */
    protected String visitorLogin() {
        // The count is taken before the click, so the test can check that nothing reached the game
        // while the privacy screen was up and can then wait for the new result.
        int heard = game.heard.size();
        click("wy_visitor_login_btn");
        awaitScreen(UserAgreementFragment.class);
        assertTrue(game.heard.size() == heard);
        click("wy_back_login_btn");
        await(() -> game.heard.size() > heard);
        return game.data.getUid();
    }

    /** Runs what is due on the main looper for a second of real time, its clock stopped: for answers that must not come. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // Idling every 10 ms lets work posted from other threads during that second run on the
        // main thread. Nothing scheduled later on the looper's own clock fires.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than cutting the wait short without notice.
                throw new AssertionError(e);
            }
        }
    }

    protected static DialogFragment dialog() {
        return (DialogFragment) WyGameManager.currentActivity.getFragmentManager().findFragmentByTag("wy_login_view_type");
    }

    protected static Fragment screen() {
        DialogFragment dialog = dialog();
        // Returns null while no dialog exists or once it has lost its host, so await conditions
        // can poll this before the dialog appears and after it closes.
        return dialog == null || dialog.getHost() == null ? null
                : dialog.getChildFragmentManager().findFragmentById(ResourceUtils.getId("wy_content_fl", "id"));
    }

    protected static View view(String id) {
        return screen().getView().findViewById(ResourceUtils.getId(id, "id"));
    }

    protected static void click(String id) {
        view(id).performClick();
    }

    protected static void awaitScreen(Class<?> type) {
        // Also waits for the view, because the fragment can already be in the frame before its
        // view is created, and view() would then fail.
        await(() -> type.isInstance(screen()) && screen().getView() != null);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(String name) {
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }
}
