/*
 * Formats conversation timestamps relative to today by counting calendar days between local
 * midnights, not 24-hour spans. Labels for older times come from string resources read through
 * InitBusiness.mContext, so InitBusiness.start must have run first.
 */
package com.mivatro.chatlib.utils;

import com.mivatro.chatlib.R;
import com.mivatro.chatlib.business.InitBusiness;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * A time in seconds as the conversation list shows it: HH:mm today, then yesterday, days,
     * months or years ago; 0 gives "".
     */
    public static String getTimeStr(long timeStamp) {
        // Negative timestamps are treated like 0 and also give "".
        if (timeStamp <= 0) return "";
        Calendar then = Calendar.getInstance();
        // The input is in seconds, so it is scaled to milliseconds for Calendar and Date.
        then.setTimeInMillis(timeStamp * 1000);
        Calendar now = Calendar.getInstance();
        // Comparing midnights means 23:50 yesterday seen at 00:10 today counts as 1 day and shows
        // the yesterday label, although only 20 minutes have passed.
        int days = (int) ((startOfDay(now) - startOfDay(then)) / (24L * 3600 * 1000));
        // The <= also catches timestamps later than today, which show as HH:mm.
        if (days <= 0) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(timeStamp * 1000));
        } else if (days == 1) {
            return InitBusiness.mContext.getString(R.string.time_yesterday);
        } else if (days < 30) {
            return days + InitBusiness.mContext.getString(R.string.time_day);
        } else if (days < 365) {
            // Months are 30-day blocks: 45 days gives 1 plus the month label, and 364 days gives
            // 12.
            return days / 30 + InitBusiness.mContext.getString(R.string.time_month);
        }
        // 400 days gives 1 plus the year label; the remainder is dropped.
        return days / 365 + InitBusiness.mContext.getString(R.string.time_year);
    }

    private static long startOfDay(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }
}
