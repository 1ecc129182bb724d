/*
 * Provides the same account operations as the other data source in this package, reading and
 * writing the local AccountApi store and sending logins through RetrofitUtils, with the caller's
 * Observer receiving the raw response.
 */
package com.lorlenix.wygamesdk.login.second.select;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.db.AccountApi;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class AccountRemoteDataSource implements AccountSwitchContract.AccountDataSource {

    @Override
    public List<AccountInfo> getAccounts() {
        List<AccountInfo> accountInfos=new ArrayList<>();
        // The cursor starts at the first row, is read until isAfterLast, and is closed in finally,
        // so it is released even when reading a row throws.
        AccountCursor cursor=new AccountCursor(AccountApi.queryAccounts());
        try{
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                accountInfos.add(cursor.getAccountInfo());
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }
        return accountInfos;
    }

    @Override
    public void saveAccount(AccountInfo usr) {
        AccountApi.saveAccount(usr.getUid(),usr.getAccount(),usr.getPwd(),usr.getToken(),usr.getLoginType(),usr.getPhone());
    }

    @Override
    public void deleteAccount(String uid) {
        AccountApi.delete("uid = ?",new String[]{uid});
    }

    @Override
    public void login(String account, String pwd, String type, Observer<ResponseBody> observer) {
        // Only account, password and type are filled into the login parameters; the other fields
        // are empty strings and the last is null, and type is also passed to login itself.
        RetrofitUtils.getInstance()  //接口返回原始数据，而不是实体BEAN
                .login(RealNameParamsBuilder.getInstance().buildLoginParams("",
                        "",account,pwd,type,"","","","",null),type,observer);
    }
}
