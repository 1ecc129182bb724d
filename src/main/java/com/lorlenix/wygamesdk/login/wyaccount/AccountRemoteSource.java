package com.lorlenix.wygamesdk.login.wyaccount;

import a.an;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.data.AccountApi;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ResourceLookupUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;

public class AccountRemoteSource implements AccountViewHolder.AccountItemListener {
    @Override
    public void register2(String account, String pw, Observer<an> registerObserver) {
        //调用远程访问接口，从远程获取
        RetrofitUtils retrofitUtils = RetrofitUtils.getInstance();
        retrofitUtils.register(RequestUtils.getInstance().buildRegisterRequest(account, pw), registerObserver);
    }

    @Override
    public void saveAccount(String uid, String account, String pw, String token, String method, String nick) {
        AccountApi.saveAccount(uid, account, pw, token, method, nick);
    }

    @Override
    public void login2(String account, String pw, Observer<an> loginObserver) {
        RetrofitUtils retrofitUtils = RetrofitUtils.getInstance();
        retrofitUtils.login(RequestUtils.getInstance().buildLoginRequest("", "",
                account, pw, ResourceLookupUtils.getString(ResourceLookupUtils.getId("wy_login_type_wk_account", "string")), "", "", "", "", null),
                ResourceLookupUtils.getString(ResourceLookupUtils.getId("wy_login_type_wk_account", "string")), loginObserver);
    }
}
