/*
 * Base for models that keep the Callback their results are reported through.
 */
package com.taldator.weike.mvp.model;

public class BaseModel {
    protected Callback callback;

    public BaseModel(Callback callback) {
        this.callback = callback;
    }

}
