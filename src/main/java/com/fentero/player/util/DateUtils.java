package com.fentero.player.util;

import com.fentero.player.view.RemainDateBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /**
     * Seconds as days, hours, minutes and seconds; null below 0.
     */
    public static RemainDateBean getRemainDate(long sec) {
        if (sec < 0) {
            return null;
        }
        long day = sec / 86400;
        long hour = sec % 86400 / 3600;
        long minute = sec % 3600 / 60;
        long second = sec % 60;
        return new RemainDateBean(String.valueOf(day), twoDigits(hour), twoDigits(minute), twoDigits(second));
    }

    private static String twoDigits(long value) {
        return String.format(Locale.US, "%02d", value);
    }

    public static long getRemainSec(long remainMs) {
        return remainMs / 1000;
    }

    /**
     * Seconds from now until endTime ("yyyy-MM-dd HH:mm:ss"), never below 0; 0 when it cannot be read.
     */
    public static long getRemainSec(String endTime) {
        try {
            long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(endTime).getTime();
            return Math.max(0, (end - System.currentTimeMillis()) / 1000);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
