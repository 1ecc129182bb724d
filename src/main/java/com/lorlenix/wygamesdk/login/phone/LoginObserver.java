/*
 * Handles the server reply to a phone-number plus verification-code login. It parses the reply
 * with WyObserver.getBody. On an ok status with a user, it fires the registration hooks for a
 * newly created account, then passes an AccountInfo to the presenter's handleLoginActions before
 * calling saveLoginInfo. Every failure path ends in a toast on the presenter's view. It mirrors
 * the anonymous observer inside PhoneLoginPresenterImpl.login, and it needs the presenter and the
 * phone number captured for that request.
 */
package com.lorlenix.wygamesdk.login.phone;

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

/**
 * 登录请求观察者
 */
class LoginObserver extends WyObserver {
    /**
     * Package-private members of the presenter are reached through this reference: view for
     * toasts, and handleLoginActions and saveLoginInfo on success.
     */
    final PhoneLoginPresenterImpl presenter;
    /**
     * Stored with the account by saveLoginInfo; it is the number captured when the request was
     * made, not read back from the view.
     */
    final String phoneNum;

    LoginObserver(PhoneLoginPresenterImpl presenter, String tag, String phoneNum) {
        super(tag);
        this.presenter = presenter;
        this.phoneNum = phoneNum;
    }

    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onNext(@NonNull Object o) {
        // The response is cast to ResponseBody and handed to super.onNext before getBody parses it.
        ResponseBody response = (ResponseBody) o;
        super.onNext(response);
        try {
            // A null body, like a missing user, gets the generic network-failure toast; a null
            // status or created value throws and ends in the catch with the same toast.
            ResultLoginBody resultBody = getBody(ResultLoginBody.class);
            if (resultBody != null) {
                if (resultBody.getStatus().equals("ok")) {
                    if (resultBody.getUser() != null) {
                        // Only a created flag of exactly "1" counts as a new account; any other
                        // value skips the fusion registration and the register listener and goes
                        // straight to the shared login handling.
                        if (resultBody.getUser().getCreated().equals("1")) {
                            // Registers with the fusion layer under the channel name and the new uid.
                            FusionUtil.getInstance().fusionRegister("mobile", resultBody.getUser().getId());
                            if (WyGame.sRegisterAccountListener != null) {
                                LoginInfo loginInfo = new LoginInfo(resultBody.getUser().getId(),
                                        resultBody.getUser().getToken());
                                WyGame.sRegisterAccountListener.onRegister(loginInfo);
                            }
                        }
                        // The login type is the localized phone-verification-code string, the
                        // fifth field is empty, and the timestamp is the moment the reply was
                        // parsed.
                        AccountInfo accountInfo = new AccountInfo(resultBody.getUser().getId(),
                                resultBody.getUser().getName(),
                                resultBody.getUser().getPassword(),
                                resultBody.getUser().getToken(),
                                ResourceUtils.getString(ResourceUtils.getId("wy_login_type_phone_verification_code", "string")),
                                "", System.currentTimeMillis());
                        // Routing and the game's login callback run before saveLoginInfo, so
                        // AppConfig.token and account are only updated after they finish.
                        presenter.handleLoginActions(accountInfo, resultBody);
                        presenter.saveLoginInfo(resultBody.getUser().getId(),
                                resultBody.getUser().getName(),
                                resultBody.getUser().getPassword(),
                                resultBody.getUser().getToken(),
                                phoneNum);
                    } else {
                        presenter.view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                    }
                } else {
                    // On a non-ok status the server message goes both to LogUtil.error and
                    // to the view toast.
                    LogUtil.error(resultBody.getErrmsg());
                    // The server's errmsg is shown as it arrives, with no fallback text.
                    presenter.view.showToast(resultBody.getErrmsg());
                }
            } else {
                presenter.view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            presenter.view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        super.onError(e);
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }
}
