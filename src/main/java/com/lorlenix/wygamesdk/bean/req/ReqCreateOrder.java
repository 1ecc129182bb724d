/*
 * Holds the types that the H5 order JSON is read into: an outer body with an order and a user, and
 * an order whose fields are named after the JSON keys. The outer class has a private constructor
 * and only groups the nested types.
 */
package com.lorlenix.wygamesdk.bean.req;

/**
 * The order JSON the H5 game passes to wyPay: {"order": {...}, "user": {"id": ...}}.
 */
public final class ReqCreateOrder {

    private ReqCreateOrder() {
    }

    public static class ReqCreateOrderBody {
        private ReqOrder order;
        private ReqUser user;

        public ReqOrder getOrder() {
            return order;
        }

        public ReqUser getUser() {
            return user;
        }
    }

    public static class ReqOrder {
        private String server;
        private String item;
        /**
         * The snake_case field names match the keys of the order JSON.
         */
        private String item_id;
        private String role_id;
        private String role_level;
        private String role_name;
        private String cp_order_id;
        /**
         * The amount is kept as the string the game sent, not as a number.
         */
        private String amount;
        private String cp_extra_info;

        public String getServer() {
            return server;
        }

        public String getItem() {
            return item;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getRole_id() {
            return role_id;
        }

        public String getRole_level() {
            return role_level;
        }

        public String getRole_name() {
            return role_name;
        }

        public String getCp_order_id() {
            return cp_order_id;
        }

        public String getAmount() {
            return amount;
        }

        public String getCp_extra_info() {
            return cp_extra_info;
        }
    }
}
