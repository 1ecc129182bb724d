/*
 * Validates the phone and code input from the view, sends login and SMS-code requests through the
 * model, and turns the server reply into the next screen. A login reply with a user goes through
 * handleLoginActions, which folds the server's action list into one combined action string. It
 * then switches on that string to ask for phone binding or real-name verification, or to finish
 * login. Next, saveLoginInfo stores the session in AppConfig and, through the model, in the
 * account store. The constructor registers this presenter with the view, so the two refer to each
 * other from the start.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.Md5Utils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * 手机号登录，获取验证码处理
 */

public class PhoneLoginPresenterImpl implements PhoneLoginContract.Presenter {
    /**
     * Does the network requests and account persistence; set once in the constructor.
     */
    private PhoneLoginContract.PhoneLoginModel model;
    /**
     * Package-private so the observer classes in this package can show toasts and start the
     * countdown.
     */
    PhoneLoginContract.View view;

    public PhoneLoginPresenterImpl(PhoneLoginContract.View view, PhoneLoginContract.PhoneLoginModel model) {
        this.model = model;
        this.view = view;
        // Gives the view its presenter; until this runs, the view cannot forward clicks anywhere.
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void login() {
        // Checks run in the order empty, then format, then code, and the first failure returns
        // before any request. An empty code is reported with showToast, while phone errors use
        // showWarning.
        final String phoneNumber = view.getPhoneNumber();
        if (TextUtils.isEmpty(phoneNumber)) {
            view.showWarning(ResourceUtils.getString(ResourceUtils.getId("wy_phone_number_can_not_be_empty", "string")));
            return;
        }
        if (!ResourceUtils.isPhoneNumber(phoneNumber)) {
            //校验手机号是否正确
            view.showWarning(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        String verificationCode = view.getVerificationCode();
        if (TextUtils.isEmpty(verificationCode)) {
            view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_verification_code", "string")));
            return;
        }
        //请求登录
        model.login(phoneNumber, verificationCode, new WyObserver("") {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                // The reply goes to WyObserver.onNext first, and getBody reads the parsed type
                // from that. phoneNumber is the final local captured when login was called.
                ResponseBody responseBody = (ResponseBody) o;
                super.onNext(responseBody);
                try {
                    ResultLoginBody resultBody = getBody(ResultLoginBody.class);
                    if (resultBody != null) {
                        // A null status or created value throws inside the try and ends in the
                        // catch with the network-failure toast, the same toast used for a null
                        // body or user.
                        if (resultBody.getStatus().equals("ok")) {
                            if (resultBody.getUser() != null) {
                                // Only a created flag of "1" triggers fusion registration and the
                                // game's register listener; existing accounts go straight to
                                // handleLoginActions.
                                if (resultBody.getUser().getCreated().equals("1")) {
                                    FusionUtil.getInstance().fusionRegister("mobile", resultBody.getUser().getId());
                                    if (WyGame.sRegisterAccountListener != null) {
                                        LoginInfo loginInfo = new LoginInfo(resultBody.getUser().getId(), resultBody.getUser().getToken());
                                        WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                    }
                                }
                                AccountInfo accountInfo = new AccountInfo(resultBody.getUser().getId(),
                                        resultBody.getUser().getName(),
                                        resultBody.getUser().getPassword(),
                                        resultBody.getUser().getToken(),
                                        ResourceUtils.getString(ResourceUtils.getId("wy_login_type_phone_verification_code", "string")),
                                        "", System.currentTimeMillis());
                                // Screen routing and the login callback happen before
                                // saveLoginInfo updates AppConfig.token and account.
                                handleLoginActions(accountInfo, resultBody);
                                saveLoginInfo(resultBody.getUser().getId(),
                                        resultBody.getUser().getName(),
                                        resultBody.getUser().getPassword(),
                                        resultBody.getUser().getToken(),
                                        phoneNumber);
                            } else {
                                view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                            }
                        } else {
                            LogUtil.error(resultBody.getErrmsg());
                            view.showToast(resultBody.getErrmsg());
                        }
                    } else {
                        view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    @Override
    public void requestVerificationCode() {
        final String phoneNumber = view.getPhoneNumber();
        // Unlike login, there is no separate empty check here: the format check alone decides, and
        // a failure shows a toast rather than a warning.
        if (!ResourceUtils.isPhoneNumber(phoneNumber)) {
            view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_the_correct_phone_number", "string")));
        } else {
            //获取验证码
            model.requestSmsCode(phoneNumber, new WyObserver("") {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Object o) {
                    ResponseBody responseBody = (ResponseBody) o;
                    super.onNext(responseBody);
                    try {
                        ResultSmsCodeBody resultBody = getBody(ResultSmsCodeBody.class);
                        if (resultBody != null) {
                            // The countdown starts only on an ok status, so a rejected or failed
                            // request leaves the button enabled for another try.
                            if (resultBody.getStatus().equals("ok")) {
                                //验证码获取成功
                                view.startCountDown();
                                view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_sent", "string")));
                            } else {
                                LogUtil.error(resultBody.getErrmsg());
                                view.showToast(resultBody.getErrmsg());
                            }
                        } else {
                            view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_send_error", "string")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_send_error", "string")));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        }
    }

    /**
     * 处理登录结果行为
     *
     * @param accountInfo 账号信息
     * @param resultBody  登录请求返回的body
     */
    void handleLoginActions(AccountInfo accountInfo, ResultLoginBody resultBody) {
        // Folds the action list into one string. Each mobile entry sets mobile to "mobile", or
        // "mobile_must" when its force is "1"; real_name entries work the same way, and a later
        // entry of the same type overwrites an earlier one. For example, [mobile force 1,
        // real_name force 0] gives "mobile_must&real_name", [real_name force 1] gives
        // "real_name_must", and a null or empty list leaves action empty.
        String action = "";
        // Set by any "subscribe" entry and copied into AppConfig.isSubscribe after the loop; it
        // stays false for a null or empty list.
        boolean isInitiativeAction = false;
        List<ResulLoginActions> actionsList = resultBody.getActions();
        String mobile = "";
        String realName = "";
        if (actionsList != null && actionsList.size() > 0) {
            for (ResulLoginActions actions : actionsList) {
                if (actions.getType().equals("subscribe")) {
                    isInitiativeAction = true;
                }
                if (actions.getType().equals("mobile")) {
                    mobile = "mobile";
                    // getForce must be non-null for mobile and real_name entries, otherwise equals
                    // throws back into the calling observer's catch.
                    if (actions.getForce().equals("1")) {
                        //强制绑定手机
                        mobile = "mobile_must";
                    }
                } else if (actions.getType().equals("real_name")) {
                    realName = "real_name";
                    if (actions.getForce().equals("1")) {
                        realName = "real_name_must";
                    }
                }
            }
            // The parts are joined with "&" in mobile-then-real_name order, which is the order the
            // switch cases expect.
            if (!mobile.equals("") && !realName.equals("")) {
                action = mobile + "&" + realName;
            } else if (!mobile.equals("") || !realName.equals("")) {
                action = mobile + realName;
            } else {
                action = "";
            }
        }
        // The game's login callback fires before any follow-up screen, so the game sees success
        // even while binding or real-name steps are still shown.
        if (WyGameManager.isLoginRequested) {
            notifyLoginSuccess(accountInfo);
        }
        AppConfig.isSubscribe = isInitiativeAction;
        // With no step required, the view gets a successful result with an empty third argument.
        if (action.equals("")) {
            //无需绑定手机号或实名
            view.handleLoginVerified(true, accountInfo, "");
        } else {
            switch (action) {
                // The optional bind prompt honours the no-remind-again flag; the forced phone
                // variants below ignore it.
                case "mobile":
                    //用户选择过不再提醒时，一天内不再询问绑定手机号
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false)) {
                        long currentTime = System.currentTimeMillis();
                        //上次记录的不提醒时间
                        long lastTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long time = currentTime - lastTime;
                        // 24*60*60*1000 is 86,400,000 ms, one day, well inside int range. For
                        // example, a lastTime saved 23 hours ago gives 82,800,000, which is below
                        // the limit, so the prompt is skipped and login finishes; at 25 hours the
                        // prompt shows again.
                        if (time >= 24 * 60 * 60 * 1000) {
                            view.showAskBindPhone(accountInfo, "mobile");
                        } else {
                            view.handleLoginVerified(true, accountInfo, "");
                        }
                    } else {
                        view.showAskBindPhone(accountInfo, "mobile");
                    }
                    break;
                case "mobile_must":
                    view.showAskBindPhone(accountInfo, "mobile_must");
                    break;
                case "real_name":
                    view.showRealName(accountInfo, false);
                    break;
                case "real_name_must":
                    view.showRealName(accountInfo, true);
                    break;
                // Inside the one-day quiet period the phone prompt is skipped, but the optional
                // real-name screen still shows.
                case "mobile&real_name":
                    //用户未绑定手机号,且未实名
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false)) {
                        long currentTime = System.currentTimeMillis();
                        //上次记录的不提醒时间
                        long lastTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (currentTime - lastTime >= 24 * 60 * 60 * 1000) {
                            view.showAskBindPhone(accountInfo, "mobile&real_name");
                        } else {
                            //实名
                            view.showRealName(accountInfo, false);
                        }
                    } else {
                        view.showAskBindPhone(accountInfo, "mobile&real_name");
                    }
                    break;
                // Same quiet-period check; when it suppresses the phone prompt, real-name is shown
                // as mandatory.
                case "mobile&real_name_must":
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false)) {
                        long currentTime = System.currentTimeMillis();
                        //上次记录的不提醒时间
                        long lastTime = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        if (currentTime - lastTime >= 24 * 60 * 60 * 1000) {
                            view.showAskBindPhone(accountInfo, "mobile&real_name_must");
                        } else {
                            //强制实名
                            view.showRealName(accountInfo, true);
                        }

                    } else {
                        view.showAskBindPhone(accountInfo, "mobile&real_name_must");
                    }
                    break;
                // With binding forced, the full combined action goes to the bind screen whatever
                // the no-remind flag says.
                case "mobile_must&real_name":
                    //强制绑定手机号，且实名
                    view.showAskBindPhone(accountInfo, "mobile_must&real_name");
                    break;
                case "mobile_must&real_name_must":
                    //强制绑定手机号，且强制实名
                    view.showAskBindPhone(accountInfo, "mobile_must&real_name_must");
                    break;
                default:
                    view.handleLoginVerified(true, accountInfo, "");
                    break;
            }
        }

    }

    /**
     * 登录通知
     *
     * @param accountInfo 账号信息
     */
    private void notifyLoginSuccess(AccountInfo accountInfo) {
        // Nothing is sent when no callback is registered; only uid and token reach the game.
        if (WyGameManager.loginCallback != null) {
            LoginInfo p = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameManager.loginCallback.onSuccess(p);
        }
    }

    /**
     * 保存登录信息
     *
     * @param uid         用户uid
     * @param accountName 账号名称
     * @param accountPwd  账号密码
     * @param accountToken 账号token
     * @param phoneNumber 手机号
     */
    void saveLoginInfo(String uid, String accountName, String accountPwd,
                               String accountToken, String phoneNumber) {
        //保存账号信息
        AppConfig.token = accountToken;
        AppConfig.account = accountName;
        // The password passes through Md5Utils.md5 before storage, and the phone number fills the
        // bindType parameter of bindAccount. The login type is the phone-verification-code string.
        model.bindAccount(uid, accountName, Md5Utils.md5(accountPwd), accountToken,
                ResourceUtils.getString(ResourceUtils.getId("wy_login_type_phone_verification_code", "string")),
                phoneNumber);
    }
}
