package com.lorlenix.wygamesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import wyserver.SdkServer;

public class InitTest extends SdkTestBase {

    private final Recorder<String> init = new Recorder<>();

    private void init(String secret) {
        WyGame.init(activity, APP_ID, secret, true, init);
        await(() -> !init.heard.isEmpty());
    }

    private static String str(String name) {
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }

    private static String unusedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    // init: a good id and secret fill the settings, report the launch and reach state 2
    @Test
    public void initWithGoodIdAndSecretReachesStateTwo() {
        server.settings.channelNum = "1";
        init(APP_SECRET);
        assertEquals("ok:初始化成功", init.heard.get(0));
        assertEquals(2, WyGameManager.initState);
        assertEquals("1", FusionUtil.getInstance().channelNum);
        assertEquals("wx_stand_in", AppConfig.wxAppId);
        assertEquals(APP_ID, server.launches().get(0).get("app_id"));
    }

    // init: an empty secret shows the parameter error and sends nothing
    @Test
    public void emptySecretShowsParameterError() {
        WyGame.init(activity, APP_ID, "", true, init);
        assertEquals(str("wy_init_parameter_error") + ":true  false", ShadowToast.getTextOfLatestToast());
        assertEquals(0, WyGameManager.initState);
        assertTrue(init.heard.isEmpty() && server.launches().isEmpty());
    }

    // init: the server refuses a wrong secret and the game hears why
    @Test
    public void wrongSecretIsRefused() {
        init("wrong_secret");
        assertEquals("fail:签名错误", init.heard.get(0));
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, WyGameManager.initState);
    }

    // init: a base URL that does not answer is retried, then the next one is used and remembered
    @Test
    public void deadFirstBaseUrlFallsThroughToNext() throws Exception {
        RetrofitUtils.BaseUrlLists.add(0, unusedUrl());
        init(APP_SECRET);
        assertEquals("ok:初始化成功", init.heard.get(0));
        assertEquals(1, server.launches().size());
        assertEquals("1", SpUtils.getInstance().getString("base_url_index"));
    }

    // init: when no base URL answers the game hears the connection error
    @Test
    public void noBaseUrlAnsweringFails() throws Exception {
        RetrofitUtils.BaseUrlLists.set(0, unusedUrl());
        init(APP_SECRET);
        assertEquals("fail:" + str("wy_client_server_error"), init.heard.get(0));
        assertEquals(0, WyGameManager.initState);
    }

    // init: redirect answers, one after another, move init and later requests to the last named server
    @Test
    public void redirectIsFollowed() throws Exception {
        SdkServer other = new SdkServer();
        SdkServer last = new SdkServer();
        other.settings.apps.put(APP_ID, APP_SECRET);
        last.settings.apps.put(APP_ID, APP_SECRET);
        other.start();
        last.start();
        try {
            server.settings.redirectUrl = other.url();
            other.settings.redirectUrl = last.url();
            init(APP_SECRET);
            assertEquals("ok:初始化成功", init.heard.get(0));
            assertEquals(last.url(), AppConfig.redirectUrl);
            assertEquals(1, last.launches().size());
            assertTrue(server.launches().isEmpty());
        } finally {
            other.stop();
            last.stop();
        }
    }

    // init: a login asked for while init runs opens the login dialog once init ends
    @Test
    public void loginDuringInitRunsAfterInit() {
        WyGame.init(activity, APP_ID, APP_SECRET, true, init);
        WyGame.login(activity, null);
        assertEquals(1, WyGameManager.initState);
        assertTrue(activity.getFragmentManager().findFragmentByTag("wy_login_view_type") == null);
        await(() -> !init.heard.isEmpty() && activity.getFragmentManager().findFragmentByTag("wy_login_view_type") != null);
        assertTrue(LoginViewDialogFrame.isShowing && LoginViewDialogFrame.isLoggingIn);
        WyGameManager.onLoginViewResult(false, null, "");
    }
}
