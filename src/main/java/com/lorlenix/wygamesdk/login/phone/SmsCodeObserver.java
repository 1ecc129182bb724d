/*
 * Handles the reply to a verification-code request, reaching the view through the presenter's
 * package-private field. An ok status starts the view's countdown and shows a sent toast. A server
 * error shows its errmsg, and a null body or an exception shows the send-error toast. The logic
 * mirrors the anonymous observer in PhoneLoginPresenterImpl.requestVerificationCode.
 */
package com.lorlenix.wygamesdk.login.phone;

import okhttp3.ResponseBody;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

class SmsCodeObserver extends WyObserver {
    final PhoneLoginPresenterImpl presenter;

    SmsCodeObserver(PhoneLoginPresenterImpl presenter, String tag) {
        super(tag);
        this.presenter = presenter;
    }

    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull Object o) {
        ResponseBody response = (ResponseBody) o;
        super.onNext(response);
        try {
            ResultSmsCodeBody resultBody = getBody(ResultSmsCodeBody.class);
            if (resultBody != null) {
                // The countdown starts before the toast, and only in this branch; every other
                // branch leaves the code button enabled.
                if (resultBody.getStatus().equals("ok")) {
                    //验证码获取成功
                    presenter.view.startCountDown();
                    presenter.view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_sent", "string")));
                } else {
                    // On a non-ok status the server message is logged through LogUtil.error
                    // and through the view.
                    LogUtil.error(resultBody.getErrmsg());
                    presenter.view.showToast(resultBody.getErrmsg());
                }
            } else {
                presenter.view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_send_error", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            presenter.view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_send_error", "string")));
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
