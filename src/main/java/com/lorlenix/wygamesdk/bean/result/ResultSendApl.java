package com.lorlenix.wygamesdk.bean.result;

/**
 * Answer of the app-launch report: status and errmsg only.
 */
public final class ResultSendApl {

    private ResultSendApl() {
    }

    public static class ResultSendAplBody extends ResultBase {
    }
}
