/*
 * Static helpers grouped around one private SharedPreferences file: typed reads and writes, and
 * login values read from fixed keys in it. It also builds random strings and MD5 hex text, and
 * offers small network, size, time, click-throttle and ViewPager helpers. The only shared state is
 * the SecureRandom and the last accepted click time.
 */
package com.taldator.weike.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Calendar;

/**
 * 通用工具: SharedPreferences 读写、登录信息、签名用的随机串和 MD5、网络、尺寸与时间等。
 */
public class Utility {

    /** 所有配置保存在同一个 SharedPreferences 文件中 */
    private static final String PREFS_NAME = "weike_config";
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One shared SecureRandom serves every getRandom call.
     */
    private static final SecureRandom sRandom = new SecureRandom();
    /**
     * Time of the last click accepted by isFastDoubleClick, guarded by its class-level lock.
     */
    private static long sLastClickTime;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setPreference(Context context, String key, String value) {
        // apply() updates memory at once and writes the file in the background, so a read right
        // after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getPreference(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveBooleanValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Missing keys read as false, 0 or 0L; only getPreference takes its default from the caller.
     */
    public static boolean getBooleanValue(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveIntValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getIntValue(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveLongValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLongValue(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    /** 接口鉴权 token: 已登录用用户 token, 否则用游客 token */
    public static String getVIPToken(Context context) {
        String userToken = getUserToken(context);
        // An empty or missing user token falls back to the stored app token, and to an empty
        // string if that is missing too.
        return TextUtils.isEmpty(userToken) ? getPreference(context, "app_login_token", "") : userToken;
    }

    /** 用户登录 token, 未登录为空串 */
    public static String getUserToken(Context context) {
        return getPreference(context, "user_login_token", "");
    }

    public static String getUserId(Context context) {
        return getPreference(context, "user_login_userid", "");
    }

    public static String getShareId(Context context) {
        return getPreference(context, "user_login_shareId", "");
    }

    public static String getUploadToken(Context context) {
        return getPreference(context, "user_upload_token", "");
    }

    /** 16 位字母数字随机串, 用于请求签名 */
    public static String getRandom() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // Each of the 16 characters is drawn from 62 letters and digits.
            sb.append(RANDOM_CHARS.charAt(sRandom.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /** UTF-8 字符串的 MD5, 大写十六进制 */
    public static String getMd5(String text) {
        try {
            // A null text throws inside the try and comes out wrapped in IllegalStateException,
            // the same as a missing algorithm would.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte such as -1 into 255, printed as "FF"; 16
                // digest bytes give 32 characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 屏幕宽高(像素) */
    public static Point getScreenPoint(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getSize fills the point in place, with x as the width and y as the height.
        wm.getDefaultDisplay().getSize(point);
        return point;
    }

    /** 本周一 0 点的时间戳 */
    public static long getTimesWeekmorning() {
        Calendar cal = Calendar.getInstance();
        // With Monday as the first day of the week, a Sunday belongs to the week that began six
        // days earlier, so on a Sunday the result is the Monday before, not the next one.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // The time fields are zeroed so the result is exactly midnight, local time.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** 距上次点击不足 500 毫秒时返回 true */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // A rejected click leaves sLastClickTime unchanged, so clicks at 0, 300 and 600 ms give
        // false, true, false, because 600 is measured from 0.
        if (now - sLastClickTime < 500) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /** 把 ViewPager 的翻页滑动时长固定为 duration 毫秒 */
    public static void controlViewPagerSpeed(Context context, ViewPager viewPager, final int duration) {
        try {
            // The private mScroller and sInterpolator fields are read by reflection; if either is
            // missing, the exception is logged and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Scroller scroller = new Scroller(context, (Interpolator) interpolatorField.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    // Every scroll uses the fixed duration, ignoring the one the pager computed.
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            };
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
