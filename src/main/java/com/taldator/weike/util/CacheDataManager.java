/*
 * Measures and empties the app's internal cache directory, and the external one only while
 * external storage is mounted. getTotalCacheSize sums both trees with getFolderSize and formats
 * the byte count; clearAllCache empties both with deleteDir. Both walks are recursive and treat a
 * null directory or an unreadable listing as empty.
 */
package com.taldator.weike.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存(内部与外部 cache 目录)的大小统计与清理。
 */
public class CacheDataManager {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /** 删除目录下的全部内容, 目录本身保留 */
    private static void deleteDir(File dir) {
        // Children are removed depth-first, so each subdirectory is already empty when its own
        // delete runs.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** 例如 0 -> "0.0Byte", 1536 -> "1.50KB", 3774873 -> "3.60MB" */
    private static String getFormatSize(long size) {
        if (size < 1024) {
            return (double) size + "Byte";
        }
        // The loop stops at TB: 2^50 bytes divides down to 1024 at index 3, giving "1024.00TB";
        // Locale.US keeps the decimal separator a dot.
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[i]);
    }
}
