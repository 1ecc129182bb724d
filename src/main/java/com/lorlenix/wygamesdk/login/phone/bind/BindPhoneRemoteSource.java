/*
 * Implements BindPhoneModel.RemoteSource with the same two RetrofitUtils requests as
 * BindPhoneModel. It builds parameters with RealNameParamsBuilder, looks up resources with
 * ResourceUtils, and passes the Observer<ResponseBody> callback through unchanged.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import okhttp3.ResponseBody;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

public class BindPhoneRemoteSource implements BindPhoneModel.RemoteSource {
    @Override
    public void requestVerificationCode(String phone, Observer<ResponseBody> responseCallback) {
        // The SMS parameters include the wy_verification_code_bind_phone string, as in
        // BindPhoneModel.
        RetrofitUtils.getInstance().getVerificationCode(
                RealNameParamsBuilder.getInstance().buildSmsCodeParams(phone,
                        ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_bind_phone", "string"))),
                responseCallback
        );
    }

    @Override
    public void requestBindPhone(String uid, String phone, String verificationCode, Observer<ResponseBody> responseCallback) {
        RetrofitUtils.getInstance().bindPhone(
                RealNameParamsBuilder.getInstance().buildBindPhoneParams(uid, phone, verificationCode),
                responseCallback
        );
    }
}
