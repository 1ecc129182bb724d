// Stand-in for the WeChat open SDK's (com.tencent.mm.opensdk) API handle. No WeChat app is here:
// sent requests are kept in SENT_REQUESTS, and whoever plays the WeChat app answers with an intent
// carrying SendAuth.Resp's extras, which handleIntent turns into a SendAuth.Resp.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WXApiImpl implements IWXAPI {

    /** Every request sent through any handle, oldest first. */
    public static final List<BaseReq> SENT_REQUESTS = new CopyOnWriteArrayList<>();

    private static int transactions = 0;

    private final String appId;

    private boolean registered = false;

    WXApiImpl(String appId) {
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        registered = !TextUtils.isEmpty(appId) && appId.equals(this.appId);
        return registered;
    }

    /**
     * Refused before registerApp; otherwise the request is kept for the WeChat app's side.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!registered || req == null) {
            return false;
        }
        if (TextUtils.isEmpty(req.transaction)) {
            req.transaction = String.valueOf(++transactions);
        }
        SENT_REQUESTS.add(req);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null
                || (!intent.hasExtra(SendAuth.Resp.EXTRA_CODE) && !intent.hasExtra(SendAuth.Resp.EXTRA_ERR_CODE))) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = intent.getStringExtra(SendAuth.Resp.EXTRA_CODE);
        resp.state = intent.getStringExtra(SendAuth.Resp.EXTRA_STATE);
        resp.errCode = intent.getIntExtra(SendAuth.Resp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.errStr = intent.getStringExtra(SendAuth.Resp.EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(SendAuth.Resp.EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
