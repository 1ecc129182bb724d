package com.lorlenix.wygamesdk.login.phone.recover;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceLookupUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import okhttp3.ResponseBody;

class SendCodeObserver extends WyObserver {
    final RecoverPwdPresenter owner;

    SendCodeObserver(RecoverPwdPresenter presenter, String tag) {
        super(tag);
        this.owner = presenter;
    }
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        super.onError(e);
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
            ResultSmsCodeBody body = getBody(ResultSmsCodeBody.class);
            if (body != null) {
                if (body.getStatus().equals("ok")) {
                    this.owner.view.startCountDown();
                    this.owner.view.showToast(ResourceLookupUtils.getString(ResourceLookupUtils.getResId("wy_verification_code_sent", "string")));
                    return;
                }
                ToastUtils.showMessage(body.getErrmsg());
                this.owner.view.showToast(body.getErrmsg());
                return;
            }
            this.owner.view.showToast(ResourceLookupUtils.getString(ResourceLookupUtils.getResId("wy_verification_code_send_error", "string")));
        } catch (Exception e) {
            e.printStackTrace();
            this.owner.view.showToast(ResourceLookupUtils.getString(ResourceLookupUtils.getResId("wy_verification_code_send_error", "string")));
        }
    }
}
