/*
 * Stand-in for the channel SDK that the SDK's channel path (fusion.FusionUtil) hands login, pay,
 * exit and reports to. A plain stand-in with no service behind it: login answers with an id bound
 * to this device (kept in its own preferences from the first login on), pay always answers unpaid,
 * exit answers at once, and reports are logged and kept in memory.
 */
package com.lorlenix.channel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChannelSdk {

    public interface LoginListener {
        void onLogin(String openId, String token, String name);
    }

    public interface PayListener {
        void onPayResult(boolean paid, String msg);
    }

    public interface ExitListener {
        void onExit();
    }

    private static final String TAG = "ChannelSdk";
    private static final ChannelSdk INSTANCE = new ChannelSdk();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> reports = new CopyOnWriteArrayList<>();

    private ChannelSdk() {
    }

    public static ChannelSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Answers with this device's player: the same open id every time, a new session token each time.
     */
    public void login(Activity activity, final LoginListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("channel_sdk", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", deviceId).apply();
        }
        final String openId = "ch" + deviceId;
        final String token = UUID.randomUUID().toString();
        final String name = "player_" + deviceId.substring(0, 6);
        Log.i(TAG, "login " + openId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLogin(openId, token, name);
            }
        });
    }

    public void pay(Activity activity, String orderNo, String amount, String subject, final PayListener listener) {
        report("pay", orderNo + "|" + amount + "|" + subject);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(false, "unpaid");
            }
        });
    }

    public void exit(Activity activity, final ExitListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit();
            }
        });
    }

    /**
     * @param event such as register, login, role, exit
     */
    public void report(String event, String data) {
        reports.add(event + ":" + data);
        Log.i(TAG, "report " + event + ": " + data);
    }

    /**
     * Every report so far, oldest first, as "event:data".
     */
    public List<String> getReports() {
        return reports;
    }
}
