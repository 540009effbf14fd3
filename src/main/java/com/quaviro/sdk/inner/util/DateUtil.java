/*
 * Date and time helpers that work in the default locale and time zone. They format the current
 * time, show the time left until an epoch-millisecond deadline, compare two dates by calendar day,
 * and strictly validate yyyyMMdd strings, which SdkUtils.isValidIdCard uses to check birth dates.
 */
package com.quaviro.sdk.inner.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class DateUtil {

    public static String formatNow(String pattern) {
        final var format = new SimpleDateFormat(pattern, Locale.getDefault());
        final var date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    public static String formatRemaining(long endTime) {
        long now = System.currentTimeMillis();
        // A deadline equal to now is not expired and yields "0:0:0".
        if (now > endTime) {
            return "已过期";
        }
        long delta = endTime - now;

        StringBuilder result = new StringBuilder();
        // Each unit is taken modulo the next larger one, so 90061000 ms left (1 d 1 h 1 m 1 s)
        // gives "1天 1:1:1". Fields are not zero-padded, and the day part appears only when at
        // least one whole day remains.
        long d = TimeUnit.MILLISECONDS.toDays(delta);
        long h = TimeUnit.MILLISECONDS.toHours(delta) % 24;
        long m = TimeUnit.MILLISECONDS.toMinutes(delta) % 60;
        long s = TimeUnit.MILLISECONDS.toSeconds(delta) % 60;

        if (d > 0) {
            result.append(d).append("天 ");
        }

        if (h >= 0) {
            result.append(h).append(":");
        }
        if (m >= 0) {
            result.append(m).append(":");
        }
        if (s >= 0) {
            result.append(s);
        }
        return result.toString();
    }

    public static boolean isSameDay(Date d1, Date d2) {
        // Both calendars use the default time zone, so the answer depends on it: two instants can
        // fall on one day in one zone and on different days in another.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);

        int y1 = c1.get(Calendar.YEAR);
        int m1 = c1.get(Calendar.MONTH);
        int d1_day = c1.get(Calendar.DAY_OF_MONTH);

        int y2 = c2.get(Calendar.YEAR);
        int m2 = c2.get(Calendar.MONTH);
        int d2_day = c2.get(Calendar.DAY_OF_MONTH);

        return (y1 == y2) && (m1 == m2) && (d1_day == d2_day);
    }

    /**
     * String转Date时的日期合法验证
     */
    public static boolean isValidDate(String str) {
        boolean convertSuccess = true;
        String format = "yyyyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            // Non-lenient parsing rejects out-of-range fields such as a month of 13 or a day of
            // 32, instead of rolling them over into the next month or year.
            sdf.setLenient(false);
            sdf.parse(str);
        } catch (ParseException e) {
            convertSuccess = false;
        }
        return convertSuccess;
    }
}
