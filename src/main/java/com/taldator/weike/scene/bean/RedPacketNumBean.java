package com.taldator.weike.scene.bean;

/**
 * Response of /redPacket/availableNum: how many red packets fit the topic.
 */
public class RedPacketNumBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int num;

        public int getNum() {
            return num;
        }
    }
}
