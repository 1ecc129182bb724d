/*
 * Handles the SMS code response for binding and reports results to the view held by a
 * BindPhoneSmsHolder. On status "ok" it starts the countdown and shows the sent message; otherwise
 * it shows the server's errmsg. onNext casts each item to an and passes it to handleSmsResponse,
 * which runs the base WyObserver onNext first.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import a.an;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceLookupUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

class SmsCodeObserver extends WyObserver{
        final BindPhoneSmsHolder holder;

        /**
         * The dialog string is handed to WyObserver unchanged.
         */
        SmsCodeObserver(BindPhoneSmsHolder holder, String dialog) {
            super(dialog);
            this.holder =holder ;
        }

        public void onSubscribe(@NonNull Disposable d) {
        }

        public void handleSmsResponse(@NonNull an response) {
            super.onNext(response);
            try {
                ResultSmsCodeBody body = getBody(ResultSmsCodeBody.class);
                if (body != null) {
                    if (body.getStatus().equals("ok")) {
                        holder.view.startCountDown();
                        holder.view.showMessage(ResourceLookupUtils.getString(ResourceLookupUtils.getResourceId("wy_verification_code_sent", "string")));
                    } else {
                        // A failed status is reported twice, through ToastUtils.showError and
                        // through the view's showMessage.
                        ToastUtils.showError(body.getErrmsg());
                        holder.view.showMessage(body.getErrmsg());
                    }
                } else {
                    // A null body, or any exception while parsing such as a null status, shows the
                    // generic send-error text.
                    holder.view.showMessage(ResourceLookupUtils.getString(ResourceLookupUtils.getResourceId("wy_verification_code_send_error", "string")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.view.showMessage(ResourceLookupUtils.getString(ResourceLookupUtils.getResourceId("wy_verification_code_send_error", "string")));
            }
        }

        @Override
        public void onNext(@NonNull Object o) {
            handleSmsResponse((an) o);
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
