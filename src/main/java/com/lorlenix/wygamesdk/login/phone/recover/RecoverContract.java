/*
 * Declares the three roles of the password-recovery screen: a view that supplies the phone, code
 * and password and shows results, a presenter driven by its two actions, and a model that issues
 * the two network requests to a ResponseBody observer.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

import okhttp3.ResponseBody;

public interface RecoverContract {

    interface RecoverView extends BaseView<Presenter> {
        void showToast(String text);

        void startCountDown();

        String getVerificationCode();

        void showAccountInfo(String phone, String password);

        String getPhone();

        String getPassword();
    }

    interface Presenter extends BasePresenter {
        void requestCode();

        void submit();
    }

    interface Model {
        void sendCode(String phone,Observer<ResponseBody> observer);
        void resetPwd(String phone,String vCode,String password,Observer<ResponseBody> observer);
    }
}
