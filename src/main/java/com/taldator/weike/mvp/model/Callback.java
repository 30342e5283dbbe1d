/*
 * Contract through which models hand request results or failures back to callers.
 */
package com.taldator.weike.mvp.model;

public interface Callback {

    void onFailure(String msg);

    void onSuccess(int requestCode, int responseCode, Object obj);


}
