/*
 * Reapplies AdUtil.adjustWindow to the activity's window, reading activity.window only when run,
 * so initWebView must already have set it.
 */
package com.lorlenix.wygamesdk.init;

import com.lorlenix.wygamesdk.utils.AdUtil;

class WindowRefreshTask implements Runnable {
    final WebGameActivity activity;

    WindowRefreshTask(WebGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdUtil.adjustWindow(activity.window);
    }
}
