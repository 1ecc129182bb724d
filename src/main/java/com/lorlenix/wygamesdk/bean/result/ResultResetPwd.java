package com.lorlenix.wygamesdk.bean.result;

/**
 * Answer of the password reset: the account whose password was reset.
 */
public final class ResultResetPwd {

    private ResultResetPwd() {
    }

    public static class ResultResetPwdBody extends ResultBase {
        private ResultLogin.ResultLoginUser user;

        public ResultLogin.ResultLoginUser getUser() {
            return user;
        }
    }
}
