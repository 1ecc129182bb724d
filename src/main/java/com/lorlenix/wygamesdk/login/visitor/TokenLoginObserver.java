/*
 * Handles the server reply to a token-check login. It parses the body, and when the status is "ok"
 * with a user it writes the returned uid and token into the passed AccountInfo, clears its phone
 * and hands it to the presenter's handleTokenSuccess. A "relogin" status shows the login dialog
 * with the server message and dismisses loading. Any other status, a null body, an exception or a
 * transport error is reported as a failed login through onLoginViewResult.
 */
package com.lorlenix.wygamesdk.login.visitor;

import okhttp3.ResponseBody;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

class TokenLoginObserver extends WyObserver {

    final VisitorPresenter presenter;

    /**
     * This is the account being checked. It is updated in place on success rather than replaced.
     */
    final AccountInfo accountInfo;

    TokenLoginObserver(VisitorPresenter presenter, String s, AccountInfo accountInfo) {
        super(s);
        this.presenter = presenter;
        this.accountInfo = accountInfo;
    }

    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onNext(@NonNull Object o) {
        handleTokenResult((ResponseBody) o);
    }

    public void handleTokenResult(@NonNull ResponseBody o) {
        // The response is given to WyObserver before getBody is asked for the typed result.
        super.onNext(o);
        try {
            ResultLoginBody loginBody = getBody(ResultLoginBody.class);
            if (loginBody != null) {
                // A null status makes equals throw. The catch below then reports it as a generic
                // login failure.
                if (loginBody.getStatus().equals("ok")) {
                    if (loginBody.getUser() != null) {
                        accountInfo.setUid(loginBody.getUser().getId());
                        accountInfo.setToken(loginBody.getUser().getToken());
                        // The phone is reset to an empty string before success is handled.
                        accountInfo.setPhone("");
                        presenter.handleTokenSuccess(accountInfo, loginBody);
                    } else {
                        presenter.view.showLoginDialog(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                        presenter.view.dismissLoading();
                    }
                } else if (loginBody.getStatus().equals("relogin")) {
                    // "relogin" does not end the flow with a result. It reopens the login dialog
                    // with the server's message and clears the loading indicator.
                    presenter.view.showLoginDialog(loginBody.getErrmsg());
                    LogUtil.error(loginBody.getErrmsg());
                    presenter.view.dismissLoading();
                } else {
                    LogUtil.error(loginBody.getErrmsg());
                    // Statuses other than ok and relogin end the flow with a failure carrying the
                    // server's errmsg. No dismissLoading call is made on this path.
                    presenter.view.onLoginViewResult(false, null, loginBody.getErrmsg());
                }
            } else {
                presenter.view.onLoginViewResult(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
            }
        } catch (Exception e) {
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
        // A transport failure gets the same generic failure result as a null body.
        presenter.view.onLoginViewResult(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
    }

}
