// Stand-in for the WeChat open SDK's (com.tencent.mm.opensdk) answer base class: only what the
// SDK's WeChat sign-in calls.
package com.tencent.mm.opensdk.modelbase;

/**
 * The WeChat app's answer to a request; errCode is ErrCode.ERR_OK when the user agreed.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public String errStr;

    public String transaction;
}
