package com.lorlenix.wygamesdk.bean.result;

/**
 * Answer of the billing request and of the channel pay report: status "ok" with the order id when
 * the order is paid, "unpaid" (with errmsg) when it is not.
 */
public final class ResultPay {

    private ResultPay() {
    }

    public static class ResultPayBody extends ResultBase {
        private String order_id;

        public String getOrderId() {
            return order_id;
        }
    }
}
