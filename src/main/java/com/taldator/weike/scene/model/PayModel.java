package com.taldator.weike.scene.model;

/**
 * One payment channel row of PayAdapter.
 */
public class PayModel {
    /**
     * The channel, e.g. Constants.WEIXINPAY.
     */
    private byte payType;
    private String payName;
    /**
     * The drawable resource of the channel's icon.
     */
    private int id;

    public PayModel(byte payType, String payName, int id) {
        this.payType = payType;
        this.payName = payName;
        this.id = id;
    }

    public String getPayName() {
        return payName;
    }

    public int getId() {
        return id;
    }
}
