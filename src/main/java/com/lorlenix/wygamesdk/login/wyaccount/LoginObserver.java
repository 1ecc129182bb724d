/*
 * Observer for an account login request, where the parsed reply decides between success and error.
 * When the status is "ok" and a user is present, it builds an AccountInfo from the reply and the
 * credentials given at construction. It then passes that to the presenter's action handling and
 * afterwards saves the account. Any other reply, a parse exception or a stream error shows an
 * error on the presenter's view and hides loading. It does the same work as the login observer
 * built inside WyAccountLoginPresenter.submitLoginOrRegister.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import okhttp3.ResponseBody;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

class LoginObserver extends WyObserver {
    final WyAccountLoginPresenter presenter;
    final String account;
    final String password;

    /**
     * The tag goes to the WyObserver base. The account and password are kept unchanged and later
     * go into AccountInfo and the saved account.
     */
    LoginObserver(WyAccountLoginPresenter presenter, String tag, String account, String password) {
        super(tag);
        this.presenter = presenter;
        this.account = account;
        this.password = password;
    }

    public void handleResponse(@NonNull ResponseBody apiResponse) {
        // The base class receives the response before getBody is called to parse it.
        super.onNext(apiResponse);
        try {
            ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
            if (resultLoginBody != null) {
                // A status other than "ok" shows the server's errmsg as is. A null status throws
                // here and is handled by the catch below.
                if (resultLoginBody.getStatus().equals("ok")) {
                    if (resultLoginBody.getUser() != null) {
                        AccountInfo accountInfo = new AccountInfo(
                                resultLoginBody.getUser().getId(),
                                this.account,
                                this.password,
                                resultLoginBody.getUser().getToken(),
                                ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), "",
                                System.currentTimeMillis());
                        // Action handling runs before saving, so the view and the login callback
                        // react before AppConfig.token is updated.
                        this.presenter.handleLoginActions(accountInfo, resultLoginBody);
                        this.presenter.saveAccountAndLogin(resultLoginBody.getUser().getId(), this.account, this.password, resultLoginBody.getUser().getToken(), "");
                    } else {
                        this.presenter.view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                        this.presenter.view.hideLoading();
                    }
                } else {
                    LogUtil.info(resultLoginBody.getErrmsg());
                    this.presenter.view.showError(resultLoginBody.getErrmsg());
                    this.presenter.view.hideLoading();
                }
            } else {
                this.presenter.view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                this.presenter.view.hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.presenter.view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
            this.presenter.view.hideLoading();
        }

    }

    /**
     * Empty override, so the Disposable is not kept.
     */
    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onError(@NonNull Throwable e) {
        super.onError(e);
        this.presenter.view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
        this.presenter.view.hideLoading();
    }

    @Override
    public void onNext(@NonNull Object responseBody) {
        // Every emitted item is cast to ResponseBody, so any other type fails with a
        // ClassCastException.
        this.handleResponse((ResponseBody)responseBody);
    }
}
