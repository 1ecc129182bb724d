package com.lorlenix.wygamesdk.login.visitor;

import a.an;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.data.LoginDataHelper;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ResourceLookupUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;

/**
 * Model side of the visitor login screen. Each request passes its login-type string twice: inside
 * the built params and again as a separate argument to the shared login call.
 */
public class LoginRepository implements LoginContract.LoginModel {

    /**
     * A visitor login sends no uid, token or code; the type string from "wy_login_type_visitor" is
     * the only field that identifies it.
     */
    public void requestVisitorLogin(Observer<an> observer) {
        RetrofitUtils.getInstance().login(
                RequestUtils.getInstance().buildLoginParams("", "", "", "", ResourceLookupUtils.getString(ResourceLookupUtils.getResId("wy_login_type_visitor", "string")), "", "", "", "", null)
                , ResourceLookupUtils.getString(ResourceLookupUtils.getResId("wy_login_type_visitor", "string")), observer);
    }

    /**
     * The code from the Weixin side goes in the sixth slot of buildLoginParams; every other slot
     * stays empty.
     */
    public void requestWeixinLogin(String weixinCode, Observer<an> observer) {
        RetrofitUtils.getInstance().login(
                RequestUtils.getInstance().buildLoginParams("", "", "", "", ResourceLookupUtils.getString(ResourceLookupUtils.getResId("wy_login_type_wx", "string")), weixinCode, "", "", "", null)
                , ResourceLookupUtils.getString(ResourceLookupUtils.getResId("wy_login_type_wx", "string")), observer);
    }

    @Override
    public void saveAccount(String uid, String token) {
        LoginDataHelper.saveAccount(uid, token);
    }

    /**
     * Sends the saved uid, token and phone under the "wy_login_type_check_token" type.
     */
    public void requestTokenCheck(String uid, String token, String phone, Observer<an> observer) {
        RetrofitUtils.getInstance().login(
                RequestUtils.getInstance().buildLoginParams(uid, "", token, phone, ResourceLookupUtils.getString(ResourceLookupUtils.getResId("wy_login_type_check_token", "string")), "", "", "", "", null)
                , ResourceLookupUtils.getString(ResourceLookupUtils.getResId("wy_login_type_check_token", "string")), observer);
    }

    @Override
    public void reportLogin(String uid, String nick, String type, String loginId, String phone, String tag) {
        LoginDataHelper.reportLogin(uid, nick, type, loginId, phone, tag);
    }

}
