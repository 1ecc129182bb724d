/*
 * Backs the saved-account switcher with local storage and the login request: accounts are read
 * from and written to AccountApi, while login goes out through RetrofitUtils and hands the raw
 * ResponseBody to the caller's Observer instead of a parsed bean.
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

    /**
     *   已登录的账号管理   登录源
     */
public class AccountDataSourceImpl implements AccountSwitchContract.AccountDataSource {

    /**
     * 账号集合
     */
    @Override
    public List<AccountInfo> getAccounts() {
        // Walks the cursor from its first row until it is past the last one, so an empty store
        // gives an empty list; the finally block closes the cursor even if reading a row throws.
        List<AccountInfo> accountInfos=new ArrayList<>();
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

    /**
     * 保存账号
     * @param usr  账号数据
     */
    @Override
    public void saveAccount(AccountInfo usr) {
        AccountApi.saveAccount(usr.getUid(),usr.getAccount(),usr.getPwd(),usr.getToken(),usr.getLoginType(),usr.getPhone());
    }

    /**
     * 删除账号
     * @param uid  ID
     */
    @Override
    public void deleteAccount(String uid) {
        // The uid is passed as a bound argument to the "uid = ?" clause rather than being built
        // into the string.
        AccountApi.delete("uid = ?",new String[]{uid});
    }

    /**
     * 登录
     * @param account   账号
     * @param pwd       密码
     * @param type      登录方式
     * @param observer   回调
     */
    @Override
    public void login(String account, String pwd, String type, Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance()  //接口返回原始数据，而不是实体BEAN
                .login(RealNameParamsBuilder.getInstance().buildLoginParams("",
                        "",account,pwd,type,"","","","",null),type,observer);
    }
}
