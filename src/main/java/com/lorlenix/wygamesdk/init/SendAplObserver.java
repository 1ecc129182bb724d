/*
 * Reads the reply to the APL send request. A body that cannot be parsed shows a network-error
 * toast, and a parsed body leads to no further action whatever its status. Exceptions are only
 * printed. No URL is passed to WyObserver, and the error and complete callbacks defer to it.
 */
package com.lorlenix.wygamesdk.init;

import okhttp3.ResponseBody;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSendApl.ResultSendAplBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ToastUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * 发送 APL 信息接口-Observer
 */
class SendAplObserver extends WyObserver {

    final InitUtil initUtil;

    SendAplObserver(InitUtil initUtil) {
        this.initUtil = initUtil;
    }

    public void handleResponse(ResponseBody response) {
        super.onNext(response);
        try {
            ResultSendAplBody body = getBody(ResultSendAplBody.class);
            if (body != null) {
                // A null status throws here and is caught below, where it is only printed and no
                // toast appears.
                if (body.getStatus().equals("ok")) {

                }
            } else {
                ToastUtil.show(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        super.onError(e);
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }
}
