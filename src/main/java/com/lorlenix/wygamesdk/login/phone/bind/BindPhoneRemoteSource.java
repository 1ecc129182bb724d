/*
 * Implements BindPhoneModel.RemoteSource with the same two RetrofitUtils requests as
 * BindPhoneModel. It builds parameters with RequestUtils, looks up resources with
 * ResourceLookupUtils, and passes the Observer<an> callback through unchanged.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import a.an;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceLookupUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

public class BindPhoneRemoteSource implements BindPhoneModel.RemoteSource {
    @Override
    public void requestVerificationCode(String phone, Observer<an> responseCallback) {
        // The SMS parameters include the wy_verification_code_bind_phone string, as in
        // BindPhoneModel.
        RetrofitUtils.getInstance().getVerificationCode(
                RequestUtils.getInstance().buildSmsCodeParams(phone,
                        ResourceLookupUtils.getString(ResourceLookupUtils.getResourceId("wy_verification_code_bind_phone", "string"))),
                responseCallback
        );
    }

    @Override
    public void requestBindPhone(String uid, String phone, String verificationCode, Observer<an> responseCallback) {
        RetrofitUtils.getInstance().bindPhone(
                RequestUtils.getInstance().buildBindPhoneParams(uid, phone, verificationCode),
                responseCallback
        );
    }
}
