// Stand-in for Umeng push's notification click handler: the app overrides dealWithCustomAction to open
// what a clicked message names; the push service that would call it is not rebuilt here.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
