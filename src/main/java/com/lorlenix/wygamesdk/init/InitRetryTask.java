/*
 * Posted by InitObserver.onError one second after a failure, it logs the attempt count and calls
 * InitUtil.init again without changing the counters or base URL index.
 */
package com.lorlenix.wygamesdk.init;

import com.lorlenix.wygamesdk.utils.LogUtil;

class InitRetryTask implements Runnable {
    final InitObserver observer;
    final Throwable error;

    InitRetryTask(InitObserver observer, Throwable error) {
        this.observer = observer;
        this.error = error;
    }

    @Override
    public void run() {
        LogUtil.error("Init onError:重试" + observer.initUtil.connectTimes + "次，" + error);
        observer.initUtil.init();
    }
}
