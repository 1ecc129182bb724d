package com.lorlenix.wygamesdk.bean.result;

/**
 * Answer of an SMS code request: status and errmsg only.
 */
public final class ResultSmsCode {

    private ResultSmsCode() {
    }

    public static class ResultSmsCodeBody extends ResultBase {
    }
}
