/*
 * Holds the SDK's process-wide static state and routes game calls either to the SDK's own login,
 * pay, popup and float-ball views or, when FusionUtil's channelNum is empty or "3", to FusionUtil.
 * init moves initState from 0 to 1, and InitCallback later sets it to 2 or back to 0. login
 * branches on that state and queues itself through LoginViewDialogFrame.isLoggingIn while init
 * runs. loginCallback and payCallback forward results to WyGame's listeners. The pay, popup and
 * login dialogs hide the float ball while open and show it again on close, through
 * InitUtil.isShowFloatBall.
 */
package com.lorlenix.wygamesdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.ball.TestEnv.TestFrameView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo.ResultSendRoleInfoBody;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.fast.FastLoginManager;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.AdUtil;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;
import com.lorlenix.wygamesdk.utils.UriUtil;
import com.lorlenix.wygamesdk.view.CommonDialog;

import okhttp3.ResponseBody;

public final class WyGameManager {

    /**
     * 0 means not initialized or the last init failed, 1 means init is running, and 2 means init
     * succeeded. init writes 1, InitCallback writes 2 or 0, and login treats any other value as an
     * error.
     */
    public static  int initState = 0;
    /**
     * The last activity passed to init or login. InitCallback and showLoginDialog use it to host
     * dialogs, and it stays null until one of those calls runs.
     */
    public static  Activity currentActivity;
    private static boolean isSdkReady = false;
    private static boolean isLandscape = true;
    /**
     * Set by loginCallback and cleared by logout, switchAccount and a failed login. It gates pay,
     * showAds, adView, commitRoleInfo and logout.
     */
    private static boolean isLoggedIn = false;
    /**
     * Set by logout so that the next login call goes through switchAccount instead of opening a
     * fresh login dialog.
     */
    private static boolean isSwitchingAccount = false;
    public static boolean isDebugMode = false;
    /**
     * pay refuses to start while isPaying is true. retryPayDialog reopens the dialog only when
     * isPaying is true and payExtraData is non-empty.
     */
    public static boolean isPaying = false;
    public static String payExtraData = "";
    /**
     * When true, login skips FastLoginManager setup and opens the login dialog directly.
     */
    public static boolean fastLoginDisabled = false;
    /**
     * Stored by login and passed back in by InitCallback's replay. While it is true,
     * onLoginViewResult does not forward the result to loginCallback.
     */
    public static boolean isLoginRequested = false;
    /**
     * Chooses which WyGame pay listener payCallback reports to.
     */
    public static boolean isCoinPay = false;
    /**
     * Counts consecutive failures in initFastLogin. It goes back to 0 only after more than 3
     * failures.
     */
    private static int fastLoginRetryCount = 0;

    private static PayDialogFrame payDialog;
    private static PopupDialogFrame popupDialog;


    private static LoginViewDialogFrame loginDialog;

    /**
     * Static view holders. Each is created on its first show and reused afterwards, and is set
     * back to null only by its remove method, or for the popup and marquee by hide with remove
     * true.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatingView floatBall;
    @SuppressLint("StaticFieldLeak")
    private static TestFrameView testFrame;
    @SuppressLint("StaticFieldLeak")
    private static MarqueeFrameView marqueeFrame;
    @SuppressLint("StaticFieldLeak")
    private static PopupFrameView popupFrame;


    /**
     * Shared result handler that writes the init outcome into initState.
     */
    public static IResult<String> initCallback = new InitCallback();

    /**
     * Success order matters: the login flag and uid are stored first, then the SDK-side views, the
     * channel login and the MQTT subscription are set up, and only then is the game's listener
     * told.
     */
    public static IResult<LoginInfo> loginCallback = new IResult<LoginInfo>() {

        @Override
        public void onSuccess(LoginInfo data) {
            isLoggedIn = true;
            AppConfig.uid = data.getUid();

            // Only channels that use the SDK's own UI get a float ball; an empty channelNum or "3"
            // skips it.
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum)
                    && !FusionUtil.getInstance().channelNum.equals("3")) {
                createFloatBall();
            }
            FusionUtil.getInstance().fusionLogin();

            // Opens the MQTT subscription for this uid and token only when subscriptions are
            // turned on in AppConfig.
            if (AppConfig.isSubscribe) {
                WyMqttService.subscribe(data.getUid(), data.getToken());
            }

