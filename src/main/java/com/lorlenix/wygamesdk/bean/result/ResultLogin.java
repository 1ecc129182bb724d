package com.lorlenix.wygamesdk.bean.result;

import java.util.List;

/**
 * Answer of every login (each login type, register, and the channel login): the user and the
 * actions the SDK runs after the login ("mobile": bind a phone, "real_name": verify the real name,
 * "subscribe": listen for pushed messages; force "1" means the step cannot be skipped).
 */
public final class ResultLogin {

    private ResultLogin() {
    }

    public static class ResultLoginBody extends ResultBase {
        private ResultLoginUser user;
        private List<ResulLoginActions> actions;

        public ResultLoginUser getUser() {
            return user;
        }

        public List<ResulLoginActions> getActions() {
            return actions;
        }
    }

    /**
     * created is "1" when this answer created the account.
     */
    public static class ResultLoginUser {
        private String id;
        private String name;
        private String password;
        private String token;
        private String created;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        public String getToken() {
            return token;
        }

        public String getCreated() {
            return created;
        }
    }

    public static class ResulLoginActions {
        private String type;
        private String force;

        public String getType() {
            return type;
        }

        public String getForce() {
            return force;
        }
    }
}
