// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth). No carrier is here:
// this device's number is the system property PHONE_NUMBER_PROPERTY. The environment check and the
// token request answer on the main thread through the registered TokenResultListener; the token
// names the number (TOKEN_PREFIX + number), and the SDK server stand-in resolves it.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {

    public static final String PHONE_NUMBER_PROPERTY = "gatewayauth.phone_number";
    public static final String TOKEN_PREFIX = "pnstoken-";
    public static final String VENDOR = "stand-in carrier";

    public static final String CODE_GET_TOKEN_SUCCESS = "600000";
    public static final String CODE_ENV_AVAILABLE = "600024";
    public static final String CODE_NO_NUMBER = "600008";
    public static final String CODE_BAD_SDK_INFO = "600017";

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    /** The custom views on the open authorization page. */
    private final List<View> pageViews = new ArrayList<>();
    private TokenResultListener listener;
    private String sdkInfo = "";
    private Runnable pendingToken;

    private PhoneNumberAuthHelper() {
    }

    /**
     * One helper per process; each call makes the given listener the one that hears answers.
     */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info == null ? "" : info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        reporter.log("page settings: " + config.settings);
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
        pageViews.clear();
    }

    private static String number() {
        return System.getProperty(PHONE_NUMBER_PROPERTY, "");
    }

    /**
     * Why sign-in by this device's number cannot work here, or null when it can.
     */
    private TokenRet unavailable() {
        if (TextUtils.isEmpty(sdkInfo)) {
            return new TokenRet(CODE_BAD_SDK_INFO, "AppID、Appkey解析失败", null);
        }
        if (TextUtils.isEmpty(number())) {
            return new TokenRet(CODE_NO_NUMBER, "移动网络未开启或未获取到本机号码", null);
        }
        return null;
    }

    /**
     * Posts the answer to whichever listener is registered when it runs.
     */
    private Runnable answer(final TokenRet ret, final boolean success) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (pendingToken == this) {
                    pendingToken = null;
                }
                reporter.log("answer: " + ret.toJsonString());
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onTokenSuccess(ret.toJsonString());
                } else {
                    listener.onTokenFailed(ret.toJsonString());
                }
            }
        };
        mainHandler.post(r);
        return r;
    }

    public void checkEnvAvailable(int type) {
        TokenRet fail = unavailable();
        answer(fail != null ? fail : new TokenRet(CODE_ENV_AVAILABLE, "终端支持认证", null), fail == null);
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener preListener) {
        final TokenRet fail = unavailable();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fail == null) {
                    preListener.onTokenSuccess(VENDOR);
                } else {
                    preListener.onTokenFailed(VENDOR, fail.toJsonString());
                }
            }
        });
    }

    /**
     * Opens the authorization page (each registered layout is inflated and handed to its delegate)
     * and answers with the token as if the user had agreed at once.
     */
    public void getLoginToken(Context context, int timeout) {
        TokenRet fail = unavailable();
        if (fail != null) {
            answer(fail, false);
            return;
        }
        pageViews.clear();
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            View view = LayoutInflater.from(context).inflate(config.layoutId, null);
            pageViews.add(view);
            config.delegate.setRootView(view);
        }
        pendingToken = answer(new TokenRet(CODE_GET_TOKEN_SUCCESS, "获取token成功", TOKEN_PREFIX + number()), true);
    }

    /**
     * Closes the page; a token not yet delivered is dropped.
     */
    public void quitLoginPage() {
        if (pendingToken != null) {
            mainHandler.removeCallbacks(pendingToken);
            pendingToken = null;
        }
        pageViews.clear();
    }
}
