package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlenix.ads.AdService;
import com.lorlenix.channel.ChannelSdk;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.AdUtil;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.view.WyActivityManager;

/**
 * The channel SDK side. On the channel path (channelNum "" or "3") WyGameManager hands login, pay
 * and exit here; ads and the register, login, role and exit reports come here on every path.
 */
public final class FusionUtil {

    private static FusionUtil instance;

    /**
     * The channel, from init data.
     */
    public String channelNum = "";

    private FusionUtil() {
    }

    public static synchronized FusionUtil getInstance() {
        if (instance == null) {
            instance = new FusionUtil();
        }
        return instance;
    }

    /**
     * Reports a successful login (AppConfig.uid) to the channel.
     */
    public void fusionLogin() {
        ChannelSdk.getInstance().report("login", AppConfig.uid);
    }

    /**
     * Channel-path login: the channel's player becomes a server login (Api.fusionLogin), which ends
     * in WyGameManager.loginCallback.
     */
    public void fusionLogin(Activity activity) {
        ChannelSdk.getInstance().login(activity, new ChannelSdk.LoginListener() {
            @Override
            public void onLogin(String openId, String token, String name) {
                Api.getInstance().fusionLogin(openId, token, name, "");
            }
        });
    }

    /**
     * Reports a new account to the channel.
     *
     * @param type the login way that created it
     */
    public void fusionRegister(String type, String uid) {
        ChannelSdk.getInstance().report("register", type + "|" + uid);
    }

    /**
     * Channel-path pay. A paid order is reported to the server (Api.fusionPay), whose answer goes to
     * WyGameManager.payCallback; any other answer goes there as a failure.
     */
    public void fusionPayAction(Activity activity, final PaymentInfo paymentInfo) {
        WyGameManager.isPaying = true;
        ChannelSdk.getInstance().pay(activity, paymentInfo.getCpBillNo(), paymentInfo.getOrderAmount(),
                paymentInfo.getSubject(), new ChannelSdk.PayListener() {
                    @Override
                    public void onPayResult(boolean paid, String msg) {
                        WyGameManager.isPaying = false;
                        if (paid) {
                            Api.getInstance().fusionPay(paymentInfo);
                        } else {
                            WyGameManager.payCallback.onFail(msg);
                        }
                    }
                });
    }

    /**
     * On the channel path the channel's exit ends the game the way the exit dialog does (the game's
     * OnExitListener, then the SDK's teardown); otherwise the exit is only reported to the channel.
     */
    public void exitGame(Activity activity) {
        if (!TextUtils.isEmpty(channelNum) && !channelNum.equals("3")) {
            ChannelSdk.getInstance().report("exit", AppConfig.uid);
            return;
        }
        ChannelSdk.getInstance().exit(activity, new ChannelSdk.ExitListener() {
            @Override
            public void onExit() {
                AdUtil.reportEvent("", String.valueOf(System.currentTimeMillis()));
                if (WyGame.sOnExitListener != null) {
                    WyGame.sOnExitListener.onExit();
                    WyGameManager.removeFloatBall();
                    WyMqttService.getInstance().disconnect();
                    WyActivityManager.getInstance().appExit(ResourceUtils.getContext());
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    public void fusionSendRoleInfo(RoleInfo roleInfo) {
        ChannelSdk.getInstance().report("role", roleInfo.getGameServerId() + "|" + roleInfo.getRoleId()
                + "|" + roleInfo.getRoleName() + "|" + roleInfo.getRoleLev());
    }

    /**
     * Shows an ad from the ad service; the game's sShowAdsListener hears it shown or not.
     *
     * @param coord where on screen the ad goes
     */
    public void fusionShowAds(Activity ac, String id, String coord) {
        AdService.getInstance().show(ac, id, coord, new AdService.AdListener() {
            @Override
            public void onAdShow(String placementId) {
                if (WyGame.sShowAdsListener != null) {
                    WyGame.sShowAdsListener.onSuccess(placementId);
                }
            }

            @Override
            public void onAdFail(int code, String msg) {
                LogUtil.info("ad " + code + ": " + msg);
                if (WyGame.sShowAdsListener != null) {
                    WyGame.sShowAdsListener.onFail(msg);
                }
            }
        });
    }
}
