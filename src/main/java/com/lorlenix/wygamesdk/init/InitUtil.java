package com.lorlenix.wygamesdk.init;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

/**
 * The init job: sends the signed init request to the base URL in use, which InitObserver retries
 * and moves down RetrofitUtils.BaseUrlLists on failure and RedirectInitObserver follows to another
 * domain; the answer fills AppConfig, the app launch is reported, and the result goes to
 * WyGameManager.initCallback.
 */
public class InitUtil {

    private static InitUtil sInstance;

    /**
     * Whether the float ball may show: false while a login, pay or popup dialog covers the game.
     */
    public static boolean isShowFloatBall = true;

    /** Index in RetrofitUtils.BaseUrlLists of the base URL in use. */
    int baseUrlIndex = 0;
    /** Failed attempts on the current base URL. */
    int connectTimes = 0;
    /** Retries on one base URL before the next is tried. */
    int initRetryTimes = 2;

    private InitUtil() {
    }

    public static synchronized InitUtil getInstance() {
        if (sInstance == null) {
            sInstance = new InitUtil();
        }
        return sInstance;
    }

    /**
     * Starts init for the app id and secret in AppConfig, or else those saved by an earlier
     * WyGameManager.init, from the base URL that answered last time.
     */
    public void onCreate(Activity activity, boolean landscape) {
        ResourceUtils.setContext(activity);
        LogUtil.info("init, landscape: " + landscape);
        if (TextUtils.isEmpty(AppConfig.appId) || TextUtils.isEmpty(AppConfig.appSecret)) {
            AppConfig.appId = SpUtils.getInstance().getString("WY_APP_ID");
            AppConfig.appSecret = SpUtils.getInstance().getString("WY_APP_SECRET");
        }
        if (TextUtils.isEmpty(AppConfig.appId) || TextUtils.isEmpty(AppConfig.appSecret)) {
            initFail(ResourceUtils.getString(ResourceUtils.getId("wy_init_parameter_error", "string")));
            return;
        }
        WyGameManager.initState = 1;
        connectTimes = 0;
        baseUrlIndex = 0;
        String savedIndex = SpUtils.getInstance().getString("base_url_index");
        if (ResourceUtils.isNumber(savedIndex)) {
            baseUrlIndex = Integer.parseInt(savedIndex);
        }
        RetrofitUtils.getInstance(); // fills BaseUrlLists from wy_base_urls when it is empty
        if (baseUrlIndex >= RetrofitUtils.BaseUrlLists.size()) {
            baseUrlIndex = 0;
        }
        init();
    }

    /**
     * Sends init to the base URL at baseUrlIndex.
     */
    void init() {
        String url = RetrofitUtils.BaseUrlLists.get(baseUrlIndex);
        RetrofitUrlManager.getInstance().setGlobalDomain(url);
        RetrofitUtils.getInstance().init(RealNameParamsBuilder.getInstance().buildInitParams(), new InitObserver(this, url));
    }

    /**
     * Sends init to the domain the server redirected to (AppConfig.redirectUrl), which then serves
     * every later request too.
     */
    void redirectInit() {
        RetrofitUrlManager.getInstance().setGlobalDomain(AppConfig.redirectUrl);
        RetrofitUtils.getInstance().init(RealNameParamsBuilder.getInstance().buildInitParams(),
                new RedirectInitObserver(this, AppConfig.redirectUrl));
    }

    void handleInitData(ResultInitBody body) {
        connectTimes = 0;
        FusionUtil.getInstance().channelNum = orEmpty(body.getChannelNum());
        AppConfig.environment = orEmpty(body.getEnvironment());
        AppConfig.wxAppId = orEmpty(body.getWxAppId());
        sharedPrefPutString("wxAppId", AppConfig.wxAppId);
        AppConfig.fastLoginKey = orEmpty(body.getFastLoginKey());
        AppConfig.fastLoginEnabled = body.isFastLoginEnabled();
        AppConfig.mqttUrl = orEmpty(body.getMqttUrl());
        AppConfig.floatBallDisabled = body.isFloatBallDisabled();
        AppConfig.showGameIcon = orEmpty(body.getShowGameIcon());
        AppConfig.logoUrl = orEmpty(body.getLogoUrl());
        AppConfig.defaultGameUrl = orEmpty(body.getDefaultGameUrl());
        AppConfig.fallbackGameUrl = orEmpty(body.getFallbackGameUrl());
        AppConfig.fireInitCallbackFromWeb = body.isFireInitCallbackFromWeb();
        AppConfig.userAgreementUrl = orEmpty(body.getUserAgreementUrl());
        AppConfig.userPrivacyUrl = orEmpty(body.getUserPrivacyUrl());

        RetrofitUtils.getInstance().sendApl(RealNameParamsBuilder.getInstance().buildAplParams(), new SendAplObserver(this));

        // An H5 game whose page closes the splash completes init from WebGameActivity instead.
        if (!AppConfig.fireInitCallbackFromWeb) {
            WyGameManager.initCallback.onSuccess(ResourceUtils.getString(ResourceUtils.getId("wy_init_success", "string")));
        }
    }

    void initFail(String msg) {
        connectTimes = 0;
        WyGameManager.initCallback.onFail(msg);
    }

    void sharedPrefPutString(String key, String value) {
        SpUtils.getInstance().putString(key, value);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
