/*
 * Handles the SMS code response for binding and reports results to the view held by a
 * BindPhonePresenter. On status "ok" it starts the countdown and shows the sent message; otherwise
 * it shows the server's errmsg. onNext casts each item to ResponseBody and passes it to handleSmsResponse,
 * which runs the base WyObserver onNext first.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import okhttp3.ResponseBody;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

class SmsCodeObserver extends WyObserver{
        final BindPhonePresenter holder;

        /**
         * The dialog string is handed to WyObserver unchanged.
         */
        SmsCodeObserver(BindPhonePresenter holder, String dialog) {
            super(dialog);
            this.holder =holder ;
        }

        public void onSubscribe(@NonNull Disposable d) {
        }

        public void handleSmsResponse(@NonNull ResponseBody response) {
            super.onNext(response);
            try {
                ResultSmsCodeBody body = getBody(ResultSmsCodeBody.class);
                if (body != null) {
                    if (body.getStatus().equals("ok")) {
                        holder.view.startCountDown();
                        holder.view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_sent", "string")));
                    } else {
                        // A failed status is reported twice, through LogUtil.error and
                        // through the view's showMessage.
                        LogUtil.error(body.getErrmsg());
                        holder.view.showMessage(body.getErrmsg());
                    }
                } else {
                    // A null body, or any exception while parsing such as a null status, shows the
                    // generic send-error text.
                    holder.view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_send_error", "string")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_send_error", "string")));
            }
        }

        @Override
        public void onNext(@NonNull Object o) {
            handleSmsResponse((ResponseBody) o);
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
