/*
 * Drives one-tap phone-number login: setupAuthHelper builds a token listener, registers it with
 * PhoneNumberAuthHelper and styles the authorization page, then startLogin asks the helper for a
 * login token and shows a spinner. When the listener receives the code that carries a token,
 * loginWithToken posts that token to the server through RetrofitUtils. An ok reply becomes an
 * AccountInfo that handleLoginUser reports and passes to handleLoginActions, which decides from
 * the server's action list whether to finish at once or open a real-name step. The single shared
 * instance holds the helper, the one-shot callbacks and the loginInProgress and showFailToast
 * flags, so setupAuthHelper must run before startLogin or the helper stays null and startLogin
 * requests nothing.
 */
package com.lorlenix.wygamesdk.login.fast;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.db.AccountApi;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.Md5Utils;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;

import java.util.List;

import okhttp3.ResponseBody;

public class FastLoginManager {
    //一键登录
    PhoneNumberAuthHelper authHelper;
    /**
     * Replaced by every showProgressDialog call; hideProgressDialog dismisses only the most
     * recently shown dialog.
     */
    private ProgressDialog progressDialog;
    private int defaultLogoSize = 64;
    private int defaultTitleSize = 40;
    private int defaultOffsetY = 60;
    private int defaultMaxCount = 100;
    private int defaultPadding = 40;
    private int defaultRetryCount = 20;
    private int defaultTextSize = 20;
    private int defaultSpacing = 10;
    private int defaultBorderWidth = 20;
    private int defaultTimeoutSec = 45;
    private int defaultIconSize = 20;
    /**
     * Volatile so a thread that skips the lock in getInstance never sees a partly built instance.
     */
    private volatile static FastLoginManager instance;
    /**
     * Set true by startLogin and cleared either on a token failure or just before the token is
     * sent to the server.
     */
    boolean loginInProgress = false;
    /**
     * Built once in setupAuthHelper and handed again to PhoneNumberAuthHelper.getInstance by each
     * startLogin, so every attempt reports to the same listener.
     */
    private TokenResultListener tokenListener;
    /**
     * Host fragment whose FragmentManager shows the real-name step; when it is null,
     * showRealNameStep reports the login result straight to WyGameManager instead.
     */
    private Fragment fragment;
    /**
     * One-shot: the first token success or failure calls it and then sets it to null, so later
     * results from the same helper are not reported again.
     */
    IResult<String> tokenCallback;
    /**
     * Fired at most once and only while LoginViewDialogFrame.isShowing is true, then cleared.
     */
    IResult<String> loginCallback;
    /**
     * True after any token success callback, whatever its code, and false after any failure.
     */
    public boolean tokenObtained = false;

