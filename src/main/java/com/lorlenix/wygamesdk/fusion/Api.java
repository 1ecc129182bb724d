/*
 * Both calls build their parameters with RealNameParamsBuilder from FusionUtil's channelNum, send
 * them through RetrofitUtils, and parse the ResponseBody inside a WyObserver. A login answer that
 * succeeds also fills AppConfig's token, account and isSubscribe before the callback hears it.
 * Every outcome, including a body that cannot be parsed or a network error, ends in exactly one
 * onSuccess or onFail call, with a localized fallback message wherever the server gives none.
 */
package com.lorlenix.wygamesdk.fusion;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultPay.ResultPayBody;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.RealNameParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * Reports the channel path to the SDK server: a channel login becomes a server login whose result
 * goes to WyGameManager.loginCallback, and a channel pay is reported as an order whose billing
 * answer goes to WyGameManager.payCallback.
 */
public final class Api {

    /**
     * Created eagerly; the object holds no state, so all callers share it freely.
     */
    private static final Api INSTANCE = new Api();

    private Api() {
    }

    public static Api getInstance() {
        return INSTANCE;
    }

    /**
     * @param openId the channel's id of the player
     * @param token  the channel's login token
     * @param name   the player's name on the channel
     * @param ex     anything else the channel returned
     */
    public void fusionLogin(String openId, String token, String name, String ex) {
        // channelNum is read at call time, so it must already be set from init data before a
        // channel login is reported.
        RetrofitUtils.getInstance().fusionLogin(
                RealNameParamsBuilder.getInstance().buildFusionLoginParams(FusionUtil.getInstance().channelNum, openId, token, name, ex),
                new WyObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // WyObserver's own handling runs before getBody reads the answer.
                        super.onNext(responseBody);
                        ResultLoginBody body = getBody(ResultLoginBody.class);
                        // Fails when the body did not parse, the status is not "ok", or the user
                        // is missing. For example, {"status":"ok"} with no user goes to onFail
                        // with an errmsg of null.
                        if (body != null && "ok".equals(body.getStatus()) && body.getUser() != null) {
                            AppConfig.token = body.getUser().getToken();
                            AppConfig.account = body.getUser().getName();
                            // Reset before the scan so a previous login's value does not carry
                            // over; any one "subscribe" action sets it, and force is not read
                            // here.
                            AppConfig.isSubscribe = false;
                            if (body.getActions() != null) {
                                for (ResulLoginActions action : body.getActions()) {
                                    if ("subscribe".equals(action.getType())) {
                                        AppConfig.isSubscribe = true;
                                    }
                                }
                            }
                            // The game's LoginInfo carries the user's id and the same token just
                            // stored in AppConfig.
                            WyGameManager.loginCallback.onSuccess(new LoginInfo(body.getUser().getId(), body.getUser().getToken()));
                        } else {
                            // A parsed body supplies the server's errmsg; an unparsed one falls
                            // back to the wy_login_fail string.
                            WyGameManager.loginCallback.onFail(body != null ? body.getErrmsg()
                                    : ResourceUtils.getString(ResourceUtils.getId("wy_login_fail", "string")));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A transport failure gets the check-network message rather than a server
                        // reason.
                        WyGameManager.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail_please_check_network", "string")));
                    }
                });
    }

    public void fusionPay(PaymentInfo paymentInfo) {
        RetrofitUtils.getInstance().fusionPay(
                RealNameParamsBuilder.getInstance().buildFusionPayParams(FusionUtil.getInstance().channelNum, paymentInfo),
                new WyObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        super.onNext(responseBody);
                        ResultPayBody body = getBody(ResultPayBody.class);
                        // Only "ok" counts as paid; "unpaid" and any other status go to onFail.
                        if (body != null && "ok".equals(body.getStatus())) {
                            // The game hears the server's order id.
                            WyGameManager.payCallback.onSuccess(body.getOrderId());
                        } else {
                            // Same fallback as login: the server's errmsg, or wy_pay_fail when the
                            // body did not parse.
                            WyGameManager.payCallback.onFail(body != null ? body.getErrmsg()
                                    : ResourceUtils.getString(ResourceUtils.getId("wy_pay_fail", "string")));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A network failure is reported as a failed pay with the wy_net_work_error
                        // string.
                        WyGameManager.payCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
                    }
                });
    }
}
