package com.lorlenix.wygamesdk.login.phone;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import okhttp3.ResponseBody;

/**
 * 手机号登录、绑定接口
 */

public interface PhoneLoginContract {
    /**
     * Network side of phone login; observers receive the raw ResponseBody, and parsing is left to
     * the presenter.
     */
    interface PhoneLoginModel {
        /**
         * 登录
         *
         * @param phoneNumber         电话号码
         * @param verificationCode    验证码
         * @param loginObserver       观察者
         */
        void login(String phoneNumber, String verificationCode, Observer<ResponseBody> loginObserver);

        /**
         * 请求验证码
         *
         * @param phoneNumber    电话号码
         * @param smsCodeObserver 观察者
         */
        void requestSmsCode(String phoneNumber, Observer<ResponseBody> smsCodeObserver);

        /**
         * Persists the account after login; the presenter passes the phone number as bindType.
         */
        void bindAccount(String channelId, String accountName, String accountPwd, String accountToken,
                                String loginType, String bindType);
    }

    interface Presenter extends BasePresenter {
        /**
         * 登录
         */
        void login();

        /**
         * 请求验证码
         */
        void requestVerificationCode();
    }

    /**
     * The third argument of handleLoginVerified is forwarded as the token to WyGameManager; the
     * presenter always passes an empty string.
     */
    interface View extends BaseView<Presenter> {
        // 显示绑定手机号
        void showAskBindPhone(AccountInfo accountInfo, String action);

        //显示实名认证
        void showRealName(AccountInfo accountInfo, boolean isMustRealName);

        /**
         * 处理登录结果
         *
         * @param accountInfo  账号信息
         */
        void handleLoginVerified(boolean isSuccess, AccountInfo accountInfo, String errorMsg);

        /**
         * 获取用户输入的手机号
         * @return 手机号
         */
        String getPhoneNumber();

        /**
         * 显示toast
         * @param content toast内容
         */
        void showToast(String content);

        /**
         * 显示警告
         * @param content 警告内容
         */
        void showWarning(String content);

        /**
         * 获取用户输入的验证码
         * @return 验证码
         */
        String getVerificationCode();

        /**
         * 启动验证码倒计时
         */
        void startCountDown();
    }
}
