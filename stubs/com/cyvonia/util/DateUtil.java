/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date formatting helpers. */
public final class DateUtil {
    private DateUtil() {
    }

    /**
     * @return "yyyy-MM-dd", or "yyyy-MM-dd HH:mm:ss" when the date has a time of day
     */
    public static String convertDateToString1(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        boolean hasTime = cal.get(Calendar.HOUR_OF_DAY) != 0 || cal.get(Calendar.MINUTE) != 0
                || cal.get(Calendar.SECOND) != 0;
        return new SimpleDateFormat(hasTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(date);
    }
}
