/*
 * Handles replies to the redirect init request. Status ok passes the data to
 * InitUtil.handleInitData, and another redirect replaces AppConfig.redirectUrl and calls
 * redirectInit again. Other statuses, an unreadable body, or an exception call initFail. Network
 * errors reuse InitUtil.connectTimes and retry at once, with no delay, until the count reaches 3.
 */
package com.lorlenix.wygamesdk.init;

import okhttp3.ResponseBody;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

/**
 * 重定向初始化接口的Observer
 */
class RedirectInitObserver extends WyObserver {

    final InitUtil initUtil;

    RedirectInitObserver(InitUtil initUtil,String url) {
        super(url);
        this.initUtil = initUtil;
    }

    public void handleResponse(ResponseBody response) {
        super.onNext(response);
        try {
            ResultInitBody initBody = getBody(ResultInitBody.class);
            if (initBody != null) {
                if (initBody.getStatus().equals("ok")) {
                    initUtil.handleInitData(initBody);
                } else if (initBody.getStatus().equals("redirect")) {// 进行多域名切换
                    // The new URL is kept only in AppConfig; unlike the first redirect, it is not
                    // written to shared preferences here.
                    AppConfig.redirectUrl = initBody.getUrl();
                    initUtil.redirectInit();
                } else {// 错误处理
                    LogUtil.error(initBody.getErrmsg());
                    initUtil.initFail(initBody.getErrmsg());
                }
            } else {
                // body错误处理
                initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_init_fail", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("Exception: 回调初始化失败:" + e);
            initUtil.initFail(e + "");
        }
    }

    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object object) {
        handleResponse((ResponseBody) object);
    }

    @Override
    public void onError(Throwable e) {
        // connectTimes is shared with InitUtil and is not reset on entry. Counting from 0, errors
        // 1 and 2 call redirectInit straight away, and error 3 reports the server error and sets
        // the count back to 0.
        initUtil.connectTimes++;
        LogUtil.error("redirectInit onError:重试" + initUtil.connectTimes + "次，" + e);
        if (initUtil.connectTimes < 3) {
            initUtil.redirectInit();
        } else {
            super.onError(e);
            initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_client_server_error", "string")));
            LogUtil.error("redirectInit onError: 回调初始化失败:" + e);
            initUtil.connectTimes = 0;
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }
}
