/*
 * Handles the server reply to a WeChat-code login. On "ok" with a user, a newly created account is
 * registered with FusionUtil under "weixin" and reported to the global register listener, if set.
 * An AccountInfo built from the returned fields then goes to presenter.handleWeixinSuccess. Unlike
 * the visitor observer, every failure path reports through onLoginViewResult(false, null, message)
 * rather than reopening the login dialog: a missing user, a null body, an exception or a transport
 * error uses the generic failure text, and any other status uses the server errmsg.
 */
package com.lorlenix.wygamesdk.login.visitor;

import okhttp3.ResponseBody;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

class WeixinLoginObserver extends WyObserver {

    final VisitorPresenter presenter;

    WeixinLoginObserver(VisitorPresenter presenter, String s) {
        super(s);
        this.presenter = presenter;
    }

    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onNext(@NonNull Object o) {
        handleLoginResult((ResponseBody) o);
    }

    public void handleLoginResult(@NonNull ResponseBody o) {
        // The superclass gets the response before getBody reads the parsed result.
        super.onNext(o);
        try {
            ResultLoginBody loginBody = getBody(ResultLoginBody.class);
            if (loginBody != null) {
                if (loginBody.getStatus().equals("ok")) {
                    if (loginBody.getUser() != null) {
                        // "1" marks an account created by this login
                        if (loginBody.getUser().getCreated().equals("1")) {
                            // Registration runs only for new accounts. Returning users skip
                            // straight to building the AccountInfo.
                            FusionUtil.getInstance().fusionRegister("weixin", loginBody.getUser().getId());
                            if (WyGame.sRegisterAccountListener != null) {
                                LoginInfo loginInfo = new LoginInfo(loginBody.getUser().getId(), loginBody.getUser().getToken());
                                WyGame.sRegisterAccountListener.onRegister(loginInfo);
                            }
                        }
                        // The fields are id, name, password and token from the reply, a login-type
                        // string, an empty phone, and the current time in milliseconds as the
                        // login timestamp.
                        AccountInfo accountInfo = new AccountInfo(loginBody.getUser().getId(), loginBody.getUser().getName(), loginBody.getUser().getPassword(), loginBody.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_visitor", "string")), "", System.currentTimeMillis());
                        presenter.handleWeixinSuccess(accountInfo, loginBody);
                    } else {
                        // An ok status without a user object counts as a failure, with the generic
                        // message.
                        presenter.view.onLoginViewResult(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                    }
                } else {
                    // The server's errmsg is logged and used as the failure message.
                    LogUtil.error(loginBody.getErrmsg());
                    presenter.view.onLoginViewResult(false, null, loginBody.getErrmsg());
                }
            } else {
                // A reply that does not parse into a ResultLoginBody is reported with the generic
                // failure text.
                presenter.view.onLoginViewResult(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
            }
        } catch (Exception e) {
            // This also catches a null status or created value, since equals is called on them
            // directly.
            e.printStackTrace();
            presenter.view.onLoginViewResult(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onError(@NonNull Throwable e) {
        super.onError(e);
        // Transport errors end the flow with the same generic failure result.
        presenter.view.onLoginViewResult(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
    }

}
