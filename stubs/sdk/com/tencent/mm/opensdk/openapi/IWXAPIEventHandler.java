// Stand-in for the WeChat open SDK's (com.tencent.mm.opensdk) answer handler: only what the SDK's
// WeChat sign-in calls.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
