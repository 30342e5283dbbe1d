/*
 * Detects the vendor ROM by probing system properties in a fixed order, the first non-empty one
 * winning, and falls back to a Build.DISPLAY check for FLYME. getSystemProperty reads those
 * properties by reflection and turns any failure into null. GetNetworkType separately maps the
 * active connection to a text label.
 */
package com.taldator.weike.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 系统 ROM 类型与当前网络类型。
 */
public class OSUtils {

    public enum ROM_TYPE {
        MIUI, EMUI, FLYME, COLOROS, FUNTOUCHOS, OTHER
    }

    /**
     * A device exposing several of these properties is reported as the first match; one with none,
     * or where reading fails, is OTHER.
     */
    public static ROM_TYPE getRomType() {
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return ROM_TYPE.MIUI;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            return ROM_TYPE.EMUI;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"))) {
            return ROM_TYPE.COLOROS;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"))) {
            return ROM_TYPE.FUNTOUCHOS;
        }
        // FLYME has no property probe; it is recognised only by "flyme" in the build display
        // string, in any letter case.
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return ROM_TYPE.FLYME;
        }
        return ROM_TYPE.OTHER;
    }

    /** "WIFI", "2G", "3G", "4G", "5G", "MOBILE"(未知的移动网络), "OTHER" 或 "NONE" */
    public static String GetNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Connected but neither Wi-Fi nor mobile, for example Ethernet, gives OTHER.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "OTHER";
        }
        // The mobile subtype picks the generation; any subtype not listed below gives MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; it
            // returns an empty string for a missing key, and any reflection error gives null, both
            // of which the callers treat as absent.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
