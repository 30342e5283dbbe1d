/*
 * Sends a GET through the client that the okhttp package's singleton holds, and posts every
 * outcome to the main thread through a handler. For each request, exactly one of onSuccess or
 * onFailure runs: on a network error, on a status outside 2xx, on a failed body read, or with the
 * body text.
 */
package com.taldator.weike.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain GET with the answer on the main thread, on the app's shared client. An HTTP status outside
 * 2xx counts as a failure.
 */
public class OkHttpUtils {

    /**
     * Created when the class loads and bound to the main looper, so posted callbacks run on the UI
     * thread.
     */
    private static final Handler sDelivery = new Handler(Looper.getMainLooper());

    public static void get(String url, final ResultCallback<String> callback) {
        Request request = new Request.Builder().url(url).get().build();
        com.taldator.weike.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return; a
                // null body is allowed and is simply not closed.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // The message carries the status code, for example 404.
                        deliverFailure(callback, new IOException("request failed, response's code is: " + response.code()));
                        return;
                    }
                    // The text is read fully on OkHttp's background thread before the post,
                    // because the body is closed when this block exits; a null body becomes "".
                    final String result = body != null ? body.string() : "";
                    sDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (IOException e) {
                    deliverFailure(callback, e);
                }
            }
        });
    }

    private static void deliverFailure(final ResultCallback<String> callback, final Exception e) {
        sDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    public static abstract class ResultCallback<T> {

        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }
}
