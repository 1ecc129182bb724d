/*
 * Checks role reporting through WyGame.commitRoleInfo against the test server after a visitor
 * login. It also checks the copy kept in AppConfig.testRoleInfo in the test environment, and that
 * pay and role calls are refused once the player has logged out. Server writes are awaited because
 * the calls return before the server has received them.
 */
package com.lorlenix.wygamesdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.config.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class CommitRoleTest extends VisitorTestBase {

    /**
     * Builds the role for whoever is logged in now, so it must be called after visitorLogin has
     * set AppConfig.uid.
     */
    private static RoleInfo role() {
        RoleInfo role = new RoleInfo();
        role.setUid(AppConfig.uid);
        role.setGameServerId("s1");
        role.setRoleId("7");
        role.setRoleName("Ann");
        role.setRoleLev("3");
        role.setIsCreateRole("1");
        return role;
    }

    // commit role: the server stores the logged-in player's role
    @Test
    public void commitRoleIsStored() {
        visitorLogin();
        WyGame.commitRoleInfo(role());
        await(() -> !server.roles().isEmpty());
        // RoleInfo fields arrive under the server keys uid, server_id, role_id, role_name,
        // role_level and is_create.
        Map<String, String> stored = server.roles().get(0);
        assertEquals(AppConfig.uid, stored.get("uid"));
        assertEquals("s1", stored.get("server_id"));
        assertEquals("7", stored.get("role_id"));
        assertEquals("Ann", stored.get("role_name"));
        assertEquals("3", stored.get("role_level"));
        assertEquals("1", stored.get("is_create"));
    }

    // commit role: the test environment keeps the last role reported
    @Test
    public void testEnvironmentKeepsRole() {
        server.settings.environment = "test";
        visitorLogin();
        WyGame.commitRoleInfo(role());
        // The kept text is built from the role's name, id and level, in that order.
        await(() -> "name:Ann; id:7; Lev:3".equals(AppConfig.testRoleInfo));
    }

    // after logout, pay and commit role ask to log in and reach no server
    @Test
    public void afterLogoutPayAndRoleAreRefused() {
        visitorLogin();
        WyGame.logout();
        PaymentInfo info = new PaymentInfo();
        info.setOrderAmount("6");
        Recorder<String> pay = new Recorder<>();
        WyGame.pay(activity, info, pay);
        assertEquals(str("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
        // Resetting the toast record makes the next assertion about commitRoleInfo's toast and not
        // pay's.
        ShadowToast.reset();
        WyGame.commitRoleInfo(role());
        assertEquals(str("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
        // Idling the main looper lets any posted fragment transaction run before checking that no
        // pay dialog was added.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("wy_pay_dialog"));
        assertTrue(pay.heard.isEmpty() && server.orders().isEmpty() && server.roles().isEmpty());
    }
}
