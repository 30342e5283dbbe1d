/*
 * Holds the parsed login reply: a status code and a data object whose only field is the token
 * string.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of POST /login: the guest token.
 */
public class AppLoginBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
