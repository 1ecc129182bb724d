/*
 * Holds the create-order answer: ResultCreateOrderBody adds the server's order, whose id, subject
 * and amount all arrive as strings, to ResultBase's status and errmsg.
 */
package com.lorlenix.wygamesdk.bean.result;

/**
 * Answer of the create-order request: the order as the server keeps it.
 */
public final class ResultCreateOrder {

    private ResultCreateOrder() {
    }

    public static class ResultCreateOrderBody extends ResultBase {
        private ResultOrder order;

        public ResultOrder getOrder() {
            return order;
        }
    }

    public static class ResultOrder {
        /**
         * Named after the JSON key; getOrderId exposes it under a camel-case name.
         */
        private String order_id;
        private String subject;
        private String amount;

        public String getOrderId() {
            return order_id;
        }

        public String getSubject() {
            return subject;
        }

        public String getAmount() {
            return amount;
        }
    }
}
