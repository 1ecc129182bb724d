// Stand-in for the WeChat open SDK's (com.tencent.mm.opensdk) sign-in request and answer: only
// what the SDK's WeChat sign-in calls.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /**
     * Asks the WeChat app to sign the user in; scope names the access asked for, state comes back
     * unchanged in the answer.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * The sign-in answer: code is what the game's server trades for the user.
     */
    public static class Resp extends BaseResp {

        /** Intent extras under which the WeChat app hands its answer back to the game. */
        public static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
        public static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
        public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
        public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
        public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

        public String code;
        public String state;
    }
}
