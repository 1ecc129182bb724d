package com.lorlenix.wygamesdk.login.visitor;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * The first login screen: visitor and WeChat logins, and the token check of the newest saved
 * account.
 */
public interface LoginContract {

    interface View extends BaseView<Presenter> {

        void showLoading();

        void dismissLoading();

        /**
         * Shows the login choices again; a non-empty message says why.
         */
        void showLoginDialog(String msg);

        void onLoginViewResult(boolean success, AccountInfo accountInfo, String msg);

        void showAskBindPhone(AccountInfo accountInfo, String action);

        void showRealName(AccountInfo accountInfo, boolean isMustRealName);
    }

    interface Presenter extends BasePresenter {

        void visitorLogin();

        /**
         * Asks the WeChat app to sign the user in; its answer comes back through
         * VisitorPresenter.wxHandler.
         */
        void weixinAuth();
    }

    interface LoginModel {

        void requestVisitorLogin(Observer<ResponseBody> observer);

        void requestWeixinLogin(String weixinCode, Observer<ResponseBody> observer);

        void requestTokenCheck(String uid, String token, String phone, Observer<ResponseBody> observer);

        /**
         * A saved account signed in again with a new token.
         */
        void saveAccount(String uid, String token);

        /**
         * Keeps a new login: uid, name, MD5 of the password, token, login type, phone.
         */
        void reportLogin(String uid, String nick, String type, String loginId, String phone, String tag);
    }
}
