/*
 * Drives password recovery by phone: it reads the phone, SMS code and new password from the view,
 * checks them locally, and asks the model for an SMS code or a password reset. requestCode and
 * submit are called by the view; submit stores the phone and code in fields that resetPassword
 * then reads, so resetPassword relies on submit having run first. Each request gets an anonymous
 * WyObserver that parses the reply and reports through toasts, the countdown or the account
 * display.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultResetPwd.ResultResetPwdBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.Md5Utils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import okhttp3.ResponseBody;

public class RecoverPresenter implements RecoverContract.Presenter {
    private RecoverContract.Model model;
    /**
     * Set by submit, not by requestCode, which keeps its own local copy; resetPassword sends this
     * value.
     */
    private String phone;
    RecoverContract.RecoverView view;
    /**
     * Filled by submit only after the phone check passes, and read by resetPassword as the code to
     * send.
     */
    private String verificationCode;

    public RecoverPresenter(RecoverContract.RecoverView view, RecoverContract.Model model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void requestCode() {
        final String phone = this.view.getPhone();
        // Only a number accepted by ResourceUtils.isPhoneNumber is sent; anything else skips the
        // request and reaches the prompt toast below.
        if (ResourceUtils.isPhoneNumber(phone)) {
            this.model.sendCode(phone, new WyObserver("") {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onError(Throwable e) {
                    // A failed SMS request gets only the base class handling; no toast is shown
                    // here, unlike a failed reset.
                    super.onError(e);
                }

                @Override
                public void onNext(Object t) {
                    handleResponse((ResponseBody) t);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }

                public void handleResponse(ResponseBody response) {
                    // The base class receives the response first; getBody then parses it as a
                    // ResultSmsCodeBody, and a null result shows the send-error text.
                    super.onNext(response);
                    try {
                        ResultSmsCodeBody body = getBody(ResultSmsCodeBody.class);
                        if (body != null) {
                            // Only the exact status "ok" starts the countdown on the view; any
                            // other status shows the server's errmsg as given.
                            if (body.getStatus().equals("ok")) {
                                RecoverPresenter.this.view.startCountDown();
                                RecoverPresenter.this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_sent", "string")));
                            } else {
                                LogUtil.error(body.getErrmsg());
                                RecoverPresenter.this.view.showToast(body.getErrmsg());
                            }
                        } else {
                            RecoverPresenter.this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_send_error", "string")));
                        }
                    } catch (Exception e) {
                        // A null status or a parse failure shows the same send-error text as a
                        // null body.
                        e.printStackTrace();
                        RecoverPresenter.this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_verification_code_send_error", "string")));
                    }
                }
            });
            return;
        }
        this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_please_enter_the_correct_phone_number", "string")));
    }

    @Override
    public void submit() {
        this.phone = this.view.getPhone();
        if (!ResourceUtils.isPhoneNumber(this.phone)) {
            this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        this.verificationCode = this.view.getVerificationCode();
        // An empty code stops the flow with a prompt; its length and format are left to the
        // server.
        if (TextUtils.isEmpty(this.verificationCode)) {
            this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_please_enter_verification_code", "string")));
        } else {
            resetPassword();
        }
    }

    void notifyRecovered(String account, String password) {
        this.view.showAccountInfo(account, password);
    }

    /**
     * Public, but it sends the phone and verificationCode fields that submit fills; called without
     * submit it sends whatever they hold, which starts as null.
     */
    public void resetPassword() {
        final String password = this.view.getPassword();
        // The minimum comes from the wy_pwd_min_length integer resource and is compared with the
        // view's password; e.g. with a minimum of 6, a five-character password gets the
        // wy_pwd_length toast and nothing is sent.
        int pwdMinLength = ResourceUtils.getInteger(ResourceUtils.getResId("wy_pwd_min_length", "integer"));
        if (password.length() < pwdMinLength) {
            this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_pwd_length", "string")));
            return;
        }
        // Only the MD5 hash goes to the model; the plain text stays in the final local so it can
        // be displayed after success.
        final String result = Md5Utils.md5(password);
        this.model.resetPwd(this.phone, this.verificationCode, result, new WyObserver("") {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A transport failure on reset shows the recover-failure text, as do a null body,
                // a missing user name and a parse error below.
                RecoverPresenter.this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_recover_pwd_fail", "string")));
            }

            @Override
            public void onNext(Object t) {
                handleResponse((ResponseBody) t);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            public void handleResponse(ResponseBody response) {
                super.onNext(response);
                try {
                    ResultResetPwdBody body = getBody(ResultResetPwdBody.class);
                    if (body != null) {
                        if (body.getStatus().equals("ok")) {
                            // An ok status without a user name still counts as a failure, because
                            // the name is what notifyRecovered shows as the account.
                            if (body.getUser() == null || body.getUser().getName() == null) {
                                RecoverPresenter.this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_recover_pwd_fail", "string")));
                                return;
                            }
                            RecoverPresenter.this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_recover_pwd_successs", "string")));
                            // Shows the password as typed, not the hash that was sent.
                            RecoverPresenter.this.notifyRecovered(body.getUser().getName(), password);
                            return;
                        }
                        LogUtil.error(body.getErrmsg());
                        RecoverPresenter.this.view.showToast(body.getErrmsg());
                        return;
                    }
                    RecoverPresenter.this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_recover_pwd_fail", "string")));
                } catch (Exception e) {
                    e.printStackTrace();
                    RecoverPresenter.this.view.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_recover_pwd_fail", "string")));
                }
            }
        });
    }
}
