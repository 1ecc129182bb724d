package com.lorlenix.wygamesdk.bean.result;

/**
 * Answer of the role report: status and errmsg only.
 */
public final class ResultSendRoleInfo {

    private ResultSendRoleInfo() {
    }

    public static class ResultSendRoleInfoBody extends ResultBase {
    }
}
