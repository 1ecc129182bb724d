package com.lorlenix.wygamesdk.bean.result;

/**
 * The two fields every server answer carries: status ("ok" on success, otherwise a reason such as
 * "error", "redirect", "relogin" or "unpaid") and errmsg, the text to show when it is not "ok".
 */
public class ResultBase {
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
