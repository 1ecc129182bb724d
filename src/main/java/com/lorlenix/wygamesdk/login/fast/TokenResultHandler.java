/*
 * Standalone TokenResultListener that mirrors the anonymous listener in setupAuthHelper, writing
 * state through the manager's package-visible fields and recording availability in WyGameManager. A
 * failure clears the one-shot callbacks, hides the spinner and closes the page. A success either
 * prefetches again or sends the token to the server.
 */
package com.lorlenix.wygamesdk.login.fast;

import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ToastUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

 class TokenResultHandler implements TokenResultListener {
   final FastLoginManager manager;
    TokenResultHandler(FastLoginManager FastLoginManager){
        this.manager=FastLoginManager;
    }
    @Override
    public void onTokenFailed(String s) {
        //获取token失败
        if (manager.tokenCallback != null) {
            manager.tokenCallback.onFail("");
            manager.tokenCallback=null;
        }
        manager.tokenObtained = false;
        manager.hideProgressDialog();
        if (manager.loginCallback != null && LoginViewDialogFrame.isShowing) {
            manager.loginCallback.onFail("");
            manager.loginCallback = null;
        }
        // Cancel text keeps fast login enabled and shows no toast; any other failure disables it
        // and toasts the first msg piece once.
        if (!s.contains("取消登录")) {
            WyGameManager.fastLoginDisabled = true;
            String[] split = s.split("\",");

            for (String s1 : split) {
                if (s1.contains("msg") && manager.showFailToast) {
                    ToastUtil.showError(s1 + "，"+ResourceUtils.getString(ResourceUtils.getResId("wy_fast_login_fail_hide", "string")));
                    manager.showFailToast = false;
                }

            }
        }
        manager.loginInProgress = false;
        manager.quitAuthPage();
    }

    @Override
    public void onTokenSuccess(String s) {
        if (manager.tokenCallback != null) {
            manager.tokenCallback.onSuccess("");
            manager.tokenCallback=null;
        }
        manager.tokenObtained = true;
        manager.hideProgressDialog();
        WyGameManager.fastLoginDisabled = false;
        try {
            TokenRet tokenRet = TokenRet.fromJson(s);
            if ("600001".equals(tokenRet.getCode())) {
            }
            if ("600024".equals(tokenRet.getCode())) {
                manager.preFetchToken(5000);
            }
            // The listener is removed before the server login so that later helper events cannot
            // start a second login.
            if ("600000".equals(tokenRet.getCode())) {
                manager.authHelper.setAuthListener(null);
                //使用token向后台登录
                manager.loginInProgress = false;
                manager.loginWithToken(tokenRet.getToken());
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        if (manager.loginCallback != null && LoginViewDialogFrame.isShowing) {
            manager.loginCallback.onSuccess("");
            manager.loginCallback = null;
        }
    }
}
