package com.taldator.weike.http.okhttp.callback;

import okhttp3.Call;

/**
 * Result of a request built by PostStringBuilder, delivered on the main thread. id is the one given
 * to the builder.
 */
public abstract class StringCallback {

    /**
     * A network failure, or an answer with an HTTP status outside 2xx.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