            if (WyGame.sIResultLoginInfo != null) {
                WyGame.sIResultLoginInfo.onSuccess(data);
            }

            // Increments WyGame's login-success counter and logs the new value.
            WyGame.sLoginSuccessTimes++;
            Log.i("WkGameTimes", "登录成功次数: " + WyGame.sLoginSuccessTimes);

            // The test frame appears only in the "test" environment and only once an activity has
            // been recorded.
            if (currentActivity != null && AppConfig.environment.equals("test")) {
                showTestFrame();
            }
        }

        @Override
        public void onFail(String msg) {
            // Marks the player logged out so that pay, ads and role reports are refused until the
            // next success.
            isLoggedIn = false;
            LogUtil.info(msg);

            if (WyGame.sIResultLoginInfo != null) {
                WyGame.sIResultLoginInfo.onFail(msg);
            }
        }
    };

    /**
     * Sends a pay result to the coin-pay listener when isCoinPay is true, otherwise to the normal
     * pay listener. If the chosen listener is null, the result is dropped.
     */
    public static IResult<String> payCallback = new IResult<String>() {

        @Override
        public void onSuccess(String data) {
            if (isCoinPay) {
                if (WyGame.sIResultCoinPay != null)
                    WyGame.sIResultCoinPay.onSuccess(data);
            } else
            if (WyGame.sIResultPay != null)
                WyGame.sIResultPay.onSuccess(data);
        }

        @Override
        public void onFail(String msg) {
            if (isCoinPay) {
                if (WyGame.sIResultCoinPay != null)
                    WyGame.sIResultCoinPay.onFail(msg);
            } else
            if (WyGame.sIResultPay != null)
                WyGame.sIResultPay.onFail(msg);
        }
    };

    /**
     * Closes and forgets the pay dialog, then allows the float ball again. The ball still appears
     * only if it exists and AppConfig.floatBallDisabled is false.
     */
    public static void closePayDialog() {
        if (payDialog != null) {
            payDialog.close();
            payDialog = null;
        }

        InitUtil.isShowFloatBall = true;
        showFloatBall();
    }

    /**
     * An empty url does nothing. The first call builds the PopupFrameView and keeps it, and later
     * calls add the new page to that same view.
     */
    public static void showPopup(int width, int height, String url, boolean shade_close,
                                 boolean is_alpha, boolean close_button, String action,
                                 boolean close_docker) {
        if (TextUtils.isEmpty(url)) return;

        if (popupFrame == null) {
            popupFrame = PopupFrameView.get().add(width, height, url,
                    shade_close, is_alpha, close_button, action, close_docker);
        } else popupFrame.add(width, height, url,
                shade_close, is_alpha, close_button, action, close_docker);
    }

    /**
     * When channelNum is empty or "3", exit goes straight to FusionUtil.exitGame with no dialog.
     * Otherwise a confirm dialog is shown, and its ExitDialogListener does the teardown.
     */
    protected static void showExitDialog(final Activity activity) {
        if (TextUtils.isEmpty(FusionUtil.getInstance().channelNum) || FusionUtil.getInstance().channelNum.equals("3")) {
            FusionUtil.getInstance().exitGame(activity);
        } else {
            new CommonDialog(activity,
                    true,
                    ResourceUtils.getResourceId("wy_my_dialog", "style"),
                    ResourceUtils.getString(ResourceUtils.getResourceId("wy_are_you_sure_quit_game", "string")),
                    new ExitDialogListener(activity))
                    .setPositiveButton(ResourceUtils.getString(ResourceUtils.getResourceId("wy_game_confirm", "string")))
                    .setNegativeButton(ResourceUtils.getString(ResourceUtils.getResourceId("wy_game_cancel", "string")))
                    .setTitle(ResourceUtils.getString(ResourceUtils.getResourceId("wy_warm_prompt", "string"))).show();
        }
    }

    /**
     * Always builds a new PopupDialogFrame and replaces the stored reference. It hides the float
     * ball until closePopupDialog runs.
     */
    public static void showPopupDialog(Activity ac, int width, int height, String url,
                                       boolean shade_close, boolean is_alpha, boolean close_button,
                                       String action, String goodIndex, IResult<String> ir) {

        popupDialog = new PopupDialogFrame();
        popupDialog.showPopupDialog(ac, width, height, url,
                shade_close, is_alpha, close_button, action, false, goodIndex, ir);

        InitUtil.isShowFloatBall = false;
        hideFloatBall();
    }

    /**
     * When the player is not logged in, the game's ads listener gets a please-login message
     * through onFail instead.
     */
    public static void showAds(Activity ac, String id, String coord) {
        if (isLoggedIn) {
            FusionUtil.getInstance().fusionShowAds(ac, id, coord);
        } else {
            if (WyGame.sShowAdsListener != null)
                WyGame.sShowAdsListener.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_login_first", "string")));
        }
    }

    /**
     * Reopens the pay dialog after 700 ms, with a null PaymentInfo and the stored payExtraData.
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, such as the main thread.
     */
    public static void retryPayDialog(Activity ac, boolean hideLoading) {
        if (isPaying && !TextUtils.isEmpty(payExtraData)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPayDialog(ac, null, hideLoading);
                }
            }, 700);
        }
    }

    /**
     * Same lazy-create-then-reuse pattern as showPopup: the first call builds the
     * MarqueeFrameView, and later calls add the new entry to it.
     */
    public static void showMarquee(Context ac, String title, String tag, String msg, String text,
                                   String second, String r, String g, String b, boolean is_bold,
                                   String action, String index) {
        if (marqueeFrame == null) {
            marqueeFrame = MarqueeFrameView.get().add(ac, title, tag, msg, text, second,
                    r, g, b, is_bold, action, index);
        } else marqueeFrame.add(ac, title, tag, msg, text, second, r, g, b, is_bold, action, index);
    }

    /**
     * Wraps the account's uid and token in a LoginInfo so that the login-dialog path goes through
     * the same loginCallback steps as any other login. A null accountInfo is ignored.
     */
    private static void notifyLoginSuccess(AccountInfo accountInfo) {
        if (loginCallback != null && accountInfo != null) {
            LoginInfo ms = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            loginCallback.onSuccess(ms);
        }
    }

    protected static void payViaApi(PaymentInfo paymentInfo) {
        Api.getInstance().fusionPay(paymentInfo);
    }

    /**
     * Reads popup settings from the URI's query parameters. The action "close" only hides the
     * popup and keeps the view for reuse. Any other action shows the popup with the url passed
     * through ResourceUtils.formatUrl.
     */
    public static void openPopupFromUri(String uri) {
        String url, action, landscape;
        boolean is_alpha, close_button;
        int width, height;
        boolean shade_close = false, close_docker = false;
        Uri u = Uri.parse(uri);
        url = UriUtil.getParam(u, "url");
        action = UriUtil.getParam(u, "action");
        landscape = UriUtil.getParam(u, "landscape");
        // Only the exact value "1" turns these flags on.
        is_alpha = UriUtil.getParam(u, "is_alpha").equals("1");
        close_button = UriUtil.getParam(u, "close_button").equals("1");

        if (action.equals("close")) {
            hidePopup(false);
        } else {
            // Width and height are given in dp and converted to px. A missing value stays 0. A
            // non-numeric value is logged, and every dimension not yet parsed stays 0. For
            // example, width=abc&height=200 leaves both at 0, because the exception skips the
            // height parse, while width=300&height=abc keeps the converted width and sets height
            // to 0.
            width = height = 0;
            try {
                if (!TextUtils.isEmpty(UriUtil.getParam(u, "width"))) {
                    width = AdUtil.dp2px(Integer.parseInt(UriUtil.getParam(u, "width")));
                }
                if (!TextUtils.isEmpty(UriUtil.getParam(u, "height"))) {
                    height = AdUtil.dp2px(Integer.parseInt(UriUtil.getParam(u, "height")));
                }
            } catch (Exception e) {
                LogUtil.error("popup宽度异常，重置为0");
            }
            shade_close = !TextUtils.isEmpty(UriUtil.getParam(u, "shade_close")) && UriUtil.getParam(u, "shade_close").equals("1");
            close_docker = !TextUtils.isEmpty(UriUtil.getParam(u, "close_docker")) && UriUtil.getParam(u, "close_docker").equals("1");

            if (!TextUtils.isEmpty(url)) {
                showPopup(width, height,
                        ResourceUtils.formatUrl(url),
                        shade_close, is_alpha, close_button,
                        action, close_docker);
            }
        }
    }

    /**
     * Notifications are dropped when no float ball has been created.
     */
    public static void notifyFloatBall(String title, String msg) {
        if (floatBall != null) {
            floatBall.floatBallNotification(title, msg);
        }
    }


    /**
     * The activity and orientation are always recorded, even when init is already running. While
     * initState is 1, a repeat call is only logged. A call after success, when the state is 2,
     * initializes again.
     */
    protected static void init(String appId, String appSecret, Activity activity,
                               boolean landscape) {
        WyGameManager.currentActivity = activity;
        WyGameManager.isLandscape = landscape;

        if (initState == 1) {
            LogUtil.info("init loading");
        } else {
            // Both appId and appSecret must be non-empty. They are stored in AppConfig and
            // persisted through SpUtils before InitUtil.onCreate starts the work.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
                initState = 1;

                AppConfig.appId = appId;
                SpUtils.getInstance().putString("WY_APP_ID", appId);
                AppConfig.appSecret = appSecret;
                SpUtils.getInstance().putString("WY_APP_SECRET", appSecret);

                InitUtil.getInstance().onCreate(activity, landscape);
                LogUtil.infoWithTag("WyGameHandler", "init: startActivity");
            } else {
                // The toast and log show true or false for whether each of the two values was
                // present. initState is left unchanged, so init can be called again.
                ToastUtil.showError(ResourceUtils.getString(ResourceUtils.getResourceId("wy_init_parameter_error", "string"))
                        + ":" + !TextUtils.isEmpty(appId) + "  " + !TextUtils.isEmpty(appSecret));
                LogUtil.error("Failed init, passed parameter exception:appId is "
                        + (!TextUtils.isEmpty(appId)) + "  appSecret is " + !TextUtils.isEmpty(appSecret));
            }
        }
    }

    protected static void apiLogin(String openID, String token, String name, String ex) {
        Api.getInstance().fusionLogin(openID, token, name, ex);
    }

    /**
     * Removes the marquee from view. Only with remove true is the instance dropped, so that the
     * next showMarquee builds a new one.
     */
    public static void hideMarquee(boolean remove) {
        if (marqueeFrame != null) {
            marqueeFrame.remove();
            if (remove) marqueeFrame = null;
        }
    }


    /**
     * The ad view event is silently skipped when the player is not logged in.
     */
    protected static void adView(String label, String orderID, String orderInfo, String key, String sign) {
        if (isLoggedIn) {
            AdUtil.adView(label, orderID, orderInfo, key, sign);
        }
    }

    /**
     * Removes and forgets the popup dialog, then allows the float ball again under the same
     * conditions as showFloatBall.
     */
    public static void closePopupDialog() {
        if (popupDialog != null) {
            popupDialog.onRemove();
            popupDialog = null;
        }

        InitUtil.isShowFloatBall = true;
        showFloatBall();
    }

    /**
     * Any open pay dialog is closed first, which also briefly re-allows the float ball. A new
     * dialog is then opened with the order and payExtraData, and the ball is hidden again.
     */
    private static void showPayDialog(Activity activity, final PaymentInfo orderInfo,
                                      boolean hideLoading) {
        if (payDialog != null) {
            closePayDialog();
            payDialog = null;
        }

        payDialog = PayDialogFrame.newInstance();
        payDialog.show(activity, orderInfo, payExtraData, hideLoading);

        InitUtil.isShowFloatBall = false;
        hideFloatBall();
    }

    /**
     * Removes the popup from view. Only with remove true is the instance dropped, so that the next
     * showPopup builds a new one.
     */
    public static void hidePopup(boolean remove) {
        if (popupFrame != null) {
            popupFrame.remove(remove);
            if (remove) popupFrame = null;
        }
    }

    /**
     * Only when logged in does this clear the login flag and the AppConfig credentials, disconnect
     * MQTT and hide the float ball. It also sets isSwitchingAccount so that the next login call
     * runs switchAccount. If the player is not logged in, only a toast is shown.
     */
    protected static void logout() {
        if (isLoggedIn) {
            isLoggedIn = false;
            isSwitchingAccount = true;

            clearLoginInfo();

            WyMqttService.getInstance().disconnect();
            hideFloatBall();

            ToastUtil.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_login_exit", "string")));
        } else {
            ToastUtil.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_login_first", "string")));
        }
     }

    /**
     * isLoggingIn guards against a second login dialog. It is set here and cleared in
     * onLoginViewResult or by InitCallback's replay. The type string is passed through as given:
     * "0" from login, "1" from switchAccount, and "2" to "4" from the public loginByType methods.
     */
    private static void showLoginDialog(String type) {
        if (!LoginViewDialogFrame.isLoggingIn) {
            LoginViewDialogFrame.isLoggingIn = true;
            if (loginDialog != null) {
                loginDialog = null;
            }
            loginDialog = LoginViewDialogFrame.newInstance();

            loginDialog.show(currentActivity, type);

            InitUtil.isShowFloatBall = false;
            hideFloatBall();
        } else {
            ToastUtil.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_logging_please_retry", "string")));
        }
    }


    /**
     * Bad fields are only logged, and the report is still sent. These are an empty server id,
     * level, name, uid or role id, or a "0" in the server id, level, uid or role id. The isEmpty
     * checks come first, so the "0" checks only run on non-empty values. A create-role flag of "1"
     * is also only logged.
     */
    protected static void commitRoleInfo(final RoleInfo roleInfo) {
        if (TextUtils.isEmpty(roleInfo.getGameServerId()) ||
                TextUtils.isEmpty(roleInfo.getRoleLev()) ||
                TextUtils.isEmpty(roleInfo.getRoleName()) ||
                TextUtils.isEmpty(roleInfo.getUid()) ||
                TextUtils.isEmpty(roleInfo.getRoleId()) ||
                roleInfo.getGameServerId().equals("0")
                || roleInfo.getRoleLev().equals("0")
                || roleInfo.getUid().equals("0")
                || roleInfo.getRoleId().equals("0")) {
            LogUtil.info("角色上报接口参数异常");
        }

        if (roleInfo.getIsCreateRole() != null && roleInfo.getIsCreateRole().equals("1")) {
            LogUtil.info("创角");
        }

        // The report is sent only when logged in. On an "ok" response, the role also goes to
        // FusionUtil when channelNum is non-empty, and in the test environment a name, id and
        // level summary is kept in AppConfig.testRoleInfo.
        if (isLoggedIn) {
            RetrofitUtils.getInstance().sendRoleInfo(
                    RealNameParamsBuilder.getInstance().build(roleInfo),
                    new WyObserver<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            super.onNext(responseBody);
                            // Any failure while reading the response, including a null status, is
                            // caught and printed, so onNext never throws.
                            try {
                                ResultSendRoleInfoBody sendRole = getBody(ResultSendRoleInfoBody.class);
                                if (sendRole != null
                                        && sendRole.getStatus().equals("ok")) {

                                    if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum)) {
                                        FusionUtil.getInstance().fusionSendRoleInfo(roleInfo);
                                    }

                                    // 测试
                                    if (AppConfig.environment.equals("test")) {
                                        AppConfig.testRoleInfo = "name:" + roleInfo.getRoleName()
                                                + "; id:" + roleInfo.getRoleId()
                                                + "; Lev:" + roleInfo.getRoleLev();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }
                    });
        } else {
            ToastUtil.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_login_first", "string")));
        }
    }

    /**
     * Called by switchAccount to reopen the SDK login dialog with type "1".
     */
    private static void loginByType1() {
        showLoginDialog("1");
    }

    public static void loginByType2() {
        showLoginDialog("2");
    }

    public static void loginByType3() {
        showLoginDialog("3");
    }

    public static void loginByType4() {
        showLoginDialog("4");
    }

    /**
     * The ball appears only when it has been created, which happens after a login on a channel
     * with its own UI, and when AppConfig.floatBallDisabled is false.
     */
    public static void showFloatBall() {
        if (!AppConfig.floatBallDisabled && floatBall != null) {
            floatBall.setVisibility(true);
        }
    }

    /**
     * Hiding does not check floatBallDisabled. It only needs the ball to exist.
     */
    public static void hideFloatBall() {
        if (floatBall != null) {
            floatBall.setVisibility(false);
        }
    }

    /**
     * Removes the ball and drops the instance, so the next createFloatBall builds a new one.
     */
    public static void removeFloatBall() {
        if (floatBall != null) {
            floatBall.remove();
            floatBall = null;
        }
    }

    /**
     * Same lazy-create-then-reuse pattern as the float ball; removeTestFrame drops the instance.
     */
    public static void showTestFrame() {
        if (testFrame == null) {
            testFrame = TestFrameView.get().add();
        } else testFrame.add();
    }

    public static void removeTestFrame() {
        if (testFrame != null) {
            testFrame.remove();
            testFrame = null;
        }
    }

    /**
     * Uses AppConfig.wxAppId if it is set. Otherwise it uses the "wxAppId" saved in SpUtils and
     * copies it into AppConfig. It returns null when neither is present. A new IWXAPI is created
     * and registered on every call.
     */
    public static IWXAPI getWxApi() {
        IWXAPI wxApi = null;
        if (!TextUtils.isEmpty(AppConfig.wxAppId)) {
            wxApi = WXAPIFactory.createWXAPI(ResourceUtils.getContext(), AppConfig.wxAppId, false);
            wxApi.registerApp(AppConfig.wxAppId);
        } else if (!TextUtils.isEmpty(SpUtils.getInstance().getString("wxAppId"))) {
            AppConfig.wxAppId = SpUtils.getInstance().getString("wxAppId");
            wxApi = WXAPIFactory.createWXAPI(ResourceUtils.getContext(), AppConfig.wxAppId, false);
            wxApi.registerApp(AppConfig.wxAppId);
        }
        return wxApi;
    }

    /**
     * Records the activity and the request flag, then branches on initState.
     */
    protected static void login(Activity activity, boolean isRequest) {

        WyGameManager.currentActivity = activity;
        WyGameManager.isLoginRequested = isRequest;

        // After init succeeds, a pending logout routes to switchAccount. switchAccount sees
        // isSwitchingAccount still true, so it takes its first branch.
        if (initState == 2) {
            if (isSwitchingAccount) {
                switchAccount();
                isSwitchingAccount = false;
            } else {
                // On channels with their own UI, when fast login has a key and is not disabled,
                // FastLoginManager is set up first and the login dialog of type "0" opens whether
                // that setup succeeds or fails. An empty channelNum or "3" hands login to
                // FusionUtil.
                if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
                    if (!TextUtils.isEmpty(AppConfig.fastLoginKey) && !fastLoginDisabled) {
                        FastLoginManager.getInstance().setupAuthHelper(new IResult<String>() {
                            @Override
                            public void onSuccess(String data) {
                                showLoginDialog("0");
                            }

                            @Override
                            public void onFail(String msg) {
                                showLoginDialog("0");
                            }
                        });
                    } else {
                        showLoginDialog("0");
                    }
                } else {
                    FusionUtil.getInstance().fusionLogin(activity);
                }
            }
        } else if (initState == 1) {
            // Marks a login as pending so that InitCallback.onSuccess replays it with the stored
            // activity and flag once init finishes.
            LoginViewDialogFrame.isLoggingIn = true;
            LogUtil.info("wait for initialization to complete");
        } else if (initState == 0) {
            // State 0, either never initialized or after a failure: marks the login as pending and
            // starts init again with the orientation recorded by init.
            LoginViewDialogFrame.isLoggingIn = true;
            InitUtil.getInstance().onCreate(activity, isLandscape);
        } else {
            ToastUtil.showError(ResourceUtils.getString(ResourceUtils.getResourceId("wy_un_init", "string")));
        }
     }

    /**
     * Always closes the login dialog, re-allows the float ball and clears isLoggingIn at the end.
     */
    public static void onLoginViewResult(boolean success, AccountInfo accountInfo, String msg) {
        if (loginDialog != null) {
            loginDialog.close();
            loginDialog = null;
        }

        InitUtil.isShowFloatBall = true;
        showFloatBall();

        // The result reaches loginCallback only when callbacks are enabled, isLoginRequested is
        // false and a login is still marked as pending. A failure with an empty msg is not
        // reported. If callbacks were disabled or isLoginRequested is true, this one result is
        // swallowed and callbackEnabled is set back to true.
        if (LoginViewDialogFrame.callbackEnabled && !isLoginRequested) {
            if (LoginViewDialogFrame.isLoggingIn) {
                if (success) {
                    notifyLoginSuccess(accountInfo);
                } else {
                    if (!TextUtils.isEmpty(msg) && loginCallback != null) {
                        loginCallback.onFail(msg);
                    }
                }
            }
        } else LoginViewDialogFrame.callbackEnabled = true;

        LoginViewDialogFrame.isLoggingIn = false;
    }

    /**
     * A non-numeric amount fails at once through payCallback, with no toast, and is logged only
     * when payCallback is set. Otherwise the player must be logged in with no payment already in
     * progress. Channels with their own UI open the pay dialog, and an empty channelNum or "3"
     * goes to FusionUtil.fusionPayAction. For the refusal toast, isPaying is checked before login.
     */
    protected static void pay(Activity activity, PaymentInfo paymentInfo, boolean hideLoading) {
        if (!ResourceUtils.isNumber(paymentInfo.getOrderAmount())) {
            if (payCallback != null) {
                payCallback.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("wy_fill_in_completely", "string")));
                LogUtil.info("pay fail:The amount is not a number");
            }
            return;
        }
        if (isLoggedIn && !isPaying) {
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
                showPayDialog(activity, paymentInfo, hideLoading);
            } else {
                FusionUtil.getInstance().fusionPayAction(activity, paymentInfo);
            }
        } else {
            if (isPaying) {
                ToastUtil.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_paying_please_retry", "string")));
            } else
                ToastUtil.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_login_first", "string")));
        }
     }

    /**
     * Sets up fast login and retries every 1 s on failure, up to 3 retries. Failures 1, 2 and 3
     * each schedule a retry. The 4th failure raises the count to 4, which is above 3, so the count
     * resets to 0 and no retry is scheduled. A success leaves the count unchanged. The retry
     * Handler binds to the Looper of the thread that runs onFail.
     */
    static void initFastLogin() {
        FastLoginManager.getInstance().setupAuthHelper(new IResult<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFail(String msg) {
                fastLoginRetryCount++;

                if (fastLoginRetryCount > 3) {
                    fastLoginRetryCount = 0;
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.error("fast login init:重试" + fastLoginRetryCount + "次");
                            initFastLogin();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Blanks the token, account and uid held in AppConfig; nothing persisted through SpUtils is
     * touched here.
     */
    private static void clearLoginInfo() {
        AppConfig.token = "";
        AppConfig.account = "";
        AppConfig.uid = "";
    }


    /**
     * Does nothing when AppConfig.floatBallDisabled is set. Otherwise it creates the ball on the
     * first call and re-adds the existing one on later calls.
     */
    private static void createFloatBall() {
        if (!AppConfig.floatBallDisabled) {
            if (floatBall == null) {
                floatBall = FloatingView.get().add();
            } else floatBall.add();
        }
    }

    /**
     * The session is marked invalid first, in every case. After logout, with isSwitchingAccount
     * set, the credentials are already cleared, so this only disconnects MQTT and restarts login.
     * While still logged in, it first logs out locally by clearing the flag and credentials.
     * Without either condition, only a toast is shown.
     */
    protected static void switchAccount() {
        AppConfig.sessionValid = false;
        if (isSwitchingAccount) {
            isSwitchingAccount = false;

            WyMqttService.getInstance().disconnect();

            // Channels with their own UI reopen the SDK login dialog. An empty channelNum or "3"
            // tells the game's switch-account listener through onLogout and hands login to
            // FusionUtil with the current activity.
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
                loginByType1();
            } else {
                if (WyGame.sSwitchAccountListener != null) {
                    WyGame.sSwitchAccountListener.onLogout();
                }
                FusionUtil.getInstance().fusionLogin(currentActivity);
            }

            // Fast-login state is reset only when a fast-login key is configured.
            if (!TextUtils.isEmpty(AppConfig.fastLoginKey)) {
                FastLoginManager.getInstance().reset();
            }
        } else if (isLoggedIn) {
            isLoggedIn = false;

            clearLoginInfo();

            WyMqttService.getInstance().disconnect();

            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
                loginByType1();
            } else {
                if (WyGame.sSwitchAccountListener != null) {
                    WyGame.sSwitchAccountListener.onLogout();
                }
                FusionUtil.getInstance().fusionLogin(currentActivity);
            }

            if (!TextUtils.isEmpty(AppConfig.fastLoginKey)) {
                FastLoginManager.getInstance().reset();
            }
        } else
            ToastUtil.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_login_first", "string")));
    }

}
