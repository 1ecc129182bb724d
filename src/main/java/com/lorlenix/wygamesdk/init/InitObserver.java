/*
 * Handles the init request's reply and its network failures. Status ok passes the data to
 * InitUtil.handleInitData, and redirect stores the new URL in AppConfig and shared preferences and
 * then starts InitUtil.redirectInit. Any other status, or an unreadable body, ends in initFail. On
 * errors it shares connectTimes, initRetryTimes and baseUrlIndex with InitUtil: it retries the
 * same base URL after one second, moves to the next entry of RetrofitUtils.BaseUrlLists, and fails
 * once the list runs out.
 */
package com.lorlenix.wygamesdk.init;

import okhttp3.ResponseBody;

import android.os.Handler;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

/**
 * 初始化信息接口的Observer
 */
class InitObserver extends WyObserver {

    final InitUtil initUtil;

    InitObserver(InitUtil initUtil, String url) {
        super(url);
        this.initUtil = initUtil;
    }

    public void handleResponse(ResponseBody response) {
        super.onNext(response);
        try {
            // 保存此次请求成功的baseUrl地址索引
            SpUtils.getInstance().putString("base_url_index", String.valueOf(initUtil.baseUrlIndex));
            ResultInitBody initBody = getBody(ResultInitBody.class);
            if (initBody != null) {
                if (initBody.getStatus().equals("ok")) {
                    initUtil.handleInitData(initBody);
                } else if (initBody.getStatus().equals("redirect")) {// 进行多域名切换
                    if (initBody.getUrl() != null) {
                        AppConfig.redirectUrl = initBody.getUrl();
                        initUtil.sharedPrefPutString("wyRedirectUrl", AppConfig.redirectUrl);
                        initUtil.redirectInit();
                    } else {
                        // url地址错误处理
                        LogUtil.error(ResourceUtils.getString(ResourceUtils.getId("wy_init_fail", "string")));
                        initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_init_fail", "string")));
                    }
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
        // For example, with initRetryTimes 3, errors 1 to 3 schedule InitRetryTask. The 4th error
        // raises connectTimes to 4, which exceeds 3, so the next base URL is tried and
        // connectTimes restarts at 0.
        initUtil.connectTimes++;
        if (initUtil.connectTimes > initUtil.initRetryTimes) {
            initUtil.baseUrlIndex++;
            // With three URLs, index 3 is past the last one (2), so init fails and the index goes
            // back to 0 for the next init call.
            if (initUtil.baseUrlIndex > RetrofitUtils.BaseUrlLists.size() - 1) {
                super.onError(e);
                initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_client_server_error", "string")));
                LogUtil.error("Init onError: 回调初始化失败:" + e);
                initUtil.baseUrlIndex = 0;
                return;
            } else {
                // If a nonzero index was stored, both the in-memory and stored index become 0, so
                // the switch goes to the first URL rather than the next one.
                if (!TextUtils.isEmpty(SpUtils.getInstance().getString("base_url_index")) && !SpUtils.getInstance().getString("base_url_index").equals("0")) {
                    initUtil.baseUrlIndex = 0;
                    SpUtils.getInstance().putString("base_url_index", "0");
                }
                RetrofitUrlManager.getInstance().setGlobalDomain(RetrofitUtils.BaseUrlLists.get(initUtil.baseUrlIndex));

                // 索引大于2的地址只重试一次
                if (initUtil.baseUrlIndex > 2) {
                    // From index 3 onward, each URL gets only one delayed retry before the next
                    // switch.
                    initUtil.initRetryTimes = 1;
                }
            }
            initUtil.connectTimes = 0;
            initUtil.init();
        } else {
            // new Handler() binds to the calling thread's Looper, so this branch needs onError to
            // run on a thread that has one.
            new Handler().postDelayed(new InitRetryTask(this, e), 1000);
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }
}
