/*
 * Holds the status code and the upload token that a later file upload presents to the storage
 * service.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of /public/qiniu/token.
 */
public class UploadTokenBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String upToken;

        public String getUpToken() {
            return upToken;
        }
    }
}
