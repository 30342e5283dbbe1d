package com.taldator.weike.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.taldator.weike.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the app shares, and starts POST requests with a string body.
 */
public class OkHttpUtils {

    private static volatile OkHttpUtils sInstance;

    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
    }

    public static OkHttpUtils getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpUtils();
                }
            }
        }
        return sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * Runs the callback code on the main thread.
     */
    void runOnMain(Runnable runnable) {
        mDelivery.post(runnable);
    }
}
