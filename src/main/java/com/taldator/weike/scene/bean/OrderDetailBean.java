/*
 * Maps the order detail reply, of which only data.order.status is read.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of /order/{orderId}.
 */
public class OrderDetailBean {
    /**
     * There is no code field, and a reply without data leaves this null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private OrderInfo order;

        public OrderInfo getOrder() {
            return order;
        }

        public static class OrderInfo {
            /**
             * 3 when paid.
             */
            private int status;

            public int getStatus() {
                return status;
            }
        }
    }
}
