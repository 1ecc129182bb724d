package com.lorlenix.wygamesdk.bean.result;

/**
 * Answer of the bind-phone request: status and errmsg only.
 */
public final class ResultBindPhone {

    private ResultBindPhone() {
    }

    public static class ResultBindPhoneBody extends ResultBase {
    }
}
