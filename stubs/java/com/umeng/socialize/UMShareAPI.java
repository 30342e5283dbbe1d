// Stand-in for Umeng share's UMShareAPI. Sign-in is a service not rebuilt here: getPlatformInfo answers with
// the account given in Java system properties, set by a run or a test:
//   wx.openid, wx.unionid, wx.name, wx.gender ("男" / "女"), wx.iconurl, wx.country, wx.province, wx.city
// -> onStart, then onComplete with the map keys openid, unionid, name, gender, iconurl, country, province, city
// (posted to the main thread); onCancel instead when wx.openid is not set.
// isInstall tells whether the WeChat app (package com.tencent.mm) is installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static final String[] KEYS = {"openid", "unionid", "name", "gender", "iconurl", "country", "province", "city"};
    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<>();
        for (String key : KEYS) {
            data.put(key, System.getProperty("wx." + key));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (data.get("openid") == null || data.get("openid").isEmpty()) {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, data);
                }
            }
        });
    }
}
