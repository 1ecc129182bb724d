package com.lorlenix.wygamesdk.init;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.common.InitCallbackHolder;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.utils.ResourceLookupUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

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
        if (url.startsWith(ResourceLookupUtils.getString(ResourceLookupUtils.getId("wy_close_splash","string")))) {// 关闭启动页
            ToastUtils.show("wy_eg");
            activity.finish();
            if (AppConfig.fireInitCallbackFromWeb && InitCallbackHolder.callback != null) {
                InitCallbackHolder.callback.onSuccess(ResourceLookupUtils.getString(ResourceLookupUtils.getId("wy_init_success","string")));
            }
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            return true;
        }
    }
}
