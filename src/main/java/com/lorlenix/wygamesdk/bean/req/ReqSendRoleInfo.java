/*
 * Holds the role JSON the H5 game sends, parsed into ReqSendRoleInfoBody, which pairs one ReqRole
 * with one ReqUser. The fields have no setters, so only the parser fills them, and any key the
 * JSON leaves out reads as null.
 */
package com.lorlenix.wygamesdk.bean.req;

/**
 * The role JSON the H5 game passes to wyCommitRoleInfo: {"role": {...}, "user": {"id": ...}}.
 */
public final class ReqSendRoleInfo {

    /**
     * The outer class only groups the nested types and cannot be created.
     */
    private ReqSendRoleInfo() {
    }

    public static class ReqSendRoleInfoBody {
        private ReqRole role;
        private ReqUser user;

        public ReqRole getRole() {
            return role;
        }

        public ReqUser getUser() {
            return user;
        }
    }

    public static class ReqRole {
        private String server;
        /**
         * level arrives as a string like the other role fields, so any number in it must be parsed
         * by the reader.
         */
        private String level;
        private String name;
        private String id;
        private String extend;

        public String getServer() {
            return server;
        }

        public String getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getExtend() {
            return extend;
        }
    }
}
