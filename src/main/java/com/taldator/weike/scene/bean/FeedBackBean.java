/*
 * Maps the feedback reply to its code and msg fields.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of POST /user/feedback.
 */
public class FeedBackBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
