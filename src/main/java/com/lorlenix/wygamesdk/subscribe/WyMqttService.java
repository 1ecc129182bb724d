/*
 * Keeps a single MQTT subscription per process for the current user and turns its messages into
 * on-screen overlays. Each connect first closes the earlier client, then builds a new one and
 * publishes it in the shared client field before connecting. The Paho callbacks compare their own
 * client with that field, so a replaced client neither subscribes nor delivers messages. A
 * message's payload is decoded on the client's thread and handed to the main thread, where handle
 * parses it and dispatches on its type.
 */
package com.lorlenix.wygamesdk.subscribe;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.AdUtil;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * Push messages for the logged-in user. Connects to the broker that init names
 * (AppConfig.mqttUrl, e.g. tcp://host:1883) with the uid and token as user name and password,
 * subscribes to wygame/{appId}/user/{uid} (QoS 1, again after each reconnect), and turns each JSON
 * message into an overlay on the main thread:
 * <pre>
 * {"type":"marquee", "title", "tag", "msg", "text", "second", "r", "g", "b", "is_bold":true, "action", "index"}
 *     → WyGameManager.showMarquee (see MarqueeFrameView)
 * {"type":"popup", "uri":"wygame://popup?url=...&amp;width=300&amp;height=200&amp;close_button=1"}
 *     → WyGameManager.openPopupFromUri (action=close in the uri closes the popup)
 * {"type":"popup_dialog", "url", "width", "height" (dp), "shade_close", "is_alpha", "close_button", "action", "good_index"}
 *     → WyGameManager.showPopupDialog (its result is logged)
 * {"type":"notice", "title", "msg"}
 *     → WyGameManager.notifyFloatBall
 * </pre>
 */
public final class WyMqttService {

    /**
     * Created lazily in getInstance under the class lock, and kept for the life of the process.
     */
    private static WyMqttService instance;

    /**
     * handle shows views and dialogs, so messages arriving on Paho's threads are posted through
     * this handler to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written only under this object's monitor (in connect and in disconnect's synchronized
     * block). It is volatile because isCurrent reads it on Paho's threads without that monitor.
     */
    private volatile MqttAsyncClient client;

    private WyMqttService() {
    }

    public static synchronized WyMqttService getInstance() {
        if (instance == null) {
            instance = new WyMqttService();
        }
        return instance;
    }

    /**
     * Replaces any earlier connection with one for this user.
     */
    public static void subscribe(String uid, String token) {
        // connect is synchronized, so two users subscribing at once end with exactly one client:
        // the later call closes the earlier call's client.
        getInstance().connect(uid, token);
    }

    /**
     * For appId "a" and uid "u1", this gives "wygame/a/user/u1".
     */
    static String topicFor(String uid) {
        return "wygame/" + AppConfig.appId + "/user/" + uid;
    }

    private synchronized void connect(String uid, String token) {
        // This runs before the checks below, so a call with an empty uid or no broker still closes
        // the previous user's client and leaves no subscription.
        disconnect();
        if (TextUtils.isEmpty(AppConfig.mqttUrl) || TextUtils.isEmpty(uid)) {
            LogUtil.error("mqtt: no broker or no uid, not subscribing");
            return;
        }
        final String topic = topicFor(uid);
        try {
            // A fresh random client id and in-memory persistence are used for each connect, so
            // nothing carries over from a previous user's client.
            final MqttAsyncClient c = new MqttAsyncClient(AppConfig.mqttUrl, MqttAsyncClient.generateClientId(),
                    new MemoryPersistence());
            c.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // connect may replace or drop c before its connection completes, and a stale
                    // client must not subscribe.
                    if (!isCurrent(c)) {
                        // Dropped by disconnect while it was still connecting; closed off the
                        // client's own callback thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                close(c);
                            }
                        }).start();
                        return;
                    }
                    try {
                        // Clean sessions make the broker forget subscriptions on each new
                        // connection, so this runs on every connectComplete, including automatic
                        // reconnects.
                        c.subscribe(topic, 1);
                        LogUtil.info("mqtt: subscribed to " + topic);
                    } catch (MqttException e) {
                        LogUtil.error("mqtt: subscribe failed: " + e);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    LogUtil.error("mqtt: connection lost: " + cause);
                }

                @Override
                public void messageArrived(String t, MqttMessage message) {
                    // Messages still buffered in a replaced client are dropped here rather than
                    // shown to the new user.
                    if (!isCurrent(c)) {
                        return;
                    }
                    // Only the decoded string crosses to the main thread.
                    final String text = new String(message.getPayload(), StandardCharsets.UTF_8);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handle(text);
                        }
                    });
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken deliveryToken) {
                    // This client only subscribes.
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // A clean session together with automatic reconnect means each reconnect arrives at
            // connectComplete with no subscriptions, and they are set up again there.
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            // The broker authenticates with the uid as the user name. The password is sent only
            // when the token is non-empty.
            options.setUserName(uid);
            if (!TextUtils.isEmpty(token)) {
                options.setPassword(token.toCharArray());
            }
            // Current before connecting: connectComplete checks it.
            client = c;
            // The connect is asynchronous, and the listener only logs the outcome. Subscribing
            // happens in connectComplete, not in onSuccess.
            c.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.info("mqtt: connected to " + AppConfig.mqttUrl);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable e) {
                    LogUtil.error("mqtt: connect to " + AppConfig.mqttUrl + " failed: " + e);
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            // The field is cleared so that any callback from c treats it as stale.
            client = null;
            LogUtil.error("mqtt: " + e);
        }
    }

    /**
     * The client is swapped out under the lock but closed outside it. Callbacks therefore see it
     * as stale at once, and the lock is not held while the close waits up to a second.
     */
    public void disconnect() {
        MqttAsyncClient c;
        synchronized (this) {
            c = client;
            client = null;
        }
        if (c != null) {
            close(c);
        }
    }

    /**
     * Read on the client's threads without the lock, so closing under the lock cannot wait on them.
     */
    private boolean isCurrent(MqttAsyncClient c) {
        // Compares references, not client ids: every connect creates a new client object.
        return c == client;
    }

    private static void close(MqttAsyncClient c) {
        try {
            // No quiesce time, then at most 1000 ms to wait for the disconnect. A failure here is
            // only logged, so close below still runs.
            c.disconnectForcibly(0, 1000);
        } catch (MqttException e) {
            LogUtil.info("mqtt: disconnect: " + e);
        }
        try {
            c.close();
        } catch (MqttException e) {
            LogUtil.info("mqtt: close: " + e);
        }
    }

    static void handle(String text) {
        // JsonUtils returns null for malformed JSON. Fields absent from the message stay at their
        // defaults: null strings, 0 ints and false booleans.
        PushMessage m = JsonUtils.fromJson(text, PushMessage.class);
        if (m == null || m.type == null) {
            LogUtil.error("mqtt: unreadable message " + text);
            return;
        }
        switch (m.type) {
            case "marquee":
                // currentActivity is passed as it is, without the null check that popup_dialog
                // makes.
                WyGameManager.showMarquee(WyGameManager.currentActivity, m.title, m.tag, m.msg, m.text,
                        m.second, m.r, m.g, m.b, m.is_bold, m.action, m.index);
                break;
            case "popup":
                // A popup message without a uri is ignored and nothing is logged.
                if (!TextUtils.isEmpty(m.uri)) {
                    WyGameManager.openPopupFromUri(m.uri);
                }
                break;
            case "popup_dialog":
                if (WyGameManager.currentActivity == null || TextUtils.isEmpty(m.url)) {
                    LogUtil.error("mqtt: popup dialog without activity or url");
                    break;
                }
                // Width and height arrive in dp. For example, 300 dp at density 2.0 gives
                // (int)(600 + 0.5) = 600 px, and a missing size gives 0 px.
                WyGameManager.showPopupDialog(WyGameManager.currentActivity, AdUtil.dp2px(m.width),
                        AdUtil.dp2px(m.height), ResourceUtils.formatUrl(m.url), m.shade_close, m.is_alpha,
                        m.close_button, m.action, m.good_index, new IResult<String>() {
                            @Override
                            public void onSuccess(String data) {
                                LogUtil.info("mqtt popup dialog result: " + data);
                            }

                            @Override
                            public void onFail(String msg) {
                                LogUtil.info("mqtt popup dialog closed: " + msg);
                            }
                        });
                break;
            case "notice":
                WyGameManager.notifyFloatBall(m.title, m.msg);
                break;
            default:
                // Unknown types are logged and otherwise ignored.
                LogUtil.error("mqtt: unknown message type " + m.type);
        }
    }

    /**
     * One push message; which fields count depends on type.
     */
    static final class PushMessage {
        /**
         * Gson fills these fields by matching JSON keys to field names, so renaming a field
         * changes the key it reads.
         */
        String type;
        String title;
        String tag;
        String msg;
        String text;
        String second;
        String r;
        String g;
        String b;
        boolean is_bold;
        String action;
        String index;
        String uri;
        String url;
        /**
         * These sizes are in dp and become 0 when absent from the JSON.
         */
        int width;
        int height;
        /**
         * These become false when absent from the JSON.
         */
        boolean shade_close;
        boolean is_alpha;
        boolean close_button;
        String good_index;
    }
}
