// Stand-in for the WeChat open SDK's (com.tencent.mm.opensdk) request base class: only what the
// SDK's WeChat sign-in calls.
package com.tencent.mm.opensdk.modelbase;

/**
 * A request the game sends to the WeChat app. The transaction ties the answer to its request.
 */
public abstract class BaseReq {

    public String transaction;
}
