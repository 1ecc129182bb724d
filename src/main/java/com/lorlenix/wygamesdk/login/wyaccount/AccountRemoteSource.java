/*
 * Model side of the account flow, where each method passes its arguments to a shared helper.
 * Network requests go through the RetrofitUtils singleton, and saved accounts go through
 * AccountApi.saveAccount. Request results come back only through the Observer that the caller
 * passes in.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import okhttp3.ResponseBody;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.db.AccountApi;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;

public class AccountRemoteSource implements AccountViewHolder.AccountModelContract {
    @Override
    public void register(String account, String pw, Observer<ResponseBody> registerObserver) {
        //调用远程访问接口，从远程获取
        RetrofitUtils retrofitUtils = RetrofitUtils.getInstance();
        retrofitUtils.register(RealNameParamsBuilder.getInstance().buildRegisterRequest(account, pw), registerObserver);
    }

    @Override
    public void saveAccount(String uid, String account, String pw, String token, String method, String nick) {
        AccountApi.saveAccount(uid, account, pw, token, method, nick);
    }

    @Override
    public void login(String account, String pw, Observer<ResponseBody> loginObserver) {
        RetrofitUtils retrofitUtils = RetrofitUtils.getInstance();
        // The account login-type string is sent twice, once inside the parameter map and once as a
        // separate argument. The other builder slots get empty strings and a trailing null.
        retrofitUtils.login(RealNameParamsBuilder.getInstance().buildLoginParams("", "",
                account, pw, ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), "", "", "", "", null),
                ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), loginObserver);
    }
}
