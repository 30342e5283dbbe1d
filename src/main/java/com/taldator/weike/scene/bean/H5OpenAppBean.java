package com.taldator.weike.scene.bean;

/**
 * The JSON of the "params" query parameter when an H5 page opens the app.
 */
public class H5OpenAppBean {
    private String topicId;
    /**
     * "0" when the topic is not bought.
     */
    private String buyed;

    public String getTopicId() {
        return topicId;
    }

    public String getBuyed() {
        return buyed;
    }
}
