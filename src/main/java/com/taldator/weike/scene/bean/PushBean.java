package com.taldator.weike.scene.bean;

/**
 * The custom JSON of a push message, same keys as a message's content in MessageInfoBean.
 */
public class PushBean {
    /**
     * "1" when page is an H5 URL or path; otherwise page is a topic id.
     */
    private String h5Jump;
    private String page;
    private String domain;

    public String getH5Jump() {
        return h5Jump;
    }

    public String getPage() {
        return page;
    }

    public String getDomain() {
        return domain;
    }
}