    /**
     * Double-checked locking: the second null test inside the lock stops a thread that waited on
     * the lock from building a second instance.
     */
    public static FastLoginManager getInstance() {
        if (instance == null) {
            synchronized (FastLoginManager.class) {
                if (instance == null) {
                    instance = new FastLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set in startLogin so that one login attempt shows at most one failure toast; the failure
     * handler clears it after the first.
     */
    boolean showFailToast = false;

    /**
     * 设置授权并且展示授权页面的监听器
     */
    public void setupAuthHelper(IResult<String> callback) {
        // Stored so the listener below can report the first token result to the caller exactly
        // once.
        this.tokenCallback = callback;
        //授权页面的判断 包含授权结果
        tokenListener = new TokenResultListener() {
            // Every failure clears the one-shot callbacks, marks the token as not obtained, hides
            // the spinner, clears loginInProgress and closes the authorization page.
            @Override
            public void onTokenFailed(String s) {
                //获取token失败
                if (tokenCallback != null) {
                    tokenCallback.onFail("");
                    tokenCallback = null;
                }
                tokenObtained = false;
                hideProgressDialog();
                if (loginCallback != null && LoginViewDialogFrame.isShowing) {
                    loginCallback.onFail("");
                    loginCallback = null;
                }
                // A failure text containing the cancel phrase is treated as the user backing out,
                // so fast login stays enabled and no toast appears; any other failure disables
                // fast login in WyGameManager.
                if (!s.contains("取消登录")) {
                    WyGameManager.fastLoginDisabled = true;
                    // The raw result text is split on a quote followed by a comma, so each piece
                    // holds roughly one key and value; for text {"a":"1","msg":"busy"} the pieces
                    // are {"a":"1 and "msg":"busy"}, and only the second is shown, with the hint
                    // string appended.
                    String[] split = s.split("\",");

                    for (String s1 : split) {
                        if (s1.contains("msg") && showFailToast) {
                            ToastUtil.showError(s1 + "，" + ResourceUtils.getString(ResourceUtils.getResId("wy_fast_login_fail_hide", "string")));
                            showFailToast = false;
                        }

                    }
                }
                loginInProgress = false;
                quitAuthPage();
            }

            // Every success callback marks the token as obtained and enables fast login before the
            // code is inspected, so pages-shown style codes count as success here too.
            @Override
            public void onTokenSuccess(String s) {
                if (tokenCallback != null) {
                    tokenCallback.onSuccess("");
                    tokenCallback = null;
                }
                tokenObtained = true;
                hideProgressDialog();
                WyGameManager.fastLoginDisabled = false;
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600001".equals(tokenRet.getCode())) {
                    }
                    // For this code the page is prefetched again with a 5000 ms timeout rather
                    // than logging in.
                    if ("600024".equals(tokenRet.getCode())) {
                        preFetchToken(5000);
                    }
                    // For this code the token is present: the auth listener is removed first so
                    // further helper events cannot rerun this flow, then the token goes to the
                    // server.
                    if ("600000".equals(tokenRet.getCode())) {
                        authHelper.setAuthListener(null);
                        loginInProgress = false;
                        //使用token向后台登录
                        loginWithToken(tokenRet.getToken());
                    }
                } catch (Exception ex) {
                    // A parse failure is only printed, and control still falls through to the
                    // loginCallback check below.
                    ex.printStackTrace();
                }
                // Runs for any success code, not only the one that starts the server login.
                if (loginCallback != null && LoginViewDialogFrame.isShowing) {
                    loginCallback.onSuccess("");
                    loginCallback = null;
                }
            }
        };
        //初始化授权帮助类
        authHelper = PhoneNumberAuthHelper.getInstance(ResourceUtils.getContext(), tokenListener);

        //开启日志并设置SDK信息
        authHelper.getReporter().setLoggerEnable(true);
        authHelper.setAuthSDKInfo(AppConfig.fastLoginKey);

        //检查权限
        authHelper.checkEnvAvailable(2);
        // Clears custom layouts registered by an earlier setupAuthHelper call so that repeated
        // setup adds the title layout only once.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        // 设置自定义布局
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(
                        ResourceUtils.getResId("wy_include_title", "layout"), new LoginPageViewDelegate(this)
                ).build());

        //设置授权页面的属性
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                // 2.授权页隐私栏第一个协议
                .setAppPrivacyOne(ResourceUtils.getString(ResourceUtils.getResId("wy_user_agreement", "string")), AppConfig.userAgreementUrl != null ? AppConfig.userAgreementUrl : "")//协议名称，协议连接(用户服务协议)
                // 3.授权页隐私栏颜色
                .setAppPrivacyColor(Color.GRAY, Color.RED)
                // 4.授权页导航栏是否隐藏
                .setNavHidden(true)
                // 5.授权页隐私checkbox是否隐藏
                .setCheckboxHidden(true)
                // 6.授权页logo是否隐藏
                .setLogoHidden(true)
                // 7.授权页标语是否隐藏
                .setSloganHidden(false)
                // 8.授权页切换账号按钮是否隐藏
                .setSwitchAccHidden(true)
                // 9.授权页手机号码按钮x轴偏移
                .setNumberFieldOffsetX(0)
                // 10.授权页手机号码的布局方式
                .setNumberLayoutGravity(Gravity.CENTER)
                // 11.授权页手机号码字体大小
                .setNumberSize(24)
                // 12.授权页手机号码在y轴方向的偏移量
                .setNumFieldOffsetY(0)
                // 13.授权页隐私栏在y轴的偏移
                .setPrivacyOffsetY(130)
                // 15.授权页隐私栏协议前缀文字
                .setPrivacyBefore(ResourceUtils.getString(ResourceUtils.getResId("wy_fast_login_hit", "string")))
                // 背景
                .setPageBackgroundPath("dialog_page_background")

                // 16.授权页登录按钮在y轴方向的偏移量
                .setLogBtnOffsetY(60)
                // 17.导航栏标题
                .setNavText(ResourceUtils.getString(ResourceUtils.getResId("wy_fast_login_btn_tv", "string")))
                .setNavTextSize(15).setSloganOffsetY(33)
                .setSloganTextSize(12)
                // 18.授权页登录按钮在x轴方向的左右边距
                .setLogBtnMarginLeftAndRight(0)
                // 20.授权页登录按钮宽度
                .setLogBtnWidth(290).setLogBtnLayoutGravity(Gravity.CENTER)
                // 21.授权页按钮高度
                .setLogBtnHeight(51)
                // 22.授权页按钮背景
                .setLogBtnBackgroundPath("wy_yj_login_btn_bg")
                // 23.弹窗授权弹窗的宽度
                .setDialogWidth(350)
                // 24.弹窗授权弹窗的高度
                .setDialogHeight(240)
                // 25.弹窗授权弹窗的位置是否位于底部
                .setDialogBottom(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                // 26.设置运营商隐私协议名称的前缀符号
                .setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》")
                // 27.设置隐私栏文字内容的布局方式
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                // 30.授权页屏幕方向
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                .create());
    }

    /**
     * 隐藏进度提示器
     */
    public void hideProgressDialog() {
        // The dialog exists only after showProgressDialog has run, so an early token result skips
        // the dismiss.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * 判断是否支持当前SDK的登录方式
     */
    public void ensureEnvAvailable() {
        // Does nothing until setupAuthHelper has created the helper.
        if (authHelper != null) {
            authHelper.checkEnvAvailable(2);
        }
    }

    /**
     * 预取号
     */
    public void preFetchToken(int timeout) {
        // Warms up the authorization page with a timeout in milliseconds; success is only logged
        // and failure is ignored, so the result never changes login state.
        if (authHelper != null) {
            authHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {
                @Override
                public void onTokenSuccess(String vendor) {
                    LogUtil.debug("预取号成功: " + vendor);
                }

                @Override
                public void onTokenFailed(String vendor, String s1) {
                }
            });
        }
    }

    /**
     * Without a helper this records the fragment and sets loginInProgress, but it requests no
     * token and shows no spinner, so the flag stays true until a later attempt.
     */
    public void startLogin(Activity activity, Fragment fragment) {
        this.fragment = fragment;
        //开始登录
        loginInProgress = true;
        if (authHelper != null) {
            // Re-armed for each attempt so that this attempt's first failure message can be shown.
            showFailToast = true;
            //重新初始化
            authHelper = PhoneNumberAuthHelper.getInstance(ResourceUtils.getContext(), tokenListener);

            // 使用最新的tokenListener来获取token
            authHelper.getLoginToken(ResourceUtils.getContext(), 5000);
            // The spinner appears after the token request; either listener method hides it through
            // hideProgressDialog.
            showProgressDialog(activity, ResourceUtils.getString(ResourceUtils.getResId("wy_fast_login_loading_hide", "string")));
        }
    }

    /**
     * Readies one-tap for the next account after a switch: an open page is closed, the last
     * attempt is forgotten, the listener is registered again and the environment checked again.
     */
    public void reset() {
        loginInProgress = false;
        loginCallback = null;
        fragment = null;
        quitAuthPage();
        if (authHelper != null) {
            authHelper.setAuthListener(tokenListener);
            ensureEnvAvailable();
        }
    }

    /**
     * Creates a cancelable spinner on the given context and keeps it as the dialog that
     * hideProgressDialog will dismiss.
     */
    public void showProgressDialog(Context context, String msg) {
        if (progressDialog != null)
            progressDialog = null;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Folds the server's action list into one key: mobile becomes mobile or mobile_must, and
     * real_name becomes real_name or real_name_must, when force is "1". For the actions [mobile
     * force 0, real_name force 1] the key is mobile&real_name_must. A type that appears twice
     * takes the value of its last entry, and a null or empty list gives an empty key, which
     * finishes the login at once.
     */
    public void handleLoginActions(AccountInfo accountInfo, ResultLoginBody resultLoginBody) {
        List<ResulLoginActions> list = resultLoginBody.getActions();
        String sActionResult = "";//进行的action操作
        boolean open_sub = false;
        if (list != null && list.size() > 0) {
            String phoneAction = "";
            String realNameAction = "";

            for (ResulLoginActions item : list) {
                // Any subscribe entry turns on subscription for this login; it has no effect on
                // the action key.
                if (item.getType().equals("subscribe")) {
                    open_sub = true;
                }
                if (item.getType().equals("mobile")) {
                    phoneAction = "mobile";
                    if (item.getForce().equals("1")) {
                        phoneAction = "mobile_must";
                    }
                }
                if (item.getType().equals("real_name")) {
                    realNameAction = "real_name";
                    if (item.getForce().equals("1")) {
                        realNameAction = "real_name_must";
                    }
                }
            }
            // The separator is added only when both parts are present, so a single action yields
            // just its own name, such as real_name_must.
            if (!phoneAction.equals("") && !realNameAction.equals("")) {
                sActionResult = phoneAction + "&" + realNameAction;
            } else if (phoneAction.equals("") && realNameAction.equals("")) {
                sActionResult = "";
            } else {
                sActionResult = phoneAction + realNameAction;
            }

        }
        // Written on every login, so it resets to false when the list has no subscribe entry.
        AppConfig.isSubscribe = open_sub;
        // The game is told about the login before any real-name step, so it receives the account
        // even while that step is still open.
        if (WyGameManager.isLoginRequested) {
            notifyLoginSuccess(accountInfo);
        }

        if(sActionResult.equals("")){
            finishLogin(true,accountInfo,"");
        }else{
            switch (sActionResult) {
                case "real_name":
                    showRealNameStep(accountInfo, false);
                    break;
                case "real_name_must":
                    showRealNameStep(accountInfo, true);
                    break;
                case "mobile":
                    //检查是否已经跳过绑定
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        //检查跳过时间
                        long startTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long intervalMs = System.currentTimeMillis() - startTime;
                        // 1000*60*60*24 is 86,400,000 ms and fits in an int, so the day length
                        // does not overflow before it is widened to long.
                        long oneDayMs = 1000 * 60 * 60 * 24;
                        if (intervalMs >= oneDayMs) {
                        }
                    }
                    break;
                case "mobile_must":
                case "mobile_must&real_name_must":
                case "mobile_must&real_name":
                    break;
                // The optional real-name step is shown only when the no-remind flag is set and its
                // stored time lies within the last day. A time two hours ago gives 7,200,000 <
                // 86,400,000, so the step is shown; otherwise nothing is shown here.
                case "mobile&real_name":
                    //检查是否已经跳过绑定
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        //检查跳过时间
                        long startTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long intervalMs = System.currentTimeMillis() - startTime;
                        long oneDayMs = 1000 * 60 * 60 * 24;
                        if (intervalMs < oneDayMs) {
                            showRealNameStep(accountInfo, false);
                        }
                    }
                    break;
                case "mobile&real_name_must":
                    //检查是否已经跳过绑定
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        //检查跳过时间
                        long startTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long intervalMs = System.currentTimeMillis() - startTime;
                        long oneDayMs = 1000 * 60 * 60 * 24;
                        if (intervalMs < oneDayMs) {
                            showRealNameStep(accountInfo, true);
                        }
                    }
                    break;
                default:
                    finishLogin(true, accountInfo, "");
                    break;
            }
            // Every non-empty key closes the authorization page; for the default case this repeats
            // the close that finishLogin has already done.
            quitAuthPage();
        }
    }

    // 显示实名认证步骤
    public void showRealNameStep(AccountInfo accountInfo, boolean isCoerce) {
        // The account and the forced flag are passed under keys read from string resources, so
        // RealNameFragment must read them under those same keys.
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_is_coerce", "string")), isCoerce);
        realNameFragment.setArguments(bundle);
        if (fragment != null)
            FragmentUtils.showFragment(this.fragment.getFragmentManager(), realNameFragment, ResourceUtils.getResId("wy_content_fl", "id"));
        else {
            WyGameManager.onLoginViewResult(true, accountInfo, "");
        }
    }

    /**
     * Only the login type and the token are filled in the request parameters; every other field is
     * an empty string or null.
     */
    protected void loginWithToken(String str) {
        RetrofitUtils.getInstance().login(RealNameParamsBuilder.getInstance().buildLoginParams("", "", "", "", ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_fast", "string")), "", "", "", str, null),
                ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_fast", "string")), new WyObserver("") {

            // On an ok status with a user, the account is built with the current time and passed
            // to handleLoginUser. A missing user or a non-ok status ends the login with a failure
            // message, and a null body or any exception does so with a toast as well.
            public void handleResponse(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                // When created equals "1", the fusion registration and the game's
                                // register listener run before the login goes on.
                                if (resultLoginBody.getUser().getCreated().equals("1")) {
                                    FusionUtil.getInstance().fusionRegister("oneclick", resultLoginBody.getUser().getId());
                                    if (WyGame.sRegisterAccountListener != null) {
                                        LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                        WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                    }

                                }
                                AccountInfo accountInfo = new AccountInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(),
                                        resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(),
                                        ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_fast", "string")), "",
                                        System.currentTimeMillis());
                                handleLoginUser(accountInfo, resultLoginBody);
                            } else {
                                finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                            }
                        } else {
                            LogUtil.debug(resultLoginBody.getErrmsg());
                            finishLogin(false, null, resultLoginBody.getErrmsg());
                        }
                    } else {
                        showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                        finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                    finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            // Each emitted item is cast to ResponseBody and handled here, so the stream must emit
            // ResponseBody objects.
            @Override
            public void onNext(Object o) {
                handleResponse((ResponseBody) o);
            }

            // The disposable is not kept, so this request is never cancelled from this class.
            public void onSubscribe(Disposable disposable) {
            }
        });
    }

    private void reportLogin(String vip, String accountId, String token, String openid, String status, String type) {
        AccountApi.reportLogin(vip, accountId, token, openid, status, type);
    }

    /**
     * Stores the user token globally, reports the login with the name, an MD5 of the password and
     * status "6", and only then evaluates the server's actions.
     */
    final void handleLoginUser(AccountInfo accountInfo, ResultLoginBody loginBody) {
        AppConfig.token = loginBody.getUser().getToken();
        String accountId = loginBody.getUser().getName();
        String token = loginBody.getUser().getPassword();
        reportLogin(loginBody.getUser().getId(), accountId, Md5Utils.md5(token), loginBody.getUser().getToken(), "6", "");
        handleLoginActions(accountInfo, loginBody);
    }

    final void showToast(String msg) {
        ToastUtil.show(msg);
    }

    /**
     * Closes the authorization page without reporting any result.
     */
    final void quitAuthPage() {
        if (authHelper != null)
            authHelper.quitLoginPage();
    }

    /**
     * @Desp: 登录结果 并且隐藏一键登录界面
     */
    final void finishLogin(boolean result, AccountInfo accountInfo, String message) {
        // The page is closed before WyGameManager hears the result, for success and for failure
        // alike.
        if (authHelper != null) {
            authHelper.quitLoginPage();
        }
        WyGameManager.onLoginViewResult(result, accountInfo, message);
    }

    /**
     * Passes only the uid and the token to the game's login callback, and only when one is
     * registered.
     */
    private void notifyLoginSuccess(AccountInfo accountInfo) {
        if (WyGameManager.loginCallback != null) {
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameManager.loginCallback.onSuccess(loginInfo);
        }
    }


}
