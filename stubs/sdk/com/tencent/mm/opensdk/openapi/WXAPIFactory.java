// Stand-in for the WeChat open SDK's (com.tencent.mm.opensdk) factory: only what the SDK's WeChat
// sign-in calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(appId);
    }
}
