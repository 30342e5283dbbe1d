package com.taldator.weike.scene.bean;

/**
 * A response whose data is read untyped; Gson makes a JSON number a Double.
 */
public class HttpBean {
    private int code;
    private Object data;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
