/*
 * Test helpers built on SdkTestBase's activity: lookups of ids and strings by resource name, a
 * depth-first search for text in the activity's views, builders for RoleInfo and PaymentInfo, and
 * visitorLogin. visitorLogin drives the login dialog until the listener hears a result.
 */
package com.lorlenix.wygamesdk;

import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

/** Helpers for the overlay and channel tests: a login from the login dialog, views and strings by name. */
public abstract class OverlayTestBase extends SdkTestBase {

    protected static int id(String name) {
        return ResourceUtils.getId(name, "id");
    }

    protected static String str(String name) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }

    protected View onActivity(String name) {
        return activity.findViewById(id(name));
    }

    protected View ball() {
        View notice = onActivity("wy_float_ball_notice_tv");
        // Returns the view two parents above wy_float_ball_notice_tv, or null when that text view
        // is not on the activity.
        return notice == null ? null : (View) notice.getParent().getParent();
    }

    protected TextView textOnActivity(String part) {
        return findText(activity.findViewById(android.R.id.content), part);
    }

    /**
     * Searches depth-first, checking each view before its children, and returns the first TextView
     * whose text contains part. An empty part therefore matches the first TextView reached.
     */
    private static TextView findText(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, so only
        // ViewGroups are searched into.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected DialogFragment dialog(String tag) {
        // Null when no fragment has the tag; a tagged fragment that is not a DialogFragment throws
        // ClassCastException.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    protected static RoleInfo role(String uid, String server, String id, String name, String level) {
        RoleInfo role = new RoleInfo();
        role.setUid(uid);
        role.setGameServerId(server);
        role.setRoleId(id);
        role.setRoleName(name);
        role.setRoleLev(level);
        return role;
    }

    protected static PaymentInfo order(String amount, String cpBillNo) {
        PaymentInfo order = new PaymentInfo();
        order.setOrderAmount(amount);
        order.setSubject("gems");
        // The subject is always "gems"; only the amount and bill number vary.
        order.setCpBillNo(cpBillNo);
        return order;
    }

    protected Recorder<LoginInfo> visitorLogin() {
        // The server settings and the stored flag are set before WyGame.login starts.
        server.settings.mobileAction = false;
        server.settings.realNameAction = false;
        SpUtils.getInstance().putBoolean("wy_user_privacy_is_show", true);
        Recorder<LoginInfo> login = new Recorder<>();
        WyGame.login(activity, login);
        // && binds before ||, so the wait ends when a result has arrived or the visitor button
        // exists and is shown.
        await(() -> !login.heard.isEmpty() || visitorButton() != null && visitorButton().isShown());
        // Clicks only when the listener has heard nothing, so a login that finished without the
        // dialog is not clicked again.
        if (login.heard.isEmpty()) {
            visitorButton().performClick();
        }
        // Also waits for the login dialog to close, so the test continues on the bare activity.
        await(() -> !login.heard.isEmpty() && !LoginViewDialogFrame.isShowing);
        return login;
    }

    private View visitorButton() {
        DialogFragment login = dialog("wy_login_view_type");
        // Null while the dialog is absent or its view is not created yet.
        return login == null || login.getView() == null ? null : login.getView().findViewById(id("wy_visitor_login_btn"));
    }
}
