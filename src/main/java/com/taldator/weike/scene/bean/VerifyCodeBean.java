package com.taldator.weike.scene.bean;

/**
 * Response of POST /verifyCode and /verifyCode/bindMobile.
 */
public class VerifyCodeBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
