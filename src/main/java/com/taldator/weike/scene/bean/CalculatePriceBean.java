package com.taldator.weike.scene.bean;

/**
 * Response of /tradeCenter/calculatePrice: the price in fen after a red packet.
 */
public class CalculatePriceBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int price;

        public int getPrice() {
            return price;
        }
    }
}
