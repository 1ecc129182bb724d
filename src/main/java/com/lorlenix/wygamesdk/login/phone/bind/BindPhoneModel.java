/*
 * Implements the contract's model by turning each call into a RetrofitUtils request whose
 * parameters come from RealNameParamsBuilder, passing the caller's callback straight through. It
 * also declares RemoteSource for the same two requests with an Observer<ResponseBody> callback, plus
 * Presenter and BindPhoneView interfaces with the same methods as those in BindPhoneContract.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import okhttp3.ResponseBody;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

public class BindPhoneModel implements BindPhoneContract.Model {

    @Override
    public void requestVerificationCode(String phoneNumber,
                                        Observer<ResponseBody> responseCallback) {
        // The SMS request passes the wy_verification_code_bind_phone resource string to
        // buildSmsCodeParams alongside the number.
        RetrofitUtils.getInstance().getVerificationCode(
                RealNameParamsBuilder.getInstance().buildSmsCodeParams(phoneNumber,
                        ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_bind_phone", "string"))),
                responseCallback
        );
    }

    @Override
    public void requestBindPhone(String uid, String phone, String verificationCode,
                                 Observer<ResponseBody> responseCallback) {
        RetrofitUtils.getInstance().bindPhone(
                RealNameParamsBuilder.getInstance().buildBindPhoneParams(uid, phone, verificationCode),
                responseCallback
        );
    }

    public interface RemoteSource {
        void requestVerificationCode(String phone, Observer<ResponseBody> responseCallback);

        void requestBindPhone(String uid, String phone, String verificationCode, Observer<ResponseBody> responseCallback);

    }

    public interface Presenter extends BasePresenter {
        void sendVerificationCode();

        void bindPhone(String uid);
    }

    public interface BindPhoneView extends BaseView<Presenter> {
        void showMessage(String msg);

        String getPhoneNumber();

        String getVerificationCode();

        void onBindSuccess();

        void startCountDown();
    }
}
