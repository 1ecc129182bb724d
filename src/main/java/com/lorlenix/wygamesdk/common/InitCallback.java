/*
 * Receives the SDK initialization result and writes it to WyGameManager.initState: 2 on success, 0
 * on failure, so a later login call starts init again. Either way it forwards the result to
 * WyGame.sIResultInit when that is set and, in debug mode, shows a dialog on the current activity.
 * Success also sets up fast login when it is enabled with a key, then replays any login call that
 * arrived while init was running.
 */
package com.lorlenix.wygamesdk.common;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;

final class InitCallback implements IResult<String> {

    @Override
    public void onSuccess(String data) {
        WyGameManager.initState = 2;
        if (WyGame.sIResultInit != null)
            WyGame.sIResultInit.onSuccess(data);
        if (WyGameManager.isDebugMode) {
            new AlertDialog.Builder(WyGameManager.currentActivity).setTitle(ResourceUtils.getString(ResourceUtils.getResourceId("wy_env_test", "string"))).setPositiveButton("OK", new SuccessDialogListener(this)).create().show();
        }

        if (AppConfig.fastLoginEnabled && !TextUtils.isEmpty(AppConfig.fastLoginKey)) {
            WyGameManager.initFastLogin();
        }

        // login sets isLoggingIn while init is pending. The flag must be cleared before login is
        // replayed, because showLoginDialog refuses to open while it is set.
        if (LoginViewDialogFrame.isLoggingIn) {
            LoginViewDialogFrame.isLoggingIn = false;
            if (WyGameManager.currentActivity != null) {
                WyGameManager.login(WyGameManager.currentActivity, WyGameManager.isLoginRequested);
            }
        }

        LogUtil.info("初始化成功");
    }

    @Override
    public void onFail(String msg) {
        // Returning to 0 rather than 1 lets login and init start initialization over.
        WyGameManager.initState = 0;
        ToastUtil.showError(msg);
        LogUtil.info(msg);
        if (WyGame.sIResultInit != null) {
            WyGame.sIResultInit.onFail(msg);
        }
        if (WyGameManager.isDebugMode) {
            new AlertDialog.Builder(WyGameManager.currentActivity).setTitle(ResourceUtils.getString(ResourceUtils.getResourceId("wy_env_test", "string"))).setPositiveButton("OK", new FailDialogListener(this)).create().show();
        }
    }

}
