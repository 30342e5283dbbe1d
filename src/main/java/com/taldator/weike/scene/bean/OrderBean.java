package com.taldator.weike.scene.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Response of POST /order: either already paid (needPay 0) or the fields of a WeChat PayReq.
 */
public class OrderBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 0 paid or free, 1 WeChat pay needed.
         */
        private int needPay;
        private long orderId;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * A String so that a JSON number keeps its digits.
         */
        private String timestamp;
        @SerializedName("package")
        private String packageX;
        private String sign;

        public int getNeedPay() {
            return needPay;
        }

        public long getOrderId() {
            return orderId;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getSign() {
            return sign;
        }
    }
}
