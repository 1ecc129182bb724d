/*
 * Checks the SDK's MQTT push against a real mosquitto broker, started once for the class on a free
 * loopback port. Before each test the fake server is given the broker URL and the subscribe flag.
 * A publisher client then connects and also listens on wygame/#, so publishAndSettle can tell when
 * the broker has passed a message on. Tests log in as a visitor, publish JSON to
 * wygame/APP_ID/user/uid, and look for marquee text, popup web views, the popup dialog or a notice
 * on the activity. After each test the SDK's service and the publisher are disconnected.
 */
package com.lorlenix.wygamesdk.subscribe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lorlenix.wygamesdk.OverlayTestBase;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.utils.AdUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MqttPushTest extends OverlayTestBase {

    /**
     * Static because one broker process serves every test in the class and is restarted in place
     * by the restart test.
     */
    private static Process broker;
    private static String brokerUrl;
    private static int port;
    private static File conf;

    private MqttClient publisher;
    private final List<String> delivered = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startBroker() throws Exception {
        // Binding port 0 lets the system pick a free loopback port; the socket is closed again so
        // mosquitto can bind that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        // The broker's log sits beside the config file and is also removed on exit.
        new File(conf.getPath() + ".log").deleteOnExit();
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes(StandardCharsets.UTF_8));
        brokerUrl = "tcp://127.0.0.1:" + port;
        launchBroker();
    }

    private static void launchBroker() throws Exception {
        // Output and errors are appended to one log, so a restarted broker adds to the same file.
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(conf.getPath() + ".log"))).start();
        // Tries a TCP connect every 50 ms for up to 10 s. It fails early if the process has
        // already exited, for example when the port could not be bound.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
            try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !broker.isAlive()) {
                    throw new AssertionError("mosquitto did not start", e);
                }
            }
        }
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        // destroy asks the process to terminate; waitFor blocks until it has exited, so
        // launchBroker can bind the same port again.
        ProcessHandle.of(broker.pid()).ifPresent(ProcessHandle::destroy);
        broker.waitFor();
    }

    @Before
    public void clients() throws MqttException {
        server.settings.mqttUrl = brokerUrl;
        server.settings.subscribe = true;
        publisher = new MqttClient(brokerUrl, MqttClient.generateClientId(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        // Automatic reconnect lets the publisher come back after the broker restart, which the
        // restart test awaits via isConnected.
        options.setAutomaticReconnect(true);
        publisher.connect(options);
        // The wildcard hears every user topic, including ones the SDK does not listen on, so
        // delivered counts what the broker passed on whoever it was for.
        publisher.subscribe("wygame/#", 1, (topic, message) -> delivered.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
    }

    @After
    public void closeClients() throws MqttException {
        // Disconnects the SDK's client so it hears nothing published during the next test.
        WyMqttService.getInstance().disconnect();
        publisher.disconnectForcibly(0, 1000);
        publisher.close();
    }

    /**
     * Arguments alternate key and value, and LinkedHashMap keeps their order. For example,
     * json("type", "marquee", "text", "x") gives {"type":"marquee","text":"x"}.
     */
    private static String json(Object... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return new Gson().toJson(map);
    }

    private static String marquee(String text) {
        return json("type", "marquee", "text", text);
    }

    private void publish(String uid, String json) {
        try {
            // QoS 1 and not retained: a message sent before anyone subscribes is not kept for a
            // later subscriber.
            publisher.publish("wygame/" + APP_ID + "/user/" + uid, json.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            throw new AssertionError(e);
        }
    }

    private static void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Passes a clock condition to await, so the time is spent inside await's loop rather than
        // in a plain sleep.
        await(() -> System.currentTimeMillis() > end);
    }

    private void publishUntilShown(String uid, String json, String text) {
        // Republishes every 300 ms until the text shows, for up to 10 s. Right after login the SDK
        // may not be subscribed yet, and an unretained message sent then is lost.
        for (long end = System.currentTimeMillis() + 10000; textOnActivity(text) == null; pump(300)) {
            assertTrue("not shown: " + json, System.currentTimeMillis() < end);
            publish(uid, json);
        }
    }

    private void publishAndSettle(String uid, String json) {
        // First waits for the publisher's own copy, which shows the broker handled the message,
        // then allows 500 ms for any SDK reaction; tests use this before asserting that something
        // did not show.
        int before = delivered.size();
        publish(uid, json);
        await(() -> delivered.size() > before);
        pump(500);
    }

    // Logged in with the subscribe action, a marquee, a popup, a popup dialog and a notice pushed to the uid show.
    @Test
    public void pushedMessagesShowOnTheActivity() {
        initSdk();
        String uid = visitorLogin().data.getUid();

        // The marquee carries a title, a tag, its text and r; the tag must appear as its own text
        // view.
        publishUntilShown(uid, json("type", "marquee", "title", "Event", "tag", "HOT", "text", "Double XP", "r", "255"), "Double XP");
        assertNotNull(textOnActivity("HOT"));

        publish(uid, json("type", "popup", "uri", "wygame://popup?url=127.0.0.1%3A8081%2Fevent&width=300&height=200"));
        await(() -> onActivity("wy_popup_web") != null);
        assertEquals("http://127.0.0.1:8081/event", shadowOf((WebView) onActivity("wy_popup_web")).getLastLoadedUrl());
        assertEquals(AdUtil.dp2px(300), onActivity("wy_popup_box_fl").getLayoutParams().width);

        // action and good_index are appended to the url as a query, and the width of 320 sizes the
        // dialog window.
        publish(uid, json("type", "popup_dialog", "url", "http://127.0.0.1/shop", "width", 320, "action", "buy", "good_index", "2"));
        await(() -> dialog("wy_popup_dialog") != null && dialog("wy_popup_dialog").getView() != null);
        DialogFragment shop = dialog("wy_popup_dialog");
        assertEquals("http://127.0.0.1/shop?action=buy&good_index=2",
                shadowOf((WebView) shop.getView().findViewById(id("wy_popup_web"))).getLastLoadedUrl());
        assertEquals(AdUtil.dp2px(320), shop.getDialog().getWindow().getAttributes().width);

        publish(uid, json("type", "notice", "title", "Mail", "msg", "a new gift"));
        // A notice shows its title and message joined as "title: msg".
        await(() -> textOnActivity("Mail: a new gift") != null);
    }

    // Rules: only the user's own topic is heard, bad messages show nothing and break nothing, and logout stops the push.
    @Test
    public void ownTopicOnlyBadMessagesIgnoredLogoutStops() {
        initSdk();
        String uid = visitorLogin().data.getUid();
        publishUntilShown(uid, marquee("warm up"), "warm up");

        // Sent to another uid's topic, which the SDK is not listening on.
        publishAndSettle("someone-else", marquee("not for you"));
        assertNull(textOnActivity("not for you"));
        // A non-JSON string, a JSON array, an unknown type, no type, a popup without uri, a
        // popup_dialog with a non-numeric width and a popup_dialog without url.
        for (String bad : new String[]{"not json", "[1,2]", json("type", "dance"), json("text", "no type"), json("type", "popup"),
                json("type", "popup_dialog", "url", "127.0.0.1/x", "width", "wide"), json("type", "popup_dialog")}) {
            publishAndSettle(uid, bad);
        }
        assertNull(onActivity("wy_popup_web"));
        assertNull(dialog("wy_popup_dialog"));
        // A marquee after the bad messages still shows, so they did not stop the listener.
        publishAndSettle(uid, marquee("still listening"));
        assertNotNull(textOnActivity("still listening"));

        WyGame.logout();
        publishAndSettle(uid, marquee("after logout"));
        assertNull(textOnActivity("after logout"));
    }

    // Rule: without the subscribe action the SDK does not listen.
    @Test
    public void noSubscribeActionNoPush() {
        server.settings.subscribe = false;
        initSdk();
        String uid = visitorLogin().data.getUid();
        // Waits before publishing so the SDK would have had time to subscribe, had it been going
        // to.
        pump(500);
        publishAndSettle(uid, marquee("unheard"));
        assertNull(textOnActivity("unheard"));
    }

    // Rule: after the broker comes back the SDK reconnects and subscribes again.
    @Test
    public void resubscribesAfterBrokerRestart() throws Exception {
        initSdk();
        String uid = visitorLogin().data.getUid();
        publishUntilShown(uid, marquee("before restart"), "before restart");
        // The broker comes back on the same port and config, so the SDK's broker URL stays valid.
        stopBroker();
        launchBroker();
        // The publisher must reconnect on its own before it can publish again.
        await(publisher::isConnected);
        publishUntilShown(uid, marquee("after restart"), "after restart");
    }

    // Rule: a login as another user moves the subscription to the new uid.
    @Test
    public void aNewLoginReplacesTheSubscription() {
        initSdk();
        String uid = visitorLogin().data.getUid();
        publishUntilShown(uid, marquee("for first"), "for first");
        // Calls the login callback directly as a new user with uid 20002, which should move the
        // subscription from the visitor's uid.
        WyGameManager.loginCallback.onSuccess(new LoginInfo("20002", "token2"));
        publishUntilShown("20002", marquee("for second"), "for second");
        publishAndSettle(uid, marquee("old user"));
        assertNull(textOnActivity("old user"));
    }
}
