/*
 * Exercises the fusion path, where the server's channel number makes WyGame hand login, pay, ads
 * and exit to ChannelSdk. ChannelSdk's report strings are read back from its shared list. A
 * BillingServer subclass lets a test decide whether the server counts an order as paid. Each test
 * starts on channel 3 through the Before method, and the last reinitialises on channel 1 to show
 * that the SDK's own path still reports to the channel.
 */
package com.lorlenix.wygamesdk.fusion;

import static org.junit.Assert.*;

import android.os.Process;

import com.lorlenix.channel.ChannelSdk;
import com.lorlenix.wygamesdk.OverlayTestBase;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import wyserver.SdkServer;

public class ChannelPathTest extends OverlayTestBase {

    /**
     * Test server whose charge answer is the pays flag; the flag is volatile so a change made by
     * the test is seen by whichever thread calls charge.
     */
    static final class BillingServer extends SdkServer {
        volatile boolean pays = true;

        @Override
        protected boolean charge(Order order) {
            return pays;
        }
    }

    /**
     * ChannelSdk is a singleton, so this is the list the channel appends its reports to.
     */
    private final List<String> reports = ChannelSdk.getInstance().getReports();

    @Override
    protected SdkServer newServer() {
        return new BillingServer();
    }

    @Before
    public void channelThree() {
        server.settings.channelNum = "3";
        initSdk();
    }

    private Recorder<LoginInfo> channelLogin() {
        Recorder<LoginInfo> login = new Recorder<>();
        WyGame.login(activity, login);
        // Returns once any result has arrived; callers check whether it is ok or fail.
        await(() -> !login.heard.isEmpty());
        return login;
    }

