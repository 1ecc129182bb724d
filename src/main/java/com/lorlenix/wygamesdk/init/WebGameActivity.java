/*
 * Full-screen activity that runs an HTML5 game in a WebView and links it to the SDK. onCreate
 * forwards lifecycle events to WyGame and picks the game URL from the webGameUrl intent extra,
 * then AppConfig.defaultGameUrl, then AppConfig.fallbackGameUrl. The page reaches the SDK through
 * the WyGameSdk JavaScript object (JsBridge), whose calls move to the main thread and answer by
 * loading javascript: URLs that call global page functions. Links to other hosts open in the
 * browser. The WebView sits in a static field so the static notifySwitchAccount can reach it.
 */
package com.lorlenix.wygamesdk.init;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.base.BaseActivity;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqCreateOrder.ReqCreateOrderBody;
import com.lorlenix.wygamesdk.bean.req.ReqSendRoleInfo.ReqSendRoleInfoBody;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.AdUtil;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;

public class WebGameActivity extends BaseActivity {

    private String gameUrl;

    /**
     * Holds the WebView set by the latest initWebView call, shared by every instance and by the
     * static notifySwitchAccount.
     */
    private static WebView webView;
    Window window;

    // 是否自动切换登录
    public static boolean autoSwitchLogin = true;
    private String uid;
    private String token;

    private void showToast(String msg) {
        ToastUtil.show(msg);
    }

