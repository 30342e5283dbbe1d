/*
 * Holds the answer to a repay lookup: a status code and one topic record with its prices,
 * flash-sale flag, cover and lecturer details. Values are exposed through getters only, so nothing
 * in this class changes them after parsing.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of /topic/byOrderId/{orderId}: the topic behind an unpaid order.
 */
public class RePayBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The list price is already an int here while preferentialPrice is text, so the two prices
         * arrive in different types and cannot be compared without converting one of them.
         */
        private int price;
        private String skuId;
        private String topicId;
        private String topicName;
        private int isActivity;
        /**
         * A String because PayActivity passes it to Integer.valueOf.
         */
        private String preferentialPrice;
        private String coverImgUrl;
        private String lecturerName;
        private String lecturerTitle;

        public int getPrice() {
            return price;
        }

        public String getSkuId() {
            return skuId;
        }

        public String getTopicId() {
            return topicId;
        }

        public String getTopicName() {
            return topicName;
        }

        public int getIsActivity() {
            return isActivity;
        }

        public String getPreferentialPrice() {
            return preferentialPrice;
        }

        public String getCoverImgUrl() {
            return coverImgUrl;
        }

        public String getLecturerName() {
            return lecturerName;
        }

        public String getLecturerTitle() {
            return lecturerTitle;
        }
    }
}
