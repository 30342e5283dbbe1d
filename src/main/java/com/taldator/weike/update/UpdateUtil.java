/*
 * Opens a download link with ACTION_VIEW, and shows a short toast instead of crashing when no
 * installed app can handle it.
 */
package com.taldator.weike.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.taldator.weike.R;

/**
 * 版本更新: 用浏览器(或其它能处理该链接的应用)打开安装包的下载地址。
 */
public class UpdateUtil {

    public static void doUpdate(Context context, String downloadUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.util_update_no_browser, Toast.LENGTH_SHORT).show();
        }
    }
}
