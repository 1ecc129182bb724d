/*
 * Drives the account-switch screen: it loads saved accounts from the data source into the view,
 * logs in again with a chosen account, and deletes accounts by uid. A login response is parsed in
 * an inline observer. On success, handleLoginResult stores the token and account in AppConfig,
 * saves the account, and notifies the game's login callback when a login was requested. It then
 * turns the server's action list into the bind-phone or real-name dialog to show, if any. The view
 * field is package-private and is also read by LoginResponseObserver.
 */
package com.lorlenix.wygamesdk.login.second.select;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import java.util.List;

import okhttp3.ResponseBody;

public class SwitchAccountPresenterImpl implements AccountSwitchContract.AccountSwitchPresenter {
    AccountSwitchContract.AccountSwitchView view;
    private AccountSwitchContract.AccountDataSource dataSource;

    public SwitchAccountPresenterImpl(AccountSwitchContract.AccountSwitchView view, AccountSwitchContract.AccountDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        // Registers itself with the view here, so the view has a presenter as soon as this object
        // is built.
        this.view.setPresenter(this);
    }

    private void notifyLoginListener(AccountInfo accountInfo) {
        // Nothing is sent when no game callback is set; otherwise the game receives a LoginInfo
        // built from only the uid and token.
        if (WyGameManager.loginCallback != null) {
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameManager.loginCallback.onSuccess(loginInfo);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void loadAccounts() {
        view.showAccounts(dataSource.getAccounts());
    }

    @Override
    public void loginWithAccount(final AccountInfo accountInfo) {
        // The stored token is put into AppConfig before the request, and the login always uses the
        // account login type string, whatever loginType the saved account has.
        AppConfig.token=accountInfo.getToken();
        login(accountInfo, ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_wk_account", "string")));
    }
    //登录
    private void login(final AccountInfo accountInfo, String type) {
        // The saved account name and password are sent again; on success the observer updates this
        // same AccountInfo object in place.
        dataSource.login(accountInfo.getAccount(), accountInfo.getPwd(), type, new WyObserver("") {
            public void handleResponse(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                            //如果登录信息不为空
                    if (null != resultLoginBody) {
                        //如果返回数据显示为登录成功
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (null != resultLoginBody.getUser()) {//判断用户信息是否为空
                                accountInfo.setUid(resultLoginBody.getUser().getId()); //用户id
                                accountInfo.setToken(resultLoginBody.getUser().getToken()); //用户token
                                accountInfo.setPhone("");
                                handleLoginResult(accountInfo, resultLoginBody);        //分析登录成功后的结果
                            } else {  //否则用户信息为空
                                view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_fail_please_check_network", "string")));
                                view.hideLoading();
                            }

                        } else {
                            //显示登录失败
                            view.showMessage(resultLoginBody.getErrmsg());
                            view.hideLoading();
                            LogUtil.error(resultLoginBody.getErrmsg());

                        }

                    } else {
                        view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_fail_please_check_network", "string")));
                        view.hideLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions thrown inside handleLoginResult, such as a null action type or
                    // force in the loop, also end here, by which point the account has already
                    // been saved and loading hidden.
                    view.showLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_fail", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                    //显示登录失败
                view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_fail_please_check_network", "string")));
                view.hideLoading();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onNext(Object o) {
                handleResponse((ResponseBody) o);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }
    void handleLoginResult(AccountInfo accountInfo, ResultLoginBody resultLoginBody) {
        view.hideLoading();
        AppConfig.token = accountInfo.getToken();
        AppConfig.account = accountInfo.getAccount();
        // The uid and token set by the observer are already in accountInfo when saveAccount writes
        // it, so the saved row holds the new values.
        dataSource.saveAccount(accountInfo);

        //是否订阅
        boolean isSubscribe = false;
        String loginType = "";  //需要展示的弹窗类型
        String phoneAction = "";
        String realNameAction = "";
        // Each action sets one flag, and a later action of the same type overwrites an earlier
        // one; force "1" upgrades mobile to mobile_must and real_name to real_name_must.
        List<ResulLoginActions> actions = resultLoginBody.getActions();
        if (actions != null && actions.size() > 0) {
            for (ResulLoginActions action : actions) {
                if (action.getType().equals("subscribe")) {
                    isSubscribe = true;
                } else if (action.getType().equals("mobile")) {
                    phoneAction = "mobile";
                    if (action.getForce().equals("1")) {
                        phoneAction = "mobile_must";
                    }
                } else if (action.getType().equals("real_name")) {
                    realNameAction = "real_name";
                    if (action.getForce().equals("1")) {
                        realNameAction = "real_name_must";
                    }
                }
            }
            // The two parts are joined with & only when both are set. Example: mobile with force 1
            // and real_name with force 0 give "mobile_must&real_name", which opens the bind dialog
            // with that type; a lone real_name action with force 1 gives "real_name_must".
            if (!phoneAction.equals("") && !realNameAction.equals("")) {
                loginType = phoneAction + "&" + realNameAction;
            } else if (!phoneAction.equals("") || !realNameAction.equals("")) {
                loginType = phoneAction + realNameAction;
            }

        }
        // isSubscribe stays false when no subscribe action came back, so the AppConfig flag is
        // reset on every successful login.
        AppConfig.isSubscribe = isSubscribe;

        // The game callback fires before any dialog is shown, so the game learns of the login even
        // while a bind or real-name step is still pending.
        if (WyGameManager.isLoginRequested) {
            // 通知接口
            notifyLoginListener(accountInfo);
        }

        if (!loginType.equals("")) {
            switch (loginType) {
                case "mobile":
                    // 判断是否“今日不再提醒”
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_no_remind_again", "string")), false)) {
                        // 判断距选择“今日不再提醒”是否超过24h
                        long noRemindAgainTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        // The flag is read under a key taken from a string resource, while the
                        // time is read under the literal key_no_remind_again_time. 24 * 60 * 60 *
                        // 1000 is 86,400,000 ms, within int range. If the reminder was turned off
                        // 10 hours ago, the difference is about 36,000,000, under the limit, so
                        // the login finishes without the bind dialog.
                        if (System.currentTimeMillis() - noRemindAgainTime >= 24 * 60 * 60 * 1000) {
                            // 展示绑定手机号弹窗
                            view.showBindDialog(accountInfo, "mobile");
                        } else {
                            view.showLoginResult(true, accountInfo, "");
                        }
                    } else {
                        //未选择“今日不再提醒”
                        view.showBindDialog(accountInfo, "mobile");
                    }
                    break;
                case "mobile_must":
                    view.showBindDialog(accountInfo, "mobile_must");
                    break;
                case "real_name":
                    view.showRealNameDialog(accountInfo, false);
                    break;
                case "real_name_must":
                    view.showRealNameDialog(accountInfo, true);
                    break;
                case "mobile_must&real_name_must":
                    // When phone binding is forced, the bind dialog is shown with the combined
                    // type, ignoring the no-remind setting.
                    view.showBindDialog(accountInfo, "mobile_must&real_name_must");
                    break;
                case "mobile_must&real_name":
                    view.showBindDialog(accountInfo, "mobile_must&real_name");
                    break;
                case "mobile&real_name_must":
                    // 判断是否“今日不再提醒”
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_no_remind_again", "string")), false)) {
                        // 判断距选择“今日不再提醒”是否超过24h
                        long noRemindAgainTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        // Within the no-remind window the phone step is skipped, but the forced
                        // real-name dialog still appears.
                        if (System.currentTimeMillis() - noRemindAgainTime >= 24 * 60 * 60 * 1000) {
                            // 展示绑定手机号弹窗
                            view.showBindDialog(accountInfo, "mobile&real_name_must");
                        } else {
                            //展示实名制弹窗
                            view.showRealNameDialog(accountInfo, true);
                        }
                    } else {
                        //未选择“今日不再提醒”
                        view.showBindDialog(accountInfo, "mobile&real_name_must");
                    }
                    break;
                case "mobile&real_name":
                    // 判断是否“今日不再提醒”
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_no_remind_again", "string")), false)) {
                        // 判断距选择“今日不再提醒”是否超过24h
                        long noRemindAgainTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        // Same window check as above; while it is active, only the optional
                        // real-name dialog is shown.
                        if (System.currentTimeMillis() - noRemindAgainTime >= 24 * 60 * 60 * 1000) {
                            // 展示绑定手机号弹窗
                            view.showBindDialog(accountInfo, "mobile&real_name");
                        } else {
                            //展示实名制弹窗
                            view.showRealNameDialog(accountInfo, false);
                        }
                    } else {
                        //未选择“今日不再提醒”
                        view.showBindDialog(accountInfo, "mobile&real_name");
                    }
                    break;
                default:
                    view.showLoginResult(true, accountInfo, "");
                    break;
            }
        } else {
            // With no phone or real-name action, the login completes at once.
            view.showLoginResult(true, accountInfo, "");
        }


    }

    @Override
    public void removeAccount(String uid) {
        // SwitchAccountItemListener removes the row from its own list before calling this, so only
        // stored data is deleted here.
        dataSource.deleteAccount(uid);
    }
}
