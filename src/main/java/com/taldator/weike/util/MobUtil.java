/*
 * Thin static wrappers that pass custom events to the analytics agent, with no label, a label, or
 * a map turned into text.
 */
package com.taldator.weike.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 友盟自定义事件统计。
 */
public class MobUtil {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    /** 多个属性的事件: 属性以 {k=v, ...} 文本作为标签上报 */
    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        // A null map is sent as the label "null".
        MobclickAgent.onEvent(context, eventId, String.valueOf(map));
    }
}
