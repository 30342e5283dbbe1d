// Stand-in for Umeng's PushAgent: push is a service not rebuilt here; aliases are kept in memory only
// (type -> alias) and every call reports success to its callback at once; the notification click handler
// is only kept, for whoever plays the push service to call.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent sInstance;
    private final Map<String, String> mAliases = new HashMap<>();
    private UmengNotificationClickHandler mClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        mAliases.put(type, alias);
        callBack.onMessage(true, "alias " + type + " = " + alias);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        mAliases.remove(type);
        callBack.onMessage(true, "alias " + type + " removed");
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }
}
