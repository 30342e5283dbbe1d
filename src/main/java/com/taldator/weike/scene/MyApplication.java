package com.taldator.weike.scene;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.taldator.weike.BuildConfig;
import com.taldator.weike.mvp.activity.HomeActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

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
        // A tap on a push notification opens home, which opens the target named by the message's custom JSON.
        PushAgent.getInstance(this).setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key2", "fromNotify");
                intent.putExtra("key1", msg.custom);
                context.startActivity(intent);
            }
        });
    }
}
