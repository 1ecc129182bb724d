/*
 * Prefetch listener that shows the vendor string from a successful prefetch as a toast and ignores
 * failures, so prefetch results never change login state.
 */
package com.lorlenix.wygamesdk.login.fast;

import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.lorlenix.wygamesdk.utils.LogUtil;

 class PreLoginCallback implements PreLoginResultListener {
    final FastLoginManager manager;
    PreLoginCallback(FastLoginManager FastLoginManager){
      this.manager=FastLoginManager;
    }
    @Override
    public void onTokenSuccess(String accessCode) {
        LogUtil.info("预取号成功: " + accessCode);
    }

    @Override
    public void onTokenFailed(String accessCode, String errorMsg) {
    }
}
