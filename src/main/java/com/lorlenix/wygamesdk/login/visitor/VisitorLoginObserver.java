/*
 * Handles the server reply to a visitor login. On "ok" with a user, a newly created account is
 * first registered with FusionUtil under "visitor" and reported to the global register listener,
 * if one is set. An AccountInfo is then built from the returned fields and passed to
 * presenter.onLoginSuccess. Every failure path (another status, a missing user or body, an
 * exception or a transport error) shows the login dialog and dismisses loading instead of
 * delivering a result.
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

class VisitorLoginObserver extends WyObserver {

    final VisitorPresenter presenter;

    VisitorLoginObserver(VisitorPresenter presenter, String s) {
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
        // WyObserver receives the response first; only then is getBody called for the parsed
        // ResultLoginBody.
        super.onNext(o);
        try {
            ResultLoginBody loginBody = getBody(ResultLoginBody.class);
            if (loginBody != null) {
                if (loginBody.getStatus().equals("ok")) {
                    if (loginBody.getUser() != null) {
                        // "1" marks an account created by this login
                        if (loginBody.getUser().getCreated().equals("1")) {
                            FusionUtil.getInstance().fusionRegister("visitor", loginBody.getUser().getId());
                            // The listener is optional: when it is null, only the fusion
                            // registration happens.
                            if (WyGame.sRegisterAccountListener != null) {
                                LoginInfo loginInfo = new LoginInfo(loginBody.getUser().getId(), loginBody.getUser().getToken());
                                WyGame.sRegisterAccountListener.onRegister(loginInfo);
                            }
                        }
                        // The arguments are id, name, password and token from the server, the
                        // visitor login-type string, an empty phone, and the current time in
                        // milliseconds.
                        AccountInfo accountInfo = new AccountInfo(loginBody.getUser().getId(), loginBody.getUser().getName(), loginBody.getUser().getPassword(), loginBody.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_visitor", "string")), "", System.currentTimeMillis());
                        presenter.onLoginSuccess(accountInfo, loginBody);
                    } else {
                        presenter.view.showLoginDialog(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                        presenter.view.dismissLoading();
                    }
                } else {
                    // Every non-ok status, including "relogin", shows the server's errmsg in the
                    // login dialog.
                    presenter.view.showLoginDialog(loginBody.getErrmsg());
                    LogUtil.error(loginBody.getErrmsg());
                    presenter.view.dismissLoading();
                }
            } else {
                presenter.view.showLoginDialog(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                presenter.view.dismissLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            presenter.view.showLoginDialog(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
            presenter.view.dismissLoading();
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onError(@NonNull Throwable e) {
        super.onError(e);
        // Network errors reuse the generic failure text and also clear the loading indicator.
        presenter.view.showLoginDialog(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
        presenter.view.dismissLoading();
    }

}
