/*
 * Builds login request parameters for visitor logins, WeChat-code logins and token checks, sends
 * them through the shared RetrofitUtils client and hands each raw response to the caller's
 * observer. Each request passes the login-type string twice: once inside the parameter map and
 * once as a separate argument to login. Saving an account and reporting a login are handed
 * straight to AccountApi.
 */
package com.lorlenix.wygamesdk.login.visitor;

import okhttp3.ResponseBody;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.db.AccountApi;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;

public class LoginRepository implements LoginContract.LoginModel {

    /**
     * A visitor login sends no credentials. Every field except the login type is an empty string,
     * and the last argument is null.
     */
    public void requestVisitorLogin(Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance().login(
                RealNameParamsBuilder.getInstance().buildLoginParams("", "", "", "", ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_visitor", "string")), "", "", "", "", null)
                , ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_visitor", "string")), observer);
    }

    /**
     * The WeChat code goes in the sixth parameter slot. The other credential fields stay empty, as
     * in a visitor login.
     */
    public void requestWeixinLogin(String weixinCode, Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance().login(
                RealNameParamsBuilder.getInstance().buildLoginParams("", "", "", "", ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_wx", "string")), weixinCode, "", "", "", null)
                , ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_wx", "string")), observer);
    }

    @Override
    public void saveAccount(String uid, String token) {
        AccountApi.saveAccount(uid, token);
    }

    /**
     * uid, token and phone fill the first, third and fourth parameter slots. The second slot stays
     * empty, and the type string marks this request as a token check.
     */
    public void requestTokenCheck(String uid, String token, String phone, Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance().login(
                RealNameParamsBuilder.getInstance().buildLoginParams(uid, "", token, phone, ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_check_token", "string")), "", "", "", "", null)
                , ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_check_token", "string")), observer);
    }

    @Override
    public void reportLogin(String uid, String nick, String type, String loginId, String phone, String tag) {
        AccountApi.reportLogin(uid, nick, type, loginId, phone, tag);
    }

}
