/*
 * Presenter for the account login and register screen: it reads input from the view, calls the
 * model, and turns the server's reply into view calls. submitLoginOrRegister hashes the password
 * with MD5 and sends either a login or a register request through an observer built here. On
 * success the observer first calls handleLoginActions, which calls WyGameManager.loginCallback
 * when a login was requested and picks the next screen step from the reply's actions list. The
 * observer then calls saveAccountAndLogin, which stores the token and account in AppConfig and
 * through the model. onLoginClick only checks the input and shows loading.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.Md5Utils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import java.util.List;

import okhttp3.ResponseBody;

public class WyAccountLoginPresenter implements AccountViewHolder.AccountPresenterContract {

    private AccountViewHolder.AccountModelContract model;
    /**
     * Package-visible so that LoginObserver and RegisterObserver can drive the same view through
     * presenter.view.
     */
    AccountViewHolder.AccountViewContract view;

    //登录和注册
    public WyAccountLoginPresenter(AccountViewHolder.AccountViewContract view, AccountViewHolder.AccountModelContract model) {
        // The presenter registers itself with the view at the end of construction, so the view has
        // its presenter once this constructor returns.
        this.model = model;
        this.view = view;
        view.setPresenter(this);
    }


    @Override
    public void start() {

    }

    //回调登录接口，返回给接入cp
    private void notifyLoginSuccess(AccountInfo accountInfo) {
        // If no login callback is set, nothing is sent. The callback receives only the uid and
        // token, not the account or password.
        if (WyGameManager.loginCallback != null) {
            com.lorlenix.wygamesdk.bean.cp.LoginInfo loginInfo =
                    new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameManager.loginCallback.onSuccess(loginInfo);
        }
    }

    /**
     * 解析登录请求后的 actions 字段
     */
    void handleLoginActions(AccountInfo accountInfo, ResultLoginBody resultLoginBody) {

        // These locals are compile-time constants, which lets them and their concatenations serve
        // as case labels in the switch below.
        final String YES = "1";

        final String action_real_name_must = "real_name_must";
        final String action_real_name = "real_name";

        final String action_mobile = "mobile";
        final String action_mobile_must = "mobile_must";

        final String action_subscribe = "subscribe";

        // Stays false unless some entry has type "subscribe". It is copied to
        // AppConfig.isSubscribe on every call, so a reply without a subscribe entry resets that
        // flag.
        boolean isSubscribe = false;

        //判断actions信息
        String action = "";
        // A null or empty actions list leaves action empty, which leads straight to onActionResult
        // below.
        List<ResulLoginActions> actionsList = resultLoginBody.getActions();
        if (actionsList != null && actionsList.size() > 0) {
            String mobileAction = "";
            String realNameAction = "";
            // Each mobile or real_name entry overwrites the earlier entry of its type, and a force
            // value of "1" upgrades it to the _must form. Entry types other than these and
            // subscribe are ignored.
            for (ResulLoginActions resultLoginActions : actionsList) {
                if (resultLoginActions.getType().equals(action_subscribe)) {
                    isSubscribe = true;
                }
                if (resultLoginActions.getType().equals(action_mobile)) {
                    mobileAction = action_mobile;
                    if (resultLoginActions.getForce().equals(YES)) {
                        mobileAction = action_mobile_must;
                    }
                } else if (resultLoginActions.getType().equals(action_real_name)) {
                    realNameAction = action_real_name;
                    if (resultLoginActions.getForce().equals(YES)) {
                        realNameAction = action_real_name_must;
                    }
                }
            }
            // When both are set, they are joined with "&", mobile first. For example, a forced
            // mobile entry plus an optional real_name entry gives "mobile_must&real_name".
            if (!mobileAction.equals("") && !realNameAction.equals("")) {
                action = mobileAction + "&" + realNameAction;
            } else if (!(mobileAction.equals("") && realNameAction.equals(""))) {
                // Exactly one of the two is set here, so the concatenation is just that value,
                // such as "real_name_must".
                action = mobileAction + realNameAction;
            }
        }

        AppConfig.isSubscribe = isSubscribe;

        //回调登录成功
        if (WyGameManager.isLoginRequested) {
            // When a login was requested, the callback fires here, before any phone or real-name
            // step is shown and before saveAccountAndLogin runs.
            notifyLoginSuccess(accountInfo);
        }

        //无操作,返回给主页面登陆成功
        if (action.equals("")) {
            // With no action, the view is told the login is finished, using an empty action
            // string.
            view.hideLoading();
            view.onActionResult(true, accountInfo, "");
            return;
        }

        //变更状态
        view.hideLoading();

        // Loading has already been hidden by this point, so every case below starts with loading
        // off.
        switch (action) {
            case action_mobile:
                // An optional phone step can be suppressed by the no-remind flag. When the flag is
                // set, the step is shown again only once a full day (24*60*60*1000 = 86,400,000
                // ms) has passed since the stored time. For example, a time stored at 10:00 and
                // checked at 09:00 the next day gives 82,800,000 ms, so the view only gets
                // onActionResult.
                boolean isNoRemindAgain = SpUtils.getInstance().getBoolean(ResourceUtils
                        .getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false);
                if (isNoRemindAgain) {
                    long noRemindAgainTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                    if (System.currentTimeMillis() - noRemindAgainTime >= 24 * 60 * 60 * 1000) {
                        view.onLoginSuccess(accountInfo, action_mobile);
                    } else {
                        view.onActionResult(true, accountInfo, "");
                    }
                } else {
                    view.onLoginSuccess(accountInfo, action_mobile);
                }
                break;
            // A forced phone step ignores the no-remind flag and always goes to onLoginSuccess.
            case action_mobile_must:
                view.onLoginSuccess(accountInfo, action_mobile_must);
                break;
            case action_real_name:
                // Passes false here for the optional real-name step; the forced case below passes
                // true.
                view.onNeedAction(accountInfo, false);
                break;
            case action_real_name_must:
                view.onNeedAction(accountInfo, true);
                break;
            case action_mobile + "&" + action_real_name:
                // Within the suppression day, the phone part is dropped and only the optional
                // real-name step is requested. Otherwise both steps go to onLoginSuccess as one
                // string.
                boolean isNoRemindAgain1 = SpUtils.getInstance().getBoolean(ResourceUtils
                        .getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false);

                if (isNoRemindAgain1) {
                    long noRemindAgainTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                    if (System.currentTimeMillis() - noRemindAgainTime >= 24 * 60 * 60 * 1000) {
                        view.onLoginSuccess(accountInfo, action_mobile + "&" + action_real_name);
                    } else {
                        view.onNeedAction(accountInfo, false);
                    }
                } else {
                    view.onLoginSuccess(accountInfo, action_mobile + "&" + action_real_name);
                }

                break;
            case action_mobile + "&" + action_real_name_must:
                boolean isNoRemindAgain2 = SpUtils.getInstance().getBoolean(ResourceUtils
                        .getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false);

                // Uses the same suppression check, but the fallback keeps the real-name step
                // forced.
                if (isNoRemindAgain2) {
                    long noRemindAgainTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                    if (System.currentTimeMillis() - noRemindAgainTime >= 24 * 60 * 60 * 1000) {
                        view.onLoginSuccess(accountInfo, action_mobile + "&" + action_real_name_must);
                    } else {
                        view.onNeedAction(accountInfo, true);
                    }
                } else {
                    view.onLoginSuccess(accountInfo, action_mobile + "&" + action_real_name_must);
                }

                break;
            case action_mobile_must + "&" + action_real_name:
                // A forced phone step is never suppressed, whatever the real-name part is.
                view.onLoginSuccess(accountInfo, action_mobile_must + "&" + action_real_name);
                break;
            case action_mobile_must + "&" + action_real_name_must:
                view.onLoginSuccess(accountInfo, action_mobile_must + "&" + action_real_name_must);
                break;
            default:
                view.onActionResult(true, accountInfo, "");
                break;
        }
    }

    //保存账号信息和登录cp
    void saveAccountAndLogin(String uid, String rawAccount, String account, String token, String nick) {
        // Sets AppConfig.token and AppConfig.account first, then saves through the model with the
        // account login-type string as the method. The third parameter goes into the model's
        // password slot; callers here pass the password value that was sent in the request.
        AppConfig.token = token;
        AppConfig.account = rawAccount;
        model.saveAccount(uid, rawAccount, account, token, ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), nick);
    }

    /**
     * Checks the input in order and stops at the first failure: account format via
     * ResourceUtils.isValidAccount, then an empty password, then a password shorter than the
     * wy_pwd_min_length integer resource. Passing all checks only shows loading; this method sends
     * no request.
     */
    @Override
    public void onLoginClick() {
        //对数据的输入情况进行检查
        String account = view.getAccount();
        String password = view.getPassword();
        if (!ResourceUtils.isValidAccount(account)) {
            view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_correct_account", "string")));
            return;
        } else if (TextUtils.isEmpty(password)) {
            view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_the_pwd", "string")));
            return;
        } else if (password.length() < ResourceUtils.getInteger(ResourceUtils.getId("wy_pwd_min_length", "integer"))) {
            view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_pwd_length", "string")));
            return;
        }
        //在页面上更新登录的状态
        view.showLoading();
    }


    /**
     * Reads the account and password from the view at call time. FragmentLoginTask calls this with
     * the fragment's isLogin flag.
     */
    @Override
    public void submitLoginOrRegister(boolean isLogin) {
        final String account = view.getAccount();
        // The value from Md5Utils.md5, not the typed password, is sent to the server, stored in
        // AccountInfo and saved through the model.
        final String password = Md5Utils.md5(view.getPassword());
        //false为注册
        if (isLogin) {
            // Each branch builds its own WyObserver with an empty tag. Its reply handling mirrors
            // LoginObserver or RegisterObserver but uses the presenter's view directly.
            model.login(account, password, new WyObserver("") {  //调用中间层接口并传入请求参数
                public void handleBody(ResponseBody body) {
                    // The base class sees the body before getBody parses it into ResultLoginBody.
                    super.onNext(body);
                    try {
                        ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                        if (resultLoginBody != null) {
                            // A non-ok status shows the server's errmsg. A missing body, a missing
                            // user, or any exception (including a null status) shows the
                            // network-check message and hides loading.
                            if (resultLoginBody.getStatus().equals("ok")) {
                                if (resultLoginBody.getUser() != null) {
                                    AccountInfo accountInfo = new AccountInfo(
                                            resultLoginBody.getUser().getId(),
                                            account, password,
                                            resultLoginBody.getUser().getToken(),
                                            ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string"))
                                            , "",
                                            System.currentTimeMillis());
                                    handleLoginActions(accountInfo, resultLoginBody);
                                    // Runs after handleLoginActions, so AppConfig.token is not yet
                                    // updated while the view and callback react.
                                    saveAccountAndLogin(resultLoginBody.getUser().getId(), account, password, resultLoginBody.getUser().getToken(), "");
                                } else {
                                    view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                                    view.hideLoading();
                                }
                            } else {
                                LogUtil.info(resultLoginBody.getErrmsg());
                                view.showError(resultLoginBody.getErrmsg());
                                view.hideLoading();
                            }
                        } else {
                            view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                            view.hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                        view.hideLoading();
                    }
                }

                // Empty override, so the Disposable is not kept.
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    // A stream failure shows the same network-check message as the reply failures.
                    super.onError(e);
                    view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                    view.hideLoading();
                }

                @Override
                public void onNext(Object o) {
                    // Every emitted item is cast to ResponseBody before it is handled.
                    handleBody((ResponseBody) o);
                }
            });


        } else {

            model.register(account, password, new WyObserver("") {
                public void handleBody(ResponseBody body) {
                    super.onNext(body);
                    try {
                        ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                        if (resultLoginBody != null) {
                            if (resultLoginBody.getStatus().equals("ok")) {
                                // A user whose created field is "1" is reported as new to
                                // FusionUtil, and to WyGame.sRegisterAccountListener if it is set,
                                // before login handling runs. Any other value skips both reports.
                                if (resultLoginBody.getUser() != null) {

                                    //判断是否为注册行为，是则上报注册
                                    if (resultLoginBody.getUser().getCreated().equals("1")) {
                                        //注册
                                        FusionUtil.getInstance().fusionRegister("WyAccount", resultLoginBody.getUser().getId());
                                        if (WyGame.sRegisterAccountListener != null) {
                                            LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(),
                                                    resultLoginBody.getUser().getToken());
                                            WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                        }
                                    }

                                    AccountInfo accountInfo = new AccountInfo(
                                            resultLoginBody.getUser().getId(),
                                            account, password,
                                            resultLoginBody.getUser().getToken(),
                                            ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")),
                                            "",
                                            System.currentTimeMillis());
                                    handleLoginActions(accountInfo, resultLoginBody);

                                    saveAccountAndLogin(resultLoginBody.getUser().getId(), account, password,
                                            resultLoginBody.getUser().getToken(), "");
                                } else {
                                    view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_register_exception", "string")));
                                    view.hideLoading();
                                }
                            } else {
                                view.showError(resultLoginBody.getErrmsg());
                                view.hideLoading();
                                LogUtil.info(resultLoginBody.getErrmsg());
                            }
                        } else {
                            view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_register_exception", "string")));
                            view.hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_register_exception", "string")));
                        view.hideLoading();
                    }
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A stream failure uses wy_register_fail, unlike the wy_register_exception
                    // text used for bad replies.
                    view.showError(ResourceUtils.getString(ResourceUtils.getId("wy_register_fail", "string")));
                    view.hideLoading();
                }

                @Override
                public void onNext(Object o) {
                    handleBody((ResponseBody) o);
                }
            });
        }
    }

    /**
     * Implemented by AccountPositionListener and called by both row holders with the position set
     * in their last bind.
     */
    interface PositionListener {
        void onPositionSelected(int position);
    }

}
