package com.lorlenix.wygamesdk.utils;

import android.os.Build;

import com.google.gson.Gson;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.config.AppConfig;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the form fields of each server request. Empty values are left out, and every request is
 * signed: app_id, time (seconds) and sign, the MD5 of the other fields sorted by name and joined as
 * "k1=v1&k2=v2", followed by the app secret.
 */
public final class RealNameParamsBuilder {

    private static final RealNameParamsBuilder INSTANCE = new RealNameParamsBuilder();

    private RealNameParamsBuilder() {
    }

    public static RealNameParamsBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * @param keysAndValues field names and values, alternating
     */
    private Map<String, String> signed(String... keysAndValues) {
        TreeMap<String, String> fields = new TreeMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null && !keysAndValues[i + 1].isEmpty()) {
                fields.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        fields.put("app_id", AppConfig.appId);
        fields.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        fields.put("sign", Md5Utils.md5(text + AppConfig.appSecret));
        return fields;
    }

    public Map<String, String> buildInitParams() {
        return signed("package", ResourceUtils.getContext().getPackageName());
    }

    /**
     * The app-launch report: this device and app.
     */
    public Map<String, String> buildAplParams() {
        return signed("package", ResourceUtils.getContext().getPackageName(),
                "model", Build.MODEL,
                "os_version", Build.VERSION.RELEASE);
    }

    /**
     * Each login way fills its own places: visitor none; wx the code; account the name and the MD5
     * password; phone the number and SMS code; fast the carrier token. The token check passes the
     * saved token and phone in the account and password places, and they are sent as token and phone.
     */
    public Map<String, String> buildLoginParams(String uid, String name, String account, String password,
                                                String loginType, String wxCode, String phone,
                                                String smsCode, String fastToken, Object extra) {
        boolean tokenCheck = ResourceUtils.getString(ResourceUtils.getId("wy_login_type_check_token", "string")).equals(loginType);
        return signed("uid", uid,
                "name", name,
                tokenCheck ? "token" : "account", account,
                tokenCheck ? "phone" : "password", password,
                "login_type", loginType,
                "wx_code", wxCode,
                "phone", phone,
                "sms_code", smsCode,
                "fast_token", fastToken,
                "extra", extra == null ? null : new Gson().toJson(extra));
    }

    /**
     * @param purpose one of the wy_verification_code_* strings (login, bind_phone, forget_pwd)
     */
    public Map<String, String> buildSmsCodeParams(String phone, String purpose) {
        return signed("phone", phone, "purpose", purpose);
    }

    public Map<String, String> buildBindPhoneParams(String uid, String phone, String smsCode) {
        return signed("uid", uid, "phone", phone, "sms_code", smsCode);
    }

    public Map<String, String> buildResetPwdParams(String phone, String smsCode, String passwordMd5) {
        return signed("phone", phone, "sms_code", smsCode, "password", passwordMd5);
    }

    public Map<String, String> buildRegisterRequest(String account, String passwordMd5) {
        return signed("account", account, "password", passwordMd5);
    }

    /**
     * The role report.
     */
    public Map<String, String> build(RoleInfo roleInfo) {
        return signed("uid", roleInfo.getUid(),
                "server_id", roleInfo.getGameServerId(),
                "role_id", roleInfo.getRoleId(),
                "role_name", roleInfo.getRoleName(),
                "role_level", roleInfo.getRoleLev(),
                "is_create", roleInfo.getIsCreateRole(),
                "extend", roleInfo.getExtend());
    }

    /**
     * The real-name request for the account that just logged in.
     */
    public Map<String, String> build(String idCard, String name, AccountInfo accountInfo) {
        return signed("uid", accountInfo.getUid(), "token", accountInfo.getToken(),
                "id_card", idCard, "real_name", name);
    }

    /**
     * The order of the logged-in user (AppConfig.uid).
     */
    public Map<String, String> buildCreateOrderParams(PaymentInfo info) {
        return signed(orderFields(info));
    }

    public Map<String, String> buildPayParams(String orderId) {
        return signed("uid", AppConfig.uid, "order_id", orderId);
    }

    public Map<String, String> buildFusionLoginParams(String channel, String openId, String token, String name, String ex) {
        return signed("channel", channel, "open_id", openId, "token", token, "name", name, "ex", ex);
    }

    public Map<String, String> buildFusionPayParams(String channel, PaymentInfo info) {
        String[] order = orderFields(info);
        String[] fields = new String[order.length + 2];
        fields[0] = "channel";
        fields[1] = channel;
        System.arraycopy(order, 0, fields, 2, order.length);
        return signed(fields);
    }

    /**
     * An ad event (label "exit" for the exit event); adSign is the ad service's own signature.
     */
    public Map<String, String> buildAdReportParams(String label, String orderId, String orderInfo, String key, String adSign) {
        return signed("uid", AppConfig.uid, "label", label, "order_id", orderId, "order_info", orderInfo,
                "key", key, "ad_sign", adSign);
    }

    private String[] orderFields(PaymentInfo info) {
        return new String[]{"uid", AppConfig.uid,
                "amount", info.getOrderAmount(),
                "subject", info.getSubject(),
                "subject_id", info.getSubjectId(),
                "cp_order_id", info.getCpBillNo(),
                "server_id", info.getServerId(),
                "role_id", info.getRoleId(),
                "role_name", info.getRoleName(),
                "role_level", info.getRoleLevel(),
                "extra_info", info.getExtraInfo()};
    }
}
