/*
 * Observer for the server reply to a one-tap login. It works like the anonymous observer in
 * loginWithToken but reads ResponseBody items and ResourceUtils strings. onNext casts each
 * item and passes it to handleResponse. An ok status with a user builds an AccountInfo and hands
 * control to manager.handleLoginUser, and every other outcome ends in manager.finishLogin(false,
 * ...), so each reply either continues the login or closes the page with a failure.
 */
package com.lorlenix.wygamesdk.login.fast;

import okhttp3.ResponseBody;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

class LoginResponseObserver extends WyObserver {

    final FastLoginManager manager;
    LoginResponseObserver(FastLoginManager FastLoginManager,String strFuncName){
        super(strFuncName);
        this.manager=FastLoginManager;
    }

    /**
     * super.onNext runs first, and the body is then read as ResultLoginBody; a null body or any
     * exception gives a toast and a generic failure.
     */
    public void handleResponse(ResponseBody response) {
        super.onNext(response);
        try {
            ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
            if (resultLoginBody != null) {
                if (resultLoginBody.getStatus().equals("ok")) {
                    if (resultLoginBody.getUser() != null) {
                        // For a new account, the fusion registration and the game's register
                        // listener run before the login continues.
                        if(resultLoginBody.getUser().getCreated().equals("1")){
                            FusionUtil.getInstance().fusionRegister("oneclick", resultLoginBody.getUser().getId());
                            if(WyGame.sRegisterAccountListener !=null){
                                LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(),resultLoginBody.getUser().getToken());
                                WyGame.sRegisterAccountListener.onRegister(loginInfo);
                            }

                        }
                        AccountInfo accountInfo = new AccountInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(),
                                resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(),
                                ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_fast", "string")), "",
                                System.currentTimeMillis());
                        manager.handleLoginUser(accountInfo, resultLoginBody);

                    } else {
                        manager.finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));

                    }
                } else {
                    // The server's own error message is logged and is also passed on as
                    // the failure message.
                    LogUtil.info(resultLoginBody.getErrmsg());
                    manager.finishLogin(false, null, resultLoginBody.getErrmsg());

                }
            } else {
                manager.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
                manager.finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));

            }


        } catch (Exception ex) {
            ex.printStackTrace();
            manager.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
            manager.finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
        }
    }

    /**
     * A transport error ends the login the same way as an unreadable reply: a generic failure
     * toast, then the page is closed.
     */
    @Override
    public void onError(Throwable e) {
        super.onError(e);

        manager.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
        manager.finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getResId("wy_login_fail", "string")));
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onNext(Object o) {
        // The cast requires that the stream emit ResponseBody objects.
        handleResponse((ResponseBody) o);
    }

    /**
     * The disposable is not kept, so this request cannot be cancelled from this class.
     */
    public void onSubscribe(Disposable disposable) {
    }
}
