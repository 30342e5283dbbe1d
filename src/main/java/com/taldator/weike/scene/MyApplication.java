package com.taldator.weike.scene;

import android.app.Application;
import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.taldator.weike.BuildConfig;

public class MyApplication extends Application {

    /**
     * The application context, for code that has no context of its own. Set in onCreate.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // HttpRequest and HttpRequest2 log requests through Logger, which prints nothing without
        // an adapter.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return BuildConfig.DEBUG;
            }
        });
    }
}
