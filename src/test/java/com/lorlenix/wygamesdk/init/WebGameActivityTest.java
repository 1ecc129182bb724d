/*
 * Tests WebGameActivity, which hosts the H5 game in a WebView and exposes a WyGameSdk JavaScript
 * bridge. Bridge methods are called on a separate thread named JavaBridge, matching the background
 * thread Android uses for JavaScript interfaces. Their answers are read as the javascript: URLs
 * the activity loads back into the page. Tests cover the choice of page URL, login, pay, role and
 * account switch through the bridge, the channel path, URL interception including the close-splash
 * URL, and the back key. The After method closes any pay dialog and resets the static
 * autoSwitchLogin flag between tests.
 */
package com.lorlenix.wygamesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.VisitorTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WebGameActivityTest extends VisitorTestBase {

    /**
     * Set by start; tests that call start more than once keep only the latest activity, WebView
     * and bridge.
     */
    private WebGameActivity web;
    private WebView webView;
    private WebGameActivity.JsBridge bridge;
    /**
     * URL the activity loads to tell the page about an account switch; tests count it to check the
     * page is told once.
     */
    private static final String SWITCH_NOTICE = "javascript:wySwitchAccountListener()";

    /**
     * Launches the activity through Robolectric; with a null url the intent has no webGameUrl
     * extra, so the activity chooses its own page.
     */
    private void start(String url) {
        Intent intent = new Intent(activity, WebGameActivity.class);
        if (url != null) {
            intent.putExtra("webGameUrl", url);
        }
        web = Robolectric.buildActivity(WebGameActivity.class, intent).setup().get();
        webView = web.findViewById(ResourceUtils.getId("web_game_view", "id"));
        // The bridge object is fetched from the WebView by its interface name, so tests can call
        // its methods directly.
        bridge = (WebGameActivity.JsBridge) shadowOf(webView).getJavascriptInterface("WyGameSdk");
    }

    /**
     * Runs call on a new thread and joins it; an exception on that thread is captured by the
     * handler and rethrown as an AssertionError, so the test fails instead of the thread dying
     * unnoticed.
     */
    private static void js(Runnable call) {
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(call, "JavaBridge");
        thread.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    /**
     * The latest URL the shadow WebView was asked to load, which is how bridge answers are
     * observed.
     */
    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void awaitUrl(String url) {
        await(() -> url.equals(lastUrl()));
    }

    /**
     * wyLogin opens the login dialog on web, clickVisitor completes it, and the page gets the
     * success callback with the new uid and token.
     */
    private void loginThroughBridge() {
        initSdk();
        start(server.url() + "game.html");
        js(bridge::wyLogin);
        clickVisitor(web);
        awaitUrl("javascript:wyLogin_Success_Callback('" + AppConfig.uid + "','" + AppConfig.token + "')");
    }

    /** Puts a WebView that records the URLs it is asked to load in the page's place. */
    private List<String> recordUrls() throws Exception {
        List<String> urls = new ArrayList<>();
        Field field = WebGameActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        field.set(null, new WebView(web) {
            @Override
            public void loadUrl(String url) {
                urls.add(url);
            }
        });
        return urls;
    }

    @After
    public void closeDialogs() {
        // Runs after each test; autoSwitchLogin is static, so it is put back to true for the next
        // test.
        WyGameManager.closePayDialog();
        WebGameActivity.autoSwitchLogin = true;
    }

    // The page comes from the intent's webGameUrl, else from init's default game URL, else its fallback
    @Test
    public void loadsIntentUrlElseDefaultElseFallbackUrl() {
        server.settings.defaultGameUrl = server.url() + "default.html";
        server.settings.fallbackGameUrl = server.url() + "fallback.html";
        initSdk();
        // Each start builds a new activity, so the three URLs come from three separate launches.
        start("file:///android_asset/game.html");
        assertEquals("file:///android_asset/game.html", lastUrl());
        start(null);
        assertEquals(server.url() + "default.html", lastUrl());
        // Emptying the default game URL makes the activity use the fallback.
        AppConfig.defaultGameUrl = "";
        start(null);
        assertEquals(server.url() + "fallback.html", lastUrl());
    }

    // H5 wyLogin: a login answers the success callback, a refused one the fail callback
    @Test
    public void bridgeLoginAnswersSuccessThenFail() {
        loginThroughBridge();
        assertTrue(AppConfig.uid.length() > 0);
        // Changing the app's secret on the server makes the next login fail with the signature
        // error, which reaches the page's fail callback.
        server.settings.apps.put(APP_ID, "changed");
        js(bridge::wyLogin);
        awaitUrl("javascript:wyLogin_Fail_Callback('签名错误')");
    }

    // H5 wyPay: the order JSON becomes an order; the answer and broken JSON reach wyPay_Callback
    @Test
    public void bridgePayWithGoodAndBrokenJson() {
        loginThroughBridge();
        // Order JSON fields map as item to subject, item_id to subject_id and server to server_id,
        // while amount, cp_order_id and role_name keep their names.
        js(() -> bridge.wyPay("{\"order\":{\"server\":\"s1\",\"item\":\"60 gems\",\"item_id\":\"g60\",\"role_id\":\"7\","
                + "\"role_level\":\"3\",\"role_name\":\"Ann\",\"cp_order_id\":\"cp-9\",\"amount\":\"6\","
                + "\"cp_extra_info\":\"x\"},\"user\":{\"id\":\"" + AppConfig.uid + "\"}}"));
        await(() -> !server.orders().isEmpty());
        Map<String, String> order = server.orders().get(0).fields;
        assertEquals("6", order.get("amount"));
        assertEquals("60 gems", order.get("subject"));
        assertEquals("g60", order.get("subject_id"));
        assertEquals("cp-9", order.get("cp_order_id"));
        assertEquals("s1", order.get("server_id"));
        assertEquals("Ann", order.get("role_name"));
        PayDialogFrame pay = (PayDialogFrame) web.getFragmentManager().findFragmentByTag("wy_pay_dialog");
        // The click waits until the pay button is enabled.
        await(() -> pay.getView().findViewById(ResourceUtils.getId("wy_pay_btn", "id")).isEnabled());
        pay.getView().findViewById(ResourceUtils.getId("wy_pay_btn", "id")).performClick();
        // The server's unpaid message comes back through wyPay_Callback.
        awaitUrl("javascript:wyPay_Callback('订单未支付')");
        WyGameManager.closePayDialog();
        // Truncated JSON gets the fill-in string through the same callback.
        js(() -> bridge.wyPay("{\"order\":"));
        awaitUrl("javascript:wyPay_Callback('" + str("wy_fill_in_completely") + "')");
    }

    // H5 wyCommitRoleInfo: the role JSON is stored; broken JSON stores nothing
    @Test
    public void bridgeRoleWithGoodAndBrokenJson() {
        loginThroughBridge();
        // Broken JSON is sent first, so the single stored role below can only be the good one.
        js(() -> bridge.wyCommitRoleInfo("{\"role\":"));
        js(() -> bridge.wyCommitRoleInfo("{\"role\":{\"server\":\"s1\",\"level\":\"3\",\"name\":\"Ann\",\"id\":\"7\","
                + "\"extend\":\"e\"},\"user\":{\"id\":\"" + AppConfig.uid + "\"}}"));
        await(() -> !server.roles().isEmpty());
        Map<String, String> role = server.roles().get(0);
        assertEquals(AppConfig.uid, role.get("uid"));
        assertEquals("s1", role.get("server_id"));
        assertEquals("3", role.get("role_level"));
        assertEquals("Ann", role.get("role_name"));
        assertEquals("7", role.get("role_id"));
        assertEquals("e", role.get("extend"));
        // Waits another half second so that a late second store would show up; the count stays
        // one.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(1, server.roles().size());
    }

    // H5 wySwitchAccount logs out, opens the login dialog and tells the page once
    @Test
    public void bridgeSwitchAccountTellsPageOnce() throws Exception {
        loginThroughBridge();
        // The WebView is swapped only after login, so only the switch's URLs are recorded.
        List<String> urls = recordUrls();
        js(bridge::wySwitchAccount);
        await(() -> web.getFragmentManager().findFragmentByTag("wy_login_view_type") != null);
        assertTrue(LoginViewDialogFrame.isShowing);
        assertEquals("", AppConfig.uid);
        // With autoSwitchLogin left on, the page is told once and the login dialog opens on its
        // own.
        assertEquals(List.of(SWITCH_NOTICE), urls);
        // Ends the open login with a failed result.
        WyGameManager.onLoginViewResult(false, null, "");
    }

    // H5 wyAutoSwitchLogin(false): wySwitchAccount only logs out and tells the page; the page's wyLogin opens the login
    @Test
    public void switchWithoutAutoLoginWaitsForThePage() throws Exception {
        loginThroughBridge();
        // Auto login is turned off before recording starts, so only the switch's URLs are caught.
        js(() -> bridge.wyAutoSwitchLogin(false));
        List<String> urls = recordUrls();
        js(bridge::wySwitchAccount);
        // Idling the main looper lets any posted dialog appear before checking that none did.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(web.getFragmentManager().findFragmentByTag("wy_login_view_type"));
        assertEquals("", AppConfig.uid);
        assertEquals(List.of(SWITCH_NOTICE), urls);
        js(bridge::wyLogin);
        await(() -> web.getFragmentManager().findFragmentByTag("wy_login_view_type") != null);
        WyGameManager.onLoginViewResult(false, null, "");
    }

    // H5 on the channel path: a switch from the page and one from the game each tell the page once
    @Test
    public void channelSwitchTellsPageOnce() throws Exception {
        server.settings.channelNum = "3";
        initSdk();
        start(server.url() + "game.html");
        js(bridge::wyLogin);
        await(() -> lastUrl().startsWith("javascript:wyLogin_Success_Callback"));
        List<String> urls = recordUrls();
        js(bridge::wySwitchAccount);
        // On the channel path the switch first tells the page, then the channel logs in again and
        // the page gets a new success callback.
        await(() -> urls.size() == 2);
        assertEquals(SWITCH_NOTICE, urls.get(0));
        assertTrue(urls.get(1).startsWith("javascript:wyLogin_Success_Callback"));
        // A switch started by the game adds two more URLs, one of them the notice, so the notice
        // appears twice in all.
        WyGame.switchAccount();
        await(() -> urls.size() == 4);
        assertEquals(2, Collections.frequency(urls, SWITCH_NOTICE));
    }

    // The close-splash URL finishes the activity and completes an init left to the page; other sites open outside
    @Test
    public void closeSplashFinishesAndCompletesInit() {
        // With this setting init leaves its callback to the page, so initState stays 1 and nothing
        // is heard until the close-splash URL is loaded.
        server.settings.fireInitCallbackFromWeb = true;
        Recorder<String> init = new Recorder<>();
        WyGame.init(activity, APP_ID, APP_SECRET, true, init);
        await(() -> !server.launches().isEmpty());
        assertTrue(init.heard.isEmpty());
        assertEquals(1, WyGameManager.initState);
        start(server.url() + "game.html");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // URLs on the game's server load in the WebView; intent URLs and other sites are
        // intercepted, and the other site is opened by starting an activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.url() + "next.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://elsewhere"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/page"));
        assertEquals("https://elsewhere.example/page", shadowOf(web).getNextStartedActivity().getDataString());
        assertFalse(web.isFinishing());
        // The close-splash string with a query appended still matches; it finishes the activity
        // and completes init with state 2.
        assertTrue(client.shouldOverrideUrlLoading(webView, str("wy_close_splash") + "?from=page"));
        assertTrue(web.isFinishing());
        assertEquals("ok:初始化成功", init.heard.get(0));
        assertEquals(2, WyGameManager.initState);
    }

    // The back key goes back in the page, else asks to exit
    @Test
    public void backKeyAsksToExit() {
        initSdk();
        start(server.url() + "game.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(webView).setCanGoBack(true);
        // With history, the back key is consumed and goes back once; without history, onKeyDown
        // returns false and the exit dialog shows.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        assertFalse(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(str("wy_are_you_sure_quit_game"),
                ((TextView) exit.findViewById(ResourceUtils.getId("wy_dialog_content_tv", "id"))).getText().toString());
        // Cancel closes the dialog and leaves the activity running.
        exit.findViewById(ResourceUtils.getId("wy_dialog_cancel_btn", "id")).performClick();
        assertFalse(exit.isShowing() || web.isFinishing());
    }
}
