/*
 * Before each test, starts an SdkServer that knows one app id and secret and points
 * RetrofitUtils.BaseUrlLists at it. It then sets up a plain Robolectric activity and calls
 * WyGame.onCreate on it. After each test the server is stopped. await pumps the main looper so
 * callbacks from io threads can land, and Recorder captures what an IResult hears.
 */
package com.lorlenix.wygamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import wyserver.SdkServer;

/**
 * Starts the server stand-in on 127.0.0.1 and a host activity; each test class runs in its own JVM
 * (surefire reuseForks=false), so the SDK's static state starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_ID = "test_app";
    protected static final String APP_SECRET = "test_secret";

    protected SdkServer server;
    protected ActivityController<Activity> controller;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        // newServer is overridable, so a subclass can supply a differently built server; the app
        // entry is added to it before it starts.
        server = newServer();
        server.settings.apps.put(APP_ID, APP_SECRET);
        server.start();
        // The list is static, so it is cleared first; it must hold the server's URL before
        // RetrofitUtils.getInstance first runs, because the base URL is read only once.
        RetrofitUtils.BaseUrlLists.clear();
        RetrofitUtils.BaseUrlLists.add(server.url());
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        WyGame.onCreate(activity);
    }

    protected SdkServer newServer() {
        return new SdkServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from the io threads). */
    protected static void await(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time. The condition is checked before each round, so
        // a condition that already holds returns without idling the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the main looper by 50 ms to run posted callbacks, then sleeps 10 ms of real
            // time so io threads can finish their requests.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records what a listener hears: "ok:<data>" or "fail:<msg>". */
    public static final class Recorder<T> implements IResult<T> {
        /**
         * Entries are kept in arrival order; data keeps only the last success.
         */
        public final List<String> heard = new ArrayList<>();
        public T data;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            heard.add("ok:" + data);
        }

        @Override
        public void onFail(String msg) {
            heard.add("fail:" + msg);
        }
    }

    protected void initSdk() {
        Recorder<String> init = new Recorder<>();
        // Waits for the first callback of either kind and does not check whether it was a success.
        WyGame.init(activity, APP_ID, APP_SECRET, true, init);
        await(() -> !init.heard.isEmpty());
    }
}
