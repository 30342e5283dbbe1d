package com.taldator.weike.scene.model;

/**
 * One row of SettingAdapter: a key, its value and, for the avatar row, a picture URL.
 */
public class SettingModel {
    /**
     * 1 setting row, 2 input row.
     */
    private int viewType;
    private String key;
    private String value;
    private String picurl;

    public SettingModel(int viewType, String key, String value, String picurl) {
        this.viewType = viewType;
        this.key = key;
        this.value = value;
        this.picurl = picurl;
    }

    public int getViewType() {
        return viewType;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getPicurl() {
        return picurl;
    }
}
