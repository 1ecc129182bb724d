package com.lorlenix.wygamesdk.login.phone.recover;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceLookupUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class RecoverObserverModel implements RecoverContract.Model {
    public void sendCode(String phone, Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance().getVerificationCode(RequestUtils.getInstance().buildVerificationCodeParams(phone, ResourceLookupUtils.getString(ResourceLookupUtils.getResId("wy_verification_code_forget_pwd", "string"))), observer);
    }

    public void resetPwd(String phone, String vCode, String password, Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance().recoverPwd(RequestUtils.getInstance().buildResetPwdParams(phone, vCode, password), observer);
    }
}
