package com.lorlenix.wygamesdk.bean.result;

/**
 * Answer of the real-name request: status and errmsg only.
 */
public final class ResultRealName {

    private ResultRealName() {
    }

    public static class ResultRealNameBody extends ResultBase {
    }
}
