/*
 * Holds the status code and message text returned after a comment is posted.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of POST /topic/comment.
 */
public class SaveCommentBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
