package com.taldator.weike.scene.bean;

/**
 * Response of /redPacket/recommend/share. Only the code is read; the raw data goes to the H5 page.
 */
public class RecommendPacketBean {
    private int code;

    public int getCode() {
        return code;
    }
}
