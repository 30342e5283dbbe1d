/*
 * Turns a past Date into a relative label by picking the largest unit below the elapsed time and
 * formatting a string resource with the whole count.
 */
package com.taldator.weike.util;

import com.taldator.weike.R;
import com.taldator.weike.scene.MyApplication;

import java.util.Date;

/**
 * 消息时间的相对显示: 刚刚 / n分钟前 / n小时前 / n天前 / n个月前 / n年前。
 */
public class TimeUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * Months are taken as 30 days and years as 365, so 45 days ago reads as 1 month.
     */
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    public static String getTimeFormatText(Date date) {
        if (date == null) {
            return null;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // A date in the future gives a negative difference and so also reads as just now.
        if (diff < MINUTE) {
            return MyApplication.appContext.getString(R.string.util_time_just_now);
        }
        int resId;
        long count;
        if (diff < HOUR) {
            resId = R.string.util_time_minutes_ago;
            count = diff / MINUTE;
        } else if (diff < DAY) {
            resId = R.string.util_time_hours_ago;
            // Division truncates: 90 minutes is 5,400,000 ms, and 5,400,000 / 3,600,000 = 1 hour.
            count = diff / HOUR;
        } else if (diff < MONTH) {
            resId = R.string.util_time_days_ago;
            count = diff / DAY;
        } else if (diff < YEAR) {
            resId = R.string.util_time_months_ago;
            count = diff / MONTH;
        } else {
            resId = R.string.util_time_years_ago;
            count = diff / YEAR;
        }
        return MyApplication.appContext.getString(resId, count);
    }
}
