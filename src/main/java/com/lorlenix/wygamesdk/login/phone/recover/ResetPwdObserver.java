/*
 * Observer for the password-reset reply that reports to a RecoverPresenter's view, keeping the
 * plain new password so it can be displayed once the server confirms the reset. Each item reaches
 * onNext, is cast to ResponseBody and handled by handleResponse; errors and unusable replies show
 * the recover-failure text.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultResetPwd.ResultResetPwdBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

import okhttp3.ResponseBody;

class ResetPwdObserver extends WyObserver {
    /**
     * Only displayed, through notifyRecovered on success; this class does not send it anywhere.
     */
    final String newPassword;
    final RecoverPresenter owner;

    ResetPwdObserver(RecoverPresenter presenter, String tag, String newPassword) {
        super(tag);
        this.owner = presenter;
        this.newPassword = newPassword;
    }
    /**
     * Empty, so the Disposable is not kept by this observer.
     */
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        super.onError(e);
        this.owner.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_recover_pwd_fail", "string")));
    }

    @Override
    public void onNext(@NonNull Object t) {
        handleResponse((ResponseBody) t);
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    public void handleResponse(@NonNull ResponseBody response) {
        super.onNext(response);
        try {
            // getBody is called only after the base onNext has received the response; a null
            // result falls to the failure toast at the end.
            ResultResetPwdBody body = getBody(ResultResetPwdBody.class);
            if (body != null) {
                if (body.getStatus().equals("ok")) {
                    // An ok reply still counts as a failure without a user name, because that name
                    // is what notifyRecovered shows as the account.
                    if (body.getUser() == null || body.getUser().getName() == null) {
                        this.owner.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_recover_pwd_fail", "string")));
                        return;
                    }
                    this.owner.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_recover_pwd_successs", "string")));
                    this.owner.notifyRecovered(body.getUser().getName(), this.newPassword);
                    return;
                }
                // Any other status logs and shows the server's errmsg text as given.
                LogUtil.error(body.getErrmsg());
                this.owner.view.showToast(body.getErrmsg());
                return;
            }
            this.owner.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_recover_pwd_fail", "string")));
        } catch (Exception e) {
            e.printStackTrace();
            this.owner.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_recover_pwd_fail", "string")));
        }
    }
}
