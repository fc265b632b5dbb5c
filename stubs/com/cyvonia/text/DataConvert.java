/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.text;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Conversions between text, numbers and dates. */
public final class DataConvert {
    private static final String[] DATE_TIME_PATTERNS = {"yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy/M/d H:m:s", "yyyy/M/d H:m"};
    private static final String[] DATE_PATTERNS = {"yyyy-M-d", "yyyy/M/d", "yyyy.M.d", "yyyyMMdd"};

    private DataConvert() {
    }

    private static Date parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        return position.getIndex() == text.length() && position.getErrorIndex() < 0 ? date : null;
    }

    /**
     * Reads a date with or without a time of day; hasTime[0] tells which.
     * @return the date, or null when the text is not a date
     */
    public static Date stringToDateTime(String text, boolean[] hasTime) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        for (String pattern : DATE_TIME_PATTERNS) {
            Date date = parse(text, pattern);
            if (date != null) {
                hasTime[0] = true;
                return date;
            }
        }
        hasTime[0] = false;
        for (String pattern : DATE_PATTERNS) {
            Date date = parse(text, pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * @param format a SimpleDateFormat pattern, or null for the usual date forms
     * @return the date, or null when the text does not match
     */
    public static Date stringToDate(String text, String format) {
        if (text == null) {
            return null;
        }
        if (format == null || format.length() == 0) {
            return stringToDateTime(text, new boolean[1]);
        }
        return parse(text.trim(), format);
    }

    /** @param format a SimpleDateFormat pattern, or null for "yyyy-MM-dd" */
    public static String dateToString(Date date, String format) {
        return new SimpleDateFormat(format == null || format.length() == 0 ? "yyyy-MM-dd" : format).format(date);
    }

    /** @param format a SimpleDateFormat pattern, or null for "yyyy-MM-dd HH:mm:ss" */
    public static String timeToString(Date date, String format) {
        return new SimpleDateFormat(format == null || format.length() == 0 ? "yyyy-MM-dd HH:mm:ss" : format).format(date);
    }

    /**
     * Reads a decimal number.
     * @throws NumberFormatException when the text is not a number
     */
    public static double stringToFloat(String text) {
        return Double.parseDouble(text.trim());
    }
}
