package com.lorlenix.wygamesdk.login.visitor;

import android.text.TextUtils;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.db.AccountApi;
import com.lorlenix.wygamesdk.utils.Md5Utils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.List;

/**
 * Visitor login, WeChat login and the token check of the newest saved account, over
 * LoginRepository. Each request answers through its observer, which calls back here.
 */
public class VisitorPresenter implements LoginContract.Presenter {

    /**
     * The presenter whose WeChat request is out, waiting for the WeChat app's answer.
     */
    static VisitorPresenter weixinPresenter;

    /**
     * Hears the WeChat app's answer (WyGame.onNewIntent hands it over) and passes its code on to
     * the presenter that asked.
     */
    public static final IWXAPIEventHandler wxHandler = new IWXAPIEventHandler() {
        @Override
        public void onResp(BaseResp resp) {
            VisitorPresenter presenter = weixinPresenter;
            if (presenter == null || !(resp instanceof SendAuth.Resp)) {
                return;
            }
            weixinPresenter = null;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(((SendAuth.Resp) resp).code)) {
                presenter.requestWeixinLogin(((SendAuth.Resp) resp).code);
            } else {
                presenter.view.showLoginDialog(ResourceUtils.getString(ResourceUtils.getId("wy_wx_auth_fail", "string")));
            }
        }
    };

    final LoginContract.View view;

    private final LoginContract.LoginModel model;

    public VisitorPresenter(LoginContract.View view, LoginContract.LoginModel model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    /**
     * Signs in again with the newest saved account's token; with none saved, shows the choices.
     */
    @Override
    public void start() {
        AccountInfo accountInfo = AccountApi.queryNewestAccount();
        if (accountInfo == null) {
            view.showLoginDialog("");
            return;
        }
        view.showLoading();
        model.requestTokenCheck(accountInfo.getUid(), accountInfo.getToken(), accountInfo.getPhone(),
                new TokenLoginObserver(this, "", accountInfo));
    }

    @Override
    public void visitorLogin() {
        view.showLoading();
        model.requestVisitorLogin(new VisitorLoginObserver(this, ""));
    }

    @Override
    public void weixinAuth() {
        IWXAPI wxApi = WyGameManager.getWxApi();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wy_login";
        weixinPresenter = this;
        if (wxApi == null || !wxApi.sendReq(req)) {
            weixinPresenter = null;
            view.showLoginDialog(ResourceUtils.getString(ResourceUtils.getId("wy_wx_not_available", "string")));
        }
    }

    void requestWeixinLogin(String code) {
        view.showLoading();
        model.requestWeixinLogin(code, new WeixinLoginObserver(this, ""));
    }

    void onLoginSuccess(AccountInfo accountInfo, ResultLoginBody loginBody) {
        keepNewLogin(accountInfo);
        finishLogin(accountInfo, loginBody);
    }

    void handleWeixinSuccess(AccountInfo accountInfo, ResultLoginBody loginBody) {
        onLoginSuccess(accountInfo, loginBody);
    }

    void handleTokenSuccess(AccountInfo accountInfo, ResultLoginBody loginBody) {
        model.saveAccount(accountInfo.getUid(), accountInfo.getToken());
        finishLogin(accountInfo, loginBody);
    }

    /**
     * The password is kept as its MD5, the form a later login by name sends.
     */
    private void keepNewLogin(AccountInfo accountInfo) {
        String pwd = TextUtils.isEmpty(accountInfo.getPwd()) ? "" : Md5Utils.md5(accountInfo.getPwd());
        model.reportLogin(accountInfo.getUid(), accountInfo.getAccount(), pwd, accountInfo.getToken(),
                accountInfo.getLoginType(), accountInfo.getPhone());
    }

    /**
     * Follows the server's actions: "subscribe" turns on the push subscription, "mobile" asks to
     * bind a phone (not within a day of "don't remind again" unless forced), "real_name" asks for
     * the real name; with neither the login is done.
     */
    private void finishLogin(AccountInfo accountInfo, ResultLoginBody loginBody) {
        AppConfig.token = accountInfo.getToken();
        AppConfig.account = accountInfo.getAccount();
        view.dismissLoading();

        boolean subscribe = false;
        String mobile = "";
        String realName = "";
        List<ResulLoginActions> actions = loginBody.getActions();
        if (actions != null) {
            for (ResulLoginActions action : actions) {
                if ("subscribe".equals(action.getType())) {
                    subscribe = true;
                } else if ("mobile".equals(action.getType())) {
                    mobile = "1".equals(action.getForce()) ? "mobile_must" : "mobile";
                } else if ("real_name".equals(action.getType())) {
                    realName = "1".equals(action.getForce()) ? "real_name_must" : "real_name";
                }
            }
        }
        AppConfig.isSubscribe = subscribe;

        if (WyGameManager.isLoginRequested && WyGameManager.loginCallback != null) {
            WyGameManager.loginCallback.onSuccess(new LoginInfo(accountInfo.getUid(), accountInfo.getToken()));
        }

        boolean noRemind = SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false)
                && System.currentTimeMillis() - SpUtils.getInstance().getLong("key_no_remind_again_time") < 24 * 60 * 60 * 1000;
        if (mobile.equals("mobile") && noRemind) {
            mobile = "";
        }
        if (!mobile.isEmpty()) {
            view.showAskBindPhone(accountInfo, realName.isEmpty() ? mobile : mobile + "&" + realName);
        } else if (!realName.isEmpty()) {
            view.showRealName(accountInfo, realName.equals("real_name_must"));
        } else {
            view.onLoginViewResult(true, accountInfo, "");
        }
    }
}
