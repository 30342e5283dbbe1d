/*
 * Reads the running app's own PackageInfo through getPackageInfo and exposes its version name,
 * version code and package name, with fixed fallbacks instead of exceptions.
 */
package com.taldator.weike.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前应用的包名、版本名与版本号。
 */
public class GetVersionInfo {

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 asks for no extra data; only the basic version fields are used.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /** versionName, 取不到时为空串 */
    public static String getAppVersion(Context context) {
        try {
            String name = getPackageInfo(context).versionName;
            // versionName can be unset, hence the null check.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** versionCode, 取不到时为 0 */
    public static int getAppVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
