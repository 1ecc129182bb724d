/*
 * Implements the recovery model by handing both requests to the shared RetrofitUtils instance,
 * with request parameters built by RealNameParamsBuilder.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class RecoverObserverModel implements RecoverContract.Model {
    public void sendCode(String phone, Observer<ResponseBody> observer) {
        // The phone number is paired with the purpose text from the
        // wy_verification_code_forget_pwd string resource when the SMS parameters are built.
        RetrofitUtils.getInstance().getVerificationCode(RealNameParamsBuilder.getInstance().buildSmsCodeParams(phone, ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_forget_pwd", "string"))), observer);
    }

    public void resetPwd(String phone, String vCode, String password, Observer<ResponseBody> observer) {
        // RecoverPresenter passes an MD5 hash as password, and it is forwarded unchanged; no
        // checks happen here.
        RetrofitUtils.getInstance().recoverPwd(RealNameParamsBuilder.getInstance().buildResetPwdParams(phone, vCode, password), observer);
    }
}
