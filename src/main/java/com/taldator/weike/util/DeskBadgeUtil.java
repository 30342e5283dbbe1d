/*
 * Sets the launcher icon's badge number for the app's launch activity, choosing by ROM type
 * between a content-provider call for ROM_TYPE.EMUI and a broadcast for every other type.
 */
package com.taldator.weike.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taldator.weike.scene.MyApplication;

/**
 * 桌面图标角标: 华为走桌面的 ContentProvider, 其余桌面发 BADGE_COUNT_UPDATE 广播。
 */
public class DeskBadgeUtil {

    public static void updateDeskIcon(int count) {
        Context context = MyApplication.appContext;
        // Both paths need the launch activity's class name; without a launch intent or component
        // the method returns and nothing is sent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        try {
            if (OSUtils.getRomType() == OSUtils.ROM_TYPE.EMUI) {
                Bundle extra = new Bundle();
                extra.putString("package", context.getPackageName());
                extra.putString("class", component.getClassName());
                extra.putInt("badgenumber", count);
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, extra);
            } else {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", count);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", component.getClassName());
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Failures inside the try, such as a launcher without the provider, are only logged
            // and not passed to the caller.
            e.printStackTrace();
        }
    }
}
