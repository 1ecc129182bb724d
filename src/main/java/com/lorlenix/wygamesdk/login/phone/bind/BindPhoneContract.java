/*
 * Defines the three roles of the phone binding screen. The model sends the SMS code and bind
 * requests with a callback, the presenter validates input and calls the model, and BindPhoneView exposes
 * the inputs and result hooks that the presenter drives.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

import okhttp3.ResponseBody;

/**
 * 用户未绑定手机号,进行绑定
 */


public interface BindPhoneContract {

    interface Model {
        void requestVerificationCode(String phoneNumber,
                                     Observer<ResponseBody> responseCallback);


        void requestBindPhone(String uid, String phone, String verificationCode,
                              Observer<ResponseBody> responseCallback);
    }

    interface Presenter extends BasePresenter {
        void sendVerificationCode();

        void bindPhone(String uid);
    }

    interface BindPhoneView extends BaseView<Presenter> {
        void showMessage(String msg);

        String getPhoneNumber();

        String getVerificationCode();

        void onBindSuccess();

        void startCountDown();
    }

}
