/*
 * Decides, for each URL the game WebView tries to open, whether the WebView loads it, the system
 * browser takes it, or the load is dropped. A URL starting with the wy_close_splash string closes
 * the activity and may report init success.
 */
package com.lorlenix.wygamesdk.init;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtil;

class GameWebViewClient extends WebViewClient {
    final WebGameActivity activity;

    GameWebViewClient(WebGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This prefix is tested before the http/https branch, so it wins even when the prefix is
        // itself an http URL.
        if (url.startsWith(ResourceUtils.getString(ResourceUtils.getId("wy_close_splash","string")))) {// 关闭启动页
            LogUtil.info("wy_eg");
            activity.finish();
            if (AppConfig.fireInitCallbackFromWeb && WyGameManager.initCallback != null) {
                WyGameManager.initCallback.onSuccess(ResourceUtils.getString(ResourceUtils.getId("wy_init_success","string")));
            }
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            if (activity.openedInBrowser(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            // Any other scheme, such as tel: or a custom scheme, is swallowed by returning true,
            // so nothing loads.
            return true;
        }
    }
}
