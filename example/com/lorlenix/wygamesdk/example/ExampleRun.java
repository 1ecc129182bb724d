/*
 * A Robolectric test that runs the example game end to end against a local SdkServer and prints
 * each step. It registers the example's app id and secret, sets realNameAction to false, adds the
 * server's url to RetrofitUtils.BaseUrlLists, then drives init, login, role commit, pay, switch
 * account, logout and exit by calling the game's methods and tapping views in SDK dialogs. run
 * advances the main looper while also sleeping in real time, so work from other threads can land
 * between steps. Finally it opens WebGameActivity on a temporary HTML file, and the server is
 * stopped in finally.
 */
package com.lorlenix.wygamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import wyserver.SdkServer;

/**
 * Runs the example: the server stand-in on 127.0.0.1, the example game through init, login, role,
 * pay, switch account, logout and exit, then WebGameActivity on a local page.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * Each step advances the main looper clock by 50 ms and sleeps 20 ms of real time so
     * background threads can post their results; run(1500) makes 30 steps.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * The view is looked up by id name in every showing dialog, and the last match in
     * getShownDialogs wins. If no dialog holds it, view stays null and performClick throws, which
     * fails the test.
     */
    private static void click(String idName) throws InterruptedException {
        View view = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(ResourceUtils.getId(idName, "id")) != null) {
                view = dialog.findViewById(ResourceUtils.getId(idName, "id"));
            }
        }
        System.out.println("  (the player taps " + idName + ")");
        view.performClick();
        // The wait after each tap gives the screen it opens, or the request it sends, time to
        // finish.
        run(1500);
    }

    @Test
    public void example() throws Exception {
        SdkServer server = new SdkServer();
        // The app id and secret are the same ones that ExampleGameActivity passes to init.
        server.settings.apps.put(ExampleGameActivity.APP_ID, ExampleGameActivity.APP_SECRET);
        server.settings.realNameAction = false;
        server.start();
        System.out.println("server stand-in at " + server.url());
        // The url is added before the activity is built, because building the activity runs
        // onCreate and with it init.
        RetrofitUtils.BaseUrlLists.add(server.url());
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            run(1500);
            game.login();
            run(1000);
            // These taps follow the login dialogs in order, and each id must be on a showing
            // dialog when it is tapped.
            click("wy_visitor_login_btn");
            click("wy_continue_login_btn");
            click("wy_back_login_btn");
            game.commitRole();
            run(1000);
            System.out.println("role stored by the server: " + server.roles());
            game.pay();
            run(1500);
            click("wy_pay_btn");
            click("wy_pay_close_btn");
            // The second login goes through wy_other_login_way_iv before the visitor button.
            WyGame.switchAccount();
            run(1500);
            click("wy_other_login_way_iv");
            click("wy_visitor_login_btn");
            click("wy_continue_login_btn");
            WyGame.logout();
            run(500);
            // The logout outcome is read from the latest toast.
            System.out.println("logout: " + ShadowToast.getTextOfLatestToast());
            game.exit();
            run(500);
            click("wy_dialog_confirm_btn");

            // A temporary file gives WebGameActivity a file URI to load; it is passed in the
            // "webGameUrl" extra.
            File page = File.createTempFile("game", ".html");
            Files.write(page.toPath(), "<html><body>H5 game</body></html>".getBytes(StandardCharsets.UTF_8));
            Intent intent = new Intent(game, WebGameActivity.class)
                    .putExtra("webGameUrl", page.toURI().toString());
            WebGameActivity web = Robolectric.buildActivity(WebGameActivity.class, intent).setup().get();
            WebView webView = web.findViewById(ResourceUtils.getId("web_game_view", "id"));
            System.out.println("WebGameActivity loaded " + shadowOf(webView).getLastLoadedUrl());
        } finally {
            // The server is stopped in finally, so it is also stopped when a step fails.
            server.stop();
        }
    }
}
