/*
 * Pairs a built request with an id that comes back in every callback. execute() uses the shared
 * client, or a copy of it via newBuilder() when any timeout here is positive; the copy shares the
 * original's connection pool and dispatcher. Each result goes through OkHttpUtils.runOnMain, so
 * StringCallback methods run on the main thread. For each execute(), exactly one of onResponse or
 * onError fires.
 */
package com.taldator.weike.http.okhttp;

import com.taldator.weike.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A built request. Timeouts set here (milliseconds) apply to this request only; without them the
 * shared client's are used. execute() sends it in the background and answers on the main thread.
 */
public class RequestCall {

    private final Request mRequest;
    private final int mId;
    /**
     * Zero means unset; only positive values override the shared client, and zero or negative
     * values are ignored.
     */
    private long mConnTimeOut;
    private long mReadTimeOut;
    private long mWriteTimeOut;

    public RequestCall(Request request, int id) {
        mRequest = request;
        mId = id;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        mConnTimeOut = connTimeOut;
        return this;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        mReadTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        mWriteTimeOut = writeTimeOut;
        return this;
    }

    public void execute(final StringCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        OkHttpClient client = utils.getOkHttpClient();
        // Only the positive timeouts change the copy: readTimeOut(5000) alone gives a 5 s read
        // timeout while connect and write keep the shared client's values.
        if (mConnTimeOut > 0 || mReadTimeOut > 0 || mWriteTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (mConnTimeOut > 0) {
                builder.connectTimeout(mConnTimeOut, TimeUnit.MILLISECONDS);
            }
            if (mReadTimeOut > 0) {
                builder.readTimeout(mReadTimeOut, TimeUnit.MILLISECONDS);
            }
            if (mWriteTimeOut > 0) {
                builder.writeTimeout(mWriteTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        client.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(utils, call, e, callback);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // The body is closed on every path, including a non-2xx status.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        deliverError(utils, call, new IOException("request failed, response's code is: " + response.code()), callback);
                        return;
                    }
                    // The text is read before posting, since the body closes when this block ends;
                    // a null body becomes "".
                    final String result = body != null ? body.string() : "";
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, mId);
                        }
                    });
                } catch (IOException e) {
                    deliverError(utils, call, e, callback);
                }
            }
        });
    }

    /**
     * The call is passed along so the callback can inspect the request that failed.
     */
    private void deliverError(OkHttpUtils utils, final Call call, final Exception e, final StringCallback callback) {
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, mId);
            }
        });
    }
}
