/*
 * Observer for the SMS-code request that reports to a RecoverPresenter's view: an ok reply starts
 * the countdown and confirms the send, and any other reply shows a message.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

import okhttp3.ResponseBody;

class SendCodeObserver extends WyObserver {
    final RecoverPresenter owner;

    SendCodeObserver(RecoverPresenter presenter, String tag) {
        super(tag);
        this.owner = presenter;
    }
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Transport errors get only the base class handling; no toast appears for them.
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
        // The base class receives the response before getBody parses it as a ResultSmsCodeBody.
        super.onNext(response);

        try {
            ResultSmsCodeBody body = getBody(ResultSmsCodeBody.class);
            if (body != null) {
                if (body.getStatus().equals("ok")) {
                    // The countdown starts before the toast, so the code button is disabled for
                    // the countdown period.
                    this.owner.view.startCountDown();
                    this.owner.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_sent", "string")));
                    return;
                }
                LogUtil.error(body.getErrmsg());
                this.owner.view.showToast(body.getErrmsg());
                return;
            }
            this.owner.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_send_error", "string")));
        } catch (Exception e) {
            // A null status or a parse error shows the same send-error text as a null body.
            e.printStackTrace();
            this.owner.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_send_error", "string")));
        }
    }
}
