/*
 * Handles the reply to a phone-binding request for a BindPhonePresenter and reports each outcome
 * as a message on that presenter's view. Items reach onNext, are cast to ResponseBody and parsed
 * in handleResponse; status "ok" shows the success text and then calls onBindSuccess.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultBindPhone.ResultBindPhoneBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

import okhttp3.ResponseBody;

class BindPhoneObserver extends WyObserver {
    final BindPhonePresenter owner;

    BindPhoneObserver(BindPhonePresenter presenter, String tag) {
        super(tag);
        this.owner = presenter;
    }
    /**
     * Empty, so the subscription's Disposable is not kept by this observer.
     */
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        super.onError(e);
        this.owner.view.showMessage(ResourceUtils.getString(ResourceUtils.getResId("wy_bind_phone_faild", "string")));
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
        // The base class receives the response before getBody parses it; a null result shows the
        // bind-failure text.
        super.onNext(response);
        try {
            ResultBindPhoneBody body = getBody(ResultBindPhoneBody.class);
            if (body != null) {
                if (body.getStatus().equals("ok")) {
                    this.owner.view.showMessage(ResourceUtils.getString(ResourceUtils.getResId("wy_bind_phone_succcess", "string")));
                    this.owner.view.onBindSuccess();
                    return;
                }
                LogUtil.error(body.getErrmsg());
                this.owner.view.showMessage(body.getErrmsg());
                return;
            }
            this.owner.view.showMessage(ResourceUtils.getString(ResourceUtils.getResId("wy_bind_phone_faild", "string")));
        } catch (Exception e) {
            // A null status or a parse failure ends here and shows the verification-code error
            // text, not the bind-failure text used for transport errors and null bodies.
            e.printStackTrace();
            this.owner.view.showMessage(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_error", "string")));
        }
    }
}
