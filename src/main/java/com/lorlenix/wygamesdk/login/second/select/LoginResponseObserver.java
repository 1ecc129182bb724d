/*
 * Parses the login response for one saved account and routes the outcome to the presenter and its
 * view. An "ok" status that has a user copies the new uid and token into the account and hands it
 * to handleLoginResult. A missing body, missing user, error status or network error shows a
 * message and hides the loading state. Any exception while handling shows a failed login result.
 */
package com.lorlenix.wygamesdk.login.second.select;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

import okhttp3.ResponseBody;

class LoginResponseObserver extends WyObserver {

    final AccountInfo accountInfo;  //登录的账号，成功后更新其uid与token
    final SwitchAccountPresenterImpl presenter;

    LoginResponseObserver(SwitchAccountPresenterImpl accountSelectPresenter, String s, AccountInfo accountInfo) {
        super(s);
        presenter=accountSelectPresenter;
        this.accountInfo=accountInfo;
    }

    public void handleResponse(@NonNull ResponseBody responseBody)
    {
        super.onNext(responseBody);
        try {
            ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
            //如果登录信息不为空
            if (null != resultLoginBody) {
                //如果返回数据显示为登录成功
                if (resultLoginBody.getStatus().equals("ok")) {
                    if (null != resultLoginBody.getUser()) {//判断用户信息是否为空
                        accountInfo.setUid(resultLoginBody.getUser().getId()); //用户id
                        accountInfo.setToken(resultLoginBody.getUser().getToken()); //用户token
                        // The phone is cleared to an empty string before the account is handed on,
                        // so handleLoginResult saves it without a phone number.
                        accountInfo.setPhone("");
                        presenter.handleLoginResult(accountInfo, resultLoginBody);        //分析登录成功后的结果
                    } else {  //否则用户信息为空
                        presenter.view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_fail_please_check_network", "string")));
                        presenter.view.hideLoading();
                    }

                } else {
                    //显示登录失败
                    presenter.view.showMessage(resultLoginBody.getErrmsg());
                    presenter.view.hideLoading();
                    LogUtil.error(resultLoginBody.getErrmsg());

                }

            } else {
                presenter.view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_fail_please_check_network", "string")));
                presenter.view.hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null status makes the equals call throw and lands here, as does any exception from
            // handleLoginResult; this path reports failure through showLoginResult and does not
            // call hideLoading.
            presenter.view.showLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_fail", "string")));
        }

    }

    @Override
    public void onNext(@NonNull Object o) {
        // Each emitted item is cast to ResponseBody, matching the Observer<ResponseBody> that
        // AccountDataSource.login takes.
        handleResponse((ResponseBody) o);
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onError(@NonNull Throwable e) {

        super.onError(e);
        //显示登录失败
        presenter.view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_fail_please_check_network", "string")));
        presenter.view.hideLoading();
    }

    @Override
    public void onComplete() {

        super.onComplete();
    }
}