    // With channel "3" a player logs in, pays, commits a role, sees an ad, reports a view and exits.
    @Test
    public void channelPlayerLogsInPaysCommitsRoleShowsAdsAndExits() {
        Recorder<LoginInfo> login = channelLogin();
        String uid = login.data.getUid();
        // A successful channel login reports login:<uid> and creates no float ball.
        assertTrue(login.heard.get(0), login.heard.get(0).startsWith("ok:"));
        assertTrue(reports.contains("login:" + uid));
        assertNull(ball());

        Recorder<String> pay = new Recorder<>();
        WyGame.pay(activity, order("6", "cp-1"), pay);
        await(() -> !pay.heard.isEmpty());
        // Channel pay answers with the channel's own failure text.
        assertEquals("fail:unpaid", pay.heard.get(0));

        WyGame.commitRoleInfo(role(uid, "s1", "r7", "Ann", "3"));
        // The role reaches the channel as server|id|name|level and is also stored on the server.
        await(() -> reports.contains("role:s1|r7|Ann|3"));
        assertEquals("r7", server.roles().get(0).get("role_id"));

        Recorder<String> ads = new Recorder<>();
        WyGame.showAds(activity, "slot1", "0,0", ads);
        await(() -> !ads.heard.isEmpty());
        assertEquals("fail:no fill", ads.heard.get(0));

        // adView reaches the server with the current uid; exit later sends a second ad report
        // labelled exit.
        WyGame.adView("reward", "o1", "info", "k", "sig");
        await(() -> server.adReports().size() == 1);
        assertEquals(uid, server.adReports().get(0).get("uid"));
        assertEquals("reward", server.adReports().get(0).get("label"));

        List<String> exits = new ArrayList<>();
        WyGame.exit(activity, () -> exits.add("exit"));
        await(() -> !exits.isEmpty() && server.adReports().size() == 2);
        assertEquals("exit", server.adReports().get(1).get("label"));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // Rule: the channel's player is one server account per device, named by the channel; the subscribe action is read.
    @Test
    public void channelLoginIsBoundToTheDeviceAndReadsActions() {
        server.settings.subscribe = true;
        // Logging in twice on one device gives the same uid, while isSubscribe follows the
        // server's setting at each login.
        String first = channelLogin().data.getUid();
        assertTrue(AppConfig.isSubscribe);
        server.settings.subscribe = false;
        assertEquals(first, channelLogin().data.getUid());
        assertFalse(AppConfig.isSubscribe);
        // The account name made by the channel starts with player_ and is the server user's name.
        assertTrue(AppConfig.account.startsWith("player_"));
        assertEquals(AppConfig.account, server.user(first).name);
    }

    // Error paths: a refused or unreachable channel login fails to the game; logged out, ads and ad views stay shut; exit without the game's listener only reports.
    @Test
    public void refusedOrUnreachableLoginAdsWhileLoggedOutAndExitWithoutListener() {
        Recorder<LoginInfo> login = new Recorder<>();
        // The recorder is set directly because apiLogin is called without WyGame.login.
        WyGame.sIResultLoginInfo = login;
        WyGame.apiLogin("open1", "", "n", "");
        await(() -> login.heard.size() == 1);
        assertEquals("fail:渠道登录失败", login.heard.get(0));

        Recorder<String> ads = new Recorder<>();
        WyGame.showAds(activity, "slot1", "0,0", ads);
        // While logged out, showAds answers at once with the please-log-in failure.
        assertEquals("fail:" + str("wy_please_login_first"), ads.heard.get(0));
        WyGame.adView("reward", "o1", "info", "k", "sig");
        // A second refused login is awaited, so any report adView might send would already be on
        // the server before checking there is none.
        WyGame.apiLogin("open1", "", "n", "");
        await(() -> login.heard.size() == 2);
        assertTrue(server.adReports().isEmpty());

        // With no exit listener, exit only sends the exit report: the activity stays open and the
        // process is not killed.
        WyGame.exit(activity, null);
        await(() -> server.adReports().stream().anyMatch(r -> "exit".equals(r.get("label"))));
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Stopping the server makes the next login fail with the network string instead of the
        // channel's refusal.
        server.stop();
        WyGame.apiLogin("open1", "tok", "n", "");
        await(() -> login.heard.size() == 3);
        assertEquals("fail:" + str("wy_login_fail_please_check_network"), login.heard.get(2));
    }

    // Rules of channel pay: a bad amount never reaches the channel, one pay at a time, a paid order reported through the API.
    @Test
    public void channelPayRules() {
        channelLogin();
        Recorder<String> pay = new Recorder<>();
        // A non-numeric amount fails at once with the fill-in string and never reaches the
        // channel.
        WyGame.pay(activity, order("six", "cp-bad"), pay);
        assertEquals("fail:" + str("wy_fill_in_completely"), pay.heard.get(0));

        PaymentInfo order = order("6", "cp-2");
        WyGame.pay(activity, order, pay);
        // The duplicate gets the busy toast; with the first pay's result that makes two answers,
        // and the third pay makes three, but only the first and third reach the channel, hence two
        // pay reports.
        WyGame.pay(activity, order, pay);
        assertEquals(str("wy_paying_please_retry"), ShadowToast.getTextOfLatestToast());
        await(() -> pay.heard.size() == 2);
        WyGame.pay(activity, order, pay);
        await(() -> pay.heard.size() == 3);
        assertEquals(2, reports.stream().filter(r -> r.startsWith("pay:cp-2|6")).count());
        assertFalse(reports.stream().anyMatch(r -> r.startsWith("pay:cp-bad")));

        // payViaApi checks the order on the server: a paid order answers ok:<orderId> and carries
        // channel 3 in its fields.
        WyGame.payViaApi(order);
        await(() -> pay.heard.size() == 4);
        SdkServer.Order paid = server.orders().get(0);
        assertEquals("ok:" + paid.orderId, pay.heard.get(3));
        assertEquals("3", paid.fields.get("channel"));
        ((BillingServer) server).pays = false;
        WyGame.payViaApi(order);
        await(() -> pay.heard.size() == 5);
        assertEquals("fail:订单未支付", pay.heard.get(4));
    }

    // Rule: on the SDK's own path (channel "1") a new account, its login and its role are still reported to the channel.
    @Test
    public void ownPathReportsRegisterLoginAndRoleToTheChannel() {
        // Switching to channel 1 needs a fresh initSdk; the visitor's register and login reports
        // still reach the channel.
        server.settings.channelNum = "1";
        initSdk();
        String uid = visitorLogin().data.getUid();
        assertTrue(reports.contains("register:visitor|" + uid));
        assertTrue(reports.contains("login:" + uid));
        WyGame.commitRoleInfo(role(uid, "s2", "r2", "Cy", "5"));
        await(() -> reports.contains("role:s2|r2|Cy|5"));
    }
}
