package com.lorlenix.wygamesdk.login.phone;

import network.ApiResponse;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceLookupUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

/**
 * Observer for the SMS code request; the countdown starts only after the server answers "ok".
 */
class SmsCodeObserver extends WyObserver {
    final PhoneLoginPresenter presenter;

    SmsCodeObserver(PhoneLoginPresenter presenter, String tag) {
        super(tag);
        this.presenter = presenter;
    }

    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull Object o) {
        ApiResponse response = (ApiResponse) o;
        super.onNext(response);
        try {
            ResultSmsCodeBody resultBody = getBody(ResultSmsCodeBody.class);
            // A null body and a thrown exception both end in the same send-error toast, and the
            // button stays enabled.
            if (resultBody != null) {
                if (resultBody.getStatus().equals("ok")) {
                    //验证码获取成功
                    presenter.view.startCountDown();
                    presenter.view.showToast(ResourceLookupUtils.getString(ResourceLookupUtils.getId("wy_verification_code_sent", "string")));
                } else {
                    // On a non-ok status the server message is shown through ToastUtils.showError
                    // and through the view.
                    ToastUtils.showError(resultBody.getErrmsg());
                    presenter.view.showToast(resultBody.getErrmsg());
                }
            } else {
                presenter.view.showToast(ResourceLookupUtils.getString(ResourceLookupUtils.getId("wy_verification_code_send_error", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            presenter.view.showToast(ResourceLookupUtils.getString(ResourceLookupUtils.getId("wy_verification_code_send_error", "string")));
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
