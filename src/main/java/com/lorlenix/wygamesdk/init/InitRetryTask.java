package com.lorlenix.wygamesdk.init;

import com.lorlenix.wygamesdk.utils.ToastUtils;

class InitRetryTask implements Runnable {
    final InitObserver observer;
    final Throwable error;

    InitRetryTask(InitObserver observer, Throwable error) {
        this.observer = observer;
        this.error = error;
    }

    @Override
    public void run() {
        ToastUtils.showMessage("Init onError:重试" + observer.initUtil.connectTimes + "次，" + error);
        observer.initUtil.init();
    }
}
