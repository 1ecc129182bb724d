/*
 * Entry point the game calls, which hands each request on to WyGameManager. Before handing it on,
 * each call stores the game's listener in a public static field, and other SDK classes later read
 * that field to report the result. There is one slot per kind of result, so a newer call replaces
 * the older listener, except where login and pay guard the listener of a request already under
 * way. The activity lifecycle methods keep WyGameManager.currentActivity pointing at the
 * foreground activity and show or hide the float ball to match.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.visitor.VisitorPresenter;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.RegisterAccountListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.view.WyActivityManager;

/**
 * The SDK's public entry: a game calls these, and the SDK reports back through the listeners kept
 * here.
 */
public final class WyGame {

    /**
     * Shared with the rest of the SDK, which reads these fields to report back; each holds only
     * the latest listener of its kind.
     */
    public static IResult<String> sIResultInit;
    public static IResult<LoginInfo> sIResultLoginInfo;
    public static IResult<String> sIResultPay;
    public static IResult<String> sIResultCoinPay;
    public static IResult<String> sShowAdsListener;
    public static IResult<RealNameInfo> sIResultRealName;
    public static SwitchAccountListener sSwitchAccountListener;
    public static OnExitListener sOnExitListener;
    public static RegisterAccountListener sRegisterAccountListener;
    /**
     * Starts at zero; nothing in this class changes it.
     */
    public static int sLoginSuccessTimes = 0;

    private WyGame() {
    }

    public static void init(Activity activity, String appId, String appSecret, boolean landscape,
                            IResult<String> listener) {
        // The context is set before init so that resource lookups made during init resolve.
        ResourceUtils.setContext(activity.getApplicationContext());
        sIResultInit = listener;
        // The listener is stored before init starts, so it is already in place when the init
        // result comes back.
        WyGameManager.init(appId, appSecret, activity, landscape);
    }

    /**
     * A login refused while the dialog is up leaves the listener of the one under way.
     */
    public static void login(Activity activity, IResult<LoginInfo> listener) {
        // With initState 2 and the dialog already logging in, the new listener is dropped; when
        // initState is anything else, or no login is under way, it replaces the old one.
        if (WyGameManager.initState != 2 || !LoginViewDialogFrame.isLoggingIn) {
            sIResultLoginInfo = listener;
        }
        // Called in every case; WyGameManager decides whether to start a login.
        WyGameManager.login(activity, false);
    }

    public static void pay(Activity activity, PaymentInfo paymentInfo, IResult<String> listener) {
        pay(activity, paymentInfo, listener, false);
    }

    public static void coinPay(Activity activity, PaymentInfo paymentInfo, IResult<String> listener) {
        pay(activity, paymentInfo, listener, true);
    }

    /**
     * The listener hears this call's refusal; while another pay is under way, its listeners and
     * isCoinPay are put back after.
     */
    private static void pay(Activity activity, PaymentInfo paymentInfo, IResult<String> listener, boolean coin) {
        // Takes a snapshot of the current pay state before this call overwrites it, so the state
        // can be put back below.
        boolean paying = WyGameManager.isPaying;
        boolean wasCoin = WyGameManager.isCoinPay;
        IResult<String> payListener = sIResultPay;
        IResult<String> coinListener = sIResultCoinPay;
        if (coin) {
            sIResultCoinPay = listener;
        } else {
            sIResultPay = listener;
        }
        // Set before the call so that WyGameManager.pay knows which kind of pay this is.
        WyGameManager.isCoinPay = coin;
        WyGameManager.pay(activity, paymentInfo, false);
        // Only when a pay was already under way: for example, a coin pay arriving during a normal
        // pay leaves sIResultPay, sIResultCoinPay and isCoinPay as they were before.
        if (paying) {
            sIResultPay = payListener;
            sIResultCoinPay = coinListener;
            WyGameManager.isCoinPay = wasCoin;
        }
    }

    public static void commitRoleInfo(RoleInfo roleInfo) {
        WyGameManager.commitRoleInfo(roleInfo);
    }

    public static void setSwitchAccountListener(SwitchAccountListener listener) {
        sSwitchAccountListener = listener;
    }

    public static void switchAccount() {
        WyGameManager.switchAccount();
    }

    public static void logout() {
        WyGameManager.logout();
    }

    public static void exit(Activity activity, OnExitListener listener) {
        sOnExitListener = listener;
        WyGameManager.showExitDialog(activity);
    }

    /**
     * Login through an account the game already holds (channel path).
     */
    public static void apiLogin(String openId, String token, String name, String ex) {
        WyGameManager.apiLogin(openId, token, name, ex);
    }

    public static void payViaApi(PaymentInfo paymentInfo) {
        WyGameManager.payViaApi(paymentInfo);
    }

    public static void adView(String label, String orderId, String orderInfo, String key, String sign) {
        WyGameManager.adView(label, orderId, orderInfo, key, sign);
    }

    public static void showAds(Activity activity, String id, String coord, IResult<String> listener) {
        sShowAdsListener = listener;
        WyGameManager.showAds(activity, id, coord);
    }

    public static void onCreate(Activity activity) {
        ResourceUtils.setContext(activity.getApplicationContext());
        // Each lifecycle callback refreshes currentActivity, so later SDK dialogs open over the
        // activity in front.
        WyGameManager.currentActivity = activity;
        WyActivityManager.getInstance().addActivity(activity);
    }

    public static void onStart(Activity activity) {
        WyGameManager.currentActivity = activity;
    }

    public static void onRestart(Activity activity) {
        WyGameManager.currentActivity = activity;
    }

    public static void onResume(Activity activity) {
        WyGameManager.currentActivity = activity;
        // The ball is shown only if init enabled it and a user is signed in, meaning uid is not
        // empty.
        if (InitUtil.isShowFloatBall && !TextUtils.isEmpty(AppConfig.uid)) {
            WyGameManager.showFloatBall();
        }
    }

    public static void onPause(Activity activity) {
        // Hidden whenever the activity leaves the foreground; onResume shows it again.
        WyGameManager.hideFloatBall();
    }

    public static void onStop(Activity activity) {
        WyGameManager.hideFloatBall();
    }

    public static void onDestroy(Activity activity) {
        WyActivityManager.getInstance().removeActivity(activity);
        // Only when the destroyed activity is the current one; if another activity is current, its
        // float ball and reference stay.
        if (WyGameManager.currentActivity == activity) {
            WyGameManager.removeFloatBall();
            WyGameManager.currentActivity = null;
        }
    }

    /**
     * The WeChat app answers an auth request with an intent to the game's activity; its code goes
     * on to the visitor presenter's WeChat login.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        IWXAPI wxApi = WyGameManager.getWxApi();
        // With no WeChat API the intent is ignored.
        if (wxApi != null) {
            wxApi.handleIntent(intent, VisitorPresenter.wxHandler);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only refreshes currentActivity; the request code, result code and data are not used.
        WyGameManager.currentActivity = activity;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // No SDK part asks for a permission at run time.
    }
}
