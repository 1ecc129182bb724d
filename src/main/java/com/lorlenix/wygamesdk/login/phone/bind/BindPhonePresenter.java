/*
 * Validates the phone number and code read from the view, sends the SMS code and bind requests
 * through the model, and turns each response into a message or a view action. The constructor
 * registers itself with the view via setPresenter, so creating the presenter is enough to wire the
 * screen. Each response goes to an anonymous WyObserver subclass. Its onNext casts the item to
 * ResponseBody, runs the base onNext, then parses a typed body with getBody.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultBindPhone.ResultBindPhoneBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import okhttp3.ResponseBody;

public class BindPhonePresenter implements BindPhoneContract.Presenter {
    BindPhoneContract.BindPhoneView view;
    private BindPhoneContract.Model model;

    public BindPhonePresenter(BindPhoneContract.BindPhoneView view, BindPhoneContract.Model model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    /**
     * Nothing is loaded up front; all work starts from the view's button clicks.
     */
    @Override
    public void start() {

    }

    @Override
    public void sendVerificationCode() {
        String phoneNumber = view.getPhoneNumber();
        // Checked before any request, so an invalid number never reaches the server and the
        // countdown does not start.
        if (!ResourceUtils.isPhoneNumber(phoneNumber)) {
            view.showMessage(
                    ResourceUtils.getString(
                            ResourceUtils.getResourceId(
                                    "wy_please_enter_the_correct_phone_number",
                                    "string"
                            )
                    )
            );
        } else {
            model.requestVerificationCode(phoneNumber, new WyObserver("") {
                public void handleSmsResponse(ResponseBody responseBody) {
                    // The base onNext runs before getBody is called for the typed SMS result.
                    super.onNext(responseBody);
                    try {
                        ResultSmsCodeBody body = getBody(ResultSmsCodeBody.class);
                        if (body != null) {
                            // Only "ok" starts the countdown; any other status shows the server's
                            // errmsg. A null status throws here and is caught below, which shows
                            // the generic send error, the same as a null body.
                            if (body.getStatus().equals("ok")) {
                                view.startCountDown();
                                view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_sent", "string")));
                            } else {
                                LogUtil.error(body.getErrmsg());
                                view.showMessage(body.getErrmsg());
                            }
                        } else {
                            view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_send_error", "string")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_send_error", "string")));
                    }
                }

                public void onSubscribe(Disposable disposable) {
                }

                @Override
                public void onNext(Object o) {
                    handleSmsResponse((ResponseBody) o);
                }

                @Override
                public void onError(Throwable e) {
                    // No message is shown for a failed SMS request; only the base observer's
                    // onError runs.
                    super.onError(e);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        }
    }

    @Override
    public void bindPhone(String uid) {
        String phoneNumber = view.getPhoneNumber();
        if (!ResourceUtils.isPhoneNumber(phoneNumber)) {
            view.showMessage(
                    ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_enter_the_correct_phone_number",
                            "string"))
            );
        } else {
            String verificationCode = view.getVerificationCode();
            // getVerificationCode trims, so a code of only spaces counts as empty and no request
            // is made.
            if (TextUtils.isEmpty(verificationCode)) {
                view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_please_enter_verification_code", "string")));
            } else {
                model.requestBindPhone(uid, phoneNumber, verificationCode, new WyObserver("") {
                    public void handleResponse(ResponseBody responseBody) {
                        super.onNext(responseBody);
                        try {
                            ResultBindPhoneBody body = getBody(ResultBindPhoneBody.class);
                            if (body != null) {
                                // On "ok" the success message is shown before onBindSuccess moves
                                // on to the next screen.
                                if (body.getStatus().equals("ok")) {
                                    view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_bind_phone_succcess", "string")));
                                    view.onBindSuccess();
                                } else {
                                    LogUtil.error(body.getErrmsg());
                                    view.showMessage(body.getErrmsg());
                                }
                            } else {
                                view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_bind_phone_faild", "string")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure is reported with the verification-code error text
                            // rather than the bind-failed text.
                            view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_error", "string")));
                        }
                    }

                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override

                    public void onNext(Object o) {
                        handleResponse((ResponseBody) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Unlike the SMS request, a failed bind request also shows the bind-failed
                        // message after the base handling.
                        view.showMessage(ResourceUtils.getString(ResourceUtils.getResourceId("wy_bind_phone_faild", "string")));
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
            }
        }

    }


}
