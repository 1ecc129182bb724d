/*
 * Binds the account-switch screen's three roles: the view shows accounts, messages and post-login
 * dialogs; the presenter loads accounts, logs in with them and removes them; the data source
 * stores accounts and performs the login request.
 */
package com.lorlenix.wygamesdk.login.second.select;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

import okhttp3.ResponseBody;

/**
 *   已登录的账号的管理
 */

public interface AccountSwitchContract {
    /**
     * The type passed to showBindDialog is one of the action strings built by the presenter, such
     * as "mobile_must" or "mobile&real_name".
     */
    interface AccountSwitchView extends BaseView<AccountSwitchPresenter> {
        void showAccounts(List<AccountInfo> accountInfos);

        //登录结果回调
        void showLoginResult(boolean isSuccess, AccountInfo accountInfo, String message);

        void showMessage(String message);

        void hideLoading();

        //显示实名弹窗
        void showRealNameDialog(AccountInfo accountInfo, boolean forceRealName);

        //显示绑定手机号弹窗
        void showBindDialog(AccountInfo accountInfo, String type);
    }


    interface AccountSwitchPresenter extends BasePresenter {

        void loadAccounts();

        void loginWithAccount(AccountInfo accountInfo);

        void removeAccount(String uid);
    }

    /**
     * login hands back the raw ResponseBody, leaving parsing to the Observer.
     */
    interface AccountDataSource {

        List<AccountInfo> getAccounts();

        void saveAccount(AccountInfo accountInfo);

        void deleteAccount(String uid);
        //登录
        void login(String account, String pwd, String loginType, Observer<ResponseBody> observer);
    }
}