    // 转义后再拼入javascript字符串
    private static String escapeJs(String value) {
        // Null passes through, and String.format then writes the text null between the quotes, so
        // a null uid reaches the page as 'null'.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. For example, it's becomes it\'s and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 其他站点的网页不能使用JS桥，交给浏览器打开
     */
    boolean openedInBrowser(String url) {
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(gameUrl).getHost())) {
            return false;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    /**
     * 通知网页切换账号
     */
    public static void notifySwitchAccount() {
        // Calls the page's global wySwitchAccountListener function. webView must already be set by
        // initWebView, or this throws a NullPointerException.
        String url = "javascript:wySwitchAccountListener()";
        webView.loadUrl(url);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        window = getWindow();
        AdUtil.adjustWindow(window);
        webView = (WebView) findViewById(ResourceUtils.getId("web_game_view", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        // JsBridge methods marked @JavascriptInterface become callable from the page as
        // WyGameSdk.wyLogin() and so on, so this name must match what the game script uses.
        webView.addJavascriptInterface(new JsBridge(this), "WyGameSdk");
        // LOAD_NO_CACHE sends every load to the network, so page changes show up without clearing
        // the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true); // 设置滚动条
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // 允许js自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Routes URLs the same way as GameWebViewClient: close-splash prefix first, then http(s)
        // through openedInBrowser, and every other scheme blocked.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Finishing ends the game page. Init success reaches the game only when
                // AppConfig.fireInitCallbackFromWeb is set and a callback is registered.
                if (url.startsWith(ResourceUtils.getString(ResourceUtils.getId("wy_close_splash", "string")))) {// 关闭启动页
                    LogUtil.info("wy_eg");
                    WebGameActivity.this.finish();
                    if (AppConfig.fireInitCallbackFromWeb && WyGameManager.initCallback != null) {
                        WyGameManager.initCallback.onSuccess(ResourceUtils.getString(ResourceUtils.getId("wy_init_success", "string")));
                    }
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (openedInBrowser(url)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return true;
                }
            }
        });
        webView.loadUrl(gameUrl);
    }

    private void loadGameUrl() {
        // 加载游戏链接
        webView.loadUrl(gameUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the SDK gets results for activities started from this one.
        WyGame.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero enter and exit animations make the activity appear without a transition.
        overridePendingTransition(0, 0);
        setContentView(ResourceUtils.getId("wy_activity_web_game", "layout"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(0, 0);

        // Runs before the WebView is built, so the SDK is set up before the page can call the
        // bridge.
        WyGame.onCreate(this);
        // Turns a logout on the SDK side into a call of the page's wySwitchAccountListener.
        WyGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                notifySwitchAccount();
            }
        });

        // 获取传递的web链接
        if (getIntent() != null) {
            gameUrl = getIntent().getStringExtra("webGameUrl");
        }
        // The fallback order is: intent extra, then AppConfig.defaultGameUrl, then
        // AppConfig.fallbackGameUrl.
        if (TextUtils.isEmpty(gameUrl)) {
            gameUrl = AppConfig.defaultGameUrl;
        }
        if (TextUtils.isEmpty(gameUrl)) {
            gameUrl = AppConfig.fallbackGameUrl;
        }

        // 初始化Web
        initWebView();
        // 加载游戏链接
        loadGameUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WyGame.onDestroy(this);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only when there is none does it start WyGame.exit,
        // and it returns false, leaving the key unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                // Created on the main thread, this Handler reapplies the window adjustment 500 ms
                // after the exit flow starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdUtil.adjustWindow(window);
                    }
                },500);
                WyGame.exit(this, new OnExitListener() {
                    @Override
                    public void onExit() {

                    }
                });
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WyGame.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WyGame.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WyGame.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The window adjustment is applied on every resume, not only once in initWebView.
        AdUtil.adjustWindow(window);
        WyGame.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WyGame.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WyGame.onStop(this);
    }

    /**
     * Object exposed to page JavaScript. Each public call first moves itself to the main thread
     * through toUiThread. Results go back by loading javascript: URLs with escaped string
     * arguments.
     */
    class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * 网页在WebView自己的线程调用这些方法，SDK的界面和WebView须在主线程：不在主线程时转到主线程执行
         */
        private boolean toUiThread(Runnable call) {
            // Returns false on the main thread, so the caller carries on. Returns true once the
            // call has been queued with runOnUiThread, so the caller must return. For example,
            // wyLogin called on the WebView thread queues this::wyLogin, which then passes this
            // check on the main thread and runs.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return false;
            }
            runOnUiThread(call);
            return true;
        }

        /**
         * SDK登录
         */
        @JavascriptInterface
        public void wyLogin() {
            if (toUiThread(this::wyLogin)) return;
            WyGame.login(WebGameActivity.this, new IResult() {
                public void handleLogin(LoginInfo loginInfo) {
                    uid = loginInfo.getUid();
                    token = loginInfo.getToken();
                    // Quotes in uid or token are escaped so they cannot end the '%s' literal
                    // early; a token a'b arrives as 'a\'b'.
                    String url = String.format("javascript:wyLogin_Success_Callback('%s','%s')", escapeJs(loginInfo.getUid()), escapeJs(loginInfo.getToken()));
                    webView.loadUrl(url);
                }

                @Override
                public void onFail(String msg) {
                    showToast(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail", "string")));
                    String url = String.format("javascript:wyLogin_Fail_Callback('%s')", escapeJs(msg));
                    webView.loadUrl(url);
                }

                @Override
                public void onSuccess(Object obj) {
                    handleLogin((LoginInfo) obj);
                }
            });
        }

        /**
         * SDK支付
         *
         * @param orderJson 订单数据
         */
        @JavascriptInterface
        public void wyPay(final String orderJson) {
            // orderJson is captured in the lambda so the rerun on the main thread gets the same
            // argument.
            if (toUiThread(() -> wyPay(orderJson))) return;
            try {
                // 创建订单参数
                PaymentInfo params = new PaymentInfo();
                // A null orderBody, order or user leaves those PaymentInfo fields unset, and
                // WyGame.pay still runs.
                ReqCreateOrderBody orderBody = JsonUtils.fromJson(orderJson, ReqCreateOrderBody.class);
                if (orderBody != null) {
                    if (orderBody.getOrder() != null) {
                        params.setServerId(orderBody.getOrder().getServer());
                        params.setSubject(orderBody.getOrder().getItem());
                        params.setSubjectId(orderBody.getOrder().getItem_id());
                        params.setRoleId(orderBody.getOrder().getRole_id());
                        params.setRoleLevel(orderBody.getOrder().getRole_level());
                        params.setRoleName(orderBody.getOrder().getRole_name());
                        params.setCpBillNo(orderBody.getOrder().getCp_order_id());
                        params.setOrderAmount(orderBody.getOrder().getAmount());
                        params.setExtraInfo(orderBody.getOrder().getCp_extra_info());
                    }
                    if (orderBody.getUser() != null) {
                        params.setUid(orderBody.getUser().getId());
                    }
                }
                WyGame.pay(WebGameActivity.this, params, new IResult() {
                    public void handlePaySuccess(String msg) {
                        showToast(ResourceUtils.getString(ResourceUtils.getId("wy_pay_success", "string")));
                        String url = String.format("javascript:wyPay_Callback('%s')", escapeJs(msg));
                        webView.loadUrl(url);
                    }

                    @Override
                    public void onFail(String msg) {
                        showToast(ResourceUtils.getString(ResourceUtils.getId("wy_pay_fail", "string")));
                        // Success and failure call the same wyPay_Callback, so the page tells them
                        // apart only by the message text.
                        String url = String.format("javascript:wyPay_Callback('%s')", escapeJs(msg));
                        webView.loadUrl(url);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        handlePaySuccess((String) obj);
                    }
                });

            } catch (Exception e) {

                // If anything before WyGame.pay throws, the exception is only printed and the page
                // gets no callback.
                e.printStackTrace();
            }
        }

        /**
         * 提交角色信息
         *
         * @param param 提交的角色数据
         */
        @JavascriptInterface
        public void wyCommitRoleInfo(final String param) {
            if (toUiThread(() -> wyCommitRoleInfo(param))) return;
            try {
                RoleInfo info = new RoleInfo();
                // As with payment, a null body, role or user leaves RoleInfo fields unset, and
                // commitRoleInfo is still called.
                ReqSendRoleInfoBody body = JsonUtils.fromJson(param, ReqSendRoleInfoBody.class);
                if (body != null) {
                    if (body.getRole() != null) {
                        info.setGameServerId(body.getRole().getServer());
                        info.setRoleLev(body.getRole().getLevel());
                        info.setRoleName(body.getRole().getName());
                        info.setRoleId(body.getRole().getId());

                        // extend is set only when present, so RoleInfo otherwise keeps its own
                        // default.
                        if (body.getRole().getExtend() != null) {
                            info.setExtend(body.getRole().getExtend());
                        }
                    }
                    if (body.getUser() != null) {
                        info.setUid(body.getUser().getId());
                    }
                }
                WyGame.commitRoleInfo(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 切换账号
         */
        @JavascriptInterface
        public void wySwitchAccount() {
            if (toUiThread(this::wySwitchAccount)) return;
            // 网页发起的切换在这里通知网页一次；不自动切换登录时只退出，由网页自己调用wyLogin
            boolean loggedIn = !TextUtils.isEmpty(AppConfig.uid);
            SwitchAccountListener listener = WyGame.sSwitchAccountListener;
            // Clearing the listener for the duration keeps the one set in onCreate from firing
            // during this call. Restoring it afterwards keeps SDK-side logouts reaching the page,
            // and the page is told once below, only if a user was logged in.
            WyGame.sSwitchAccountListener = null;
            if (autoSwitchLogin) {
                WyGame.switchAccount();
            } else {
                WyGame.logout();
            }
            WyGame.sSwitchAccountListener = listener;
            if (loggedIn) {
                notifySwitchAccount();
            }
        }

        /**
         * 设置是否自动切换登录
         */
        @JavascriptInterface
        public void wyAutoSwitchLogin(boolean auto) {
            // Written straight from the calling thread without toUiThread. As a static field, it
            // is read by wySwitchAccount in any instance.
            autoSwitchLogin = auto;
        }

    }
}
