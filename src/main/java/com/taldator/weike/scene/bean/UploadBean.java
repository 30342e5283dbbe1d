package com.taldator.weike.scene.bean;

/**
 * Qiniu's answer to an upload: the stored key.
 */
public class UploadBean {
    private String key;

    public String getKey() {
        return key;
    }
}
