// Stand-in for the WeChat open SDK's (com.tencent.mm.opensdk) API handle: only what the SDK's
// WeChat sign-in calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /**
     * Reads the WeChat app's answer out of an intent and gives it to the handler; false when the
     * intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
