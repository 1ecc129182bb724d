/*
 * Thin adapter from the contract to the network and the local account store. login and
 * requestSmsCode build request parameters with RealNameParamsBuilder and send them through
 * RetrofitUtils, and the caller's observer receives the raw ResponseBody. bindAccount passes its
 * six values straight to AccountApi.saveAccount.
 */
package com.lorlenix.wygamesdk.login.phone;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.db.AccountApi;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import okhttp3.ResponseBody;

/**
 * 手机号登录、绑定接口实现类
 */

public class PhoneLoginModelImpl implements PhoneLoginContract.PhoneLoginModel {
    @Override
    public void login(String phoneNumber, String verificationCode, Observer<ResponseBody> loginObserver) {
        // Only the login type, phone number and code are filled; the other parameter slots are
        // empty strings or null. The same type string is passed again as the second argument of
        // RetrofitUtils.login.
        RetrofitUtils.getInstance().login(RealNameParamsBuilder.getInstance().buildLoginParams("", "", "", "",
                ResourceUtils.getString(ResourceUtils.getId("wy_login_type_phone_verification_code", "string")),
                "", phoneNumber, verificationCode, "", null),
                ResourceUtils.getString(ResourceUtils.getId("wy_login_type_phone_verification_code", "string")), loginObserver);
    }

    @Override
    public void requestSmsCode(String phoneNumber, Observer<ResponseBody> smsCodeObserver) {
        // The request carries the wy_verification_code_login string resource alongside the number.
        RetrofitUtils.getInstance().getVerificationCode(RealNameParamsBuilder.getInstance().buildSmsCodeParams(
                phoneNumber, ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_login", "string"))), smsCodeObserver);
    }

    @Override
    public void bindAccount(String channelId, String accountName, String accountPwd, String accountToken, String loginType, String bindType) {
        AccountApi.saveAccount(channelId, accountName, accountPwd, accountToken, loginType, bindType);
    }
}
