/*
 * Provides the visitor-login helpers for SDK tests. visitorLogin initialises the SDK, starts
 * WyGame.login and clicks the visitor button, while view finds a shown view in the login dialog's
 * current screen and str reads a string resource.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

/** Logs in as a visitor through the login dialog, with no bind-phone, real-name or privacy screen. */
public abstract class VisitorTestBase extends SdkTestBase {

    /**
     * Receives the game's login results; subclasses read its heard list and data.
     */
    protected final Recorder<LoginInfo> login = new Recorder<>();

    protected void visitorLogin() {
        initSdk();
        WyGame.login(activity, login);
        clickVisitor(activity);
    }

    protected void clickVisitor(Activity on) {
        // These settings must be in place before the button is clicked, because they decide which
        // screens follow it.
        server.settings.mobileAction = false;
        server.settings.realNameAction = false;
        SpUtils.getInstance().putBoolean("wy_user_privacy_is_show", true);
        // The success counter is recorded first, so the wait below ends on this login and not an
        // earlier one.
        int before = WyGame.sLoginSuccessTimes;
        await(() -> view(on, "wy_visitor_login_btn") != null);
        view(on, "wy_visitor_login_btn").performClick();
        await(() -> WyGame.sLoginSuccessTimes > before);
    }

    protected static View view(Activity on, String id) {
        DialogFragment dialog = (DialogFragment) on.getFragmentManager().findFragmentByTag("wy_login_view_type");
        // A dialog without a host is detached, so it is treated as no dialog.
        if (dialog == null || dialog.getHost() == null) {
            return null;
        }
        Fragment screen = dialog.getChildFragmentManager().findFragmentById(ResourceUtils.getId("wy_content_fl", "id"));
        View root = screen == null ? null : screen.getView();
        View view = root == null ? null : root.findViewById(ResourceUtils.getId(id, "id"));
        // A view that exists but is hidden also gives null, so awaits on view(...) != null wait
        // until it is visible.
        return view != null && view.isShown() ? view : null;
    }

    protected static String str(String name) {
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }
}
