package com.lorlenix.wygamesdk.init;

import network.ApiResponse;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSendApl.ResultSendAplBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ErrorToastUtils;
import com.lorlenix.wygamesdk.utils.ResourceLookupUtils;

/**
 * 发送 APL 信息接口-Observer
 */
class SendAplObserver extends WyObserver {

    final InitUtil initUtil;

    SendAplObserver(InitUtil initUtil) {
        this.initUtil = initUtil;
    }

    public void handleResponse(ApiResponse response) {
        super.onNext(response);
        try {
            ResultSendAplBody body = getBody(ResultSendAplBody.class);
            if (body != null) {
                if (body.getStatus().equals("ok")) {

                }
            } else {
                ErrorToastUtils.show(ResourceLookupUtils.getString(ResourceLookupUtils.getId("wy_net_work_error", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object object) {
        handleResponse((ApiResponse) object);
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
