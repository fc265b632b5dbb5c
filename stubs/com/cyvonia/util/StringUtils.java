/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.util;

/** String helpers. */
public final class StringUtils {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Replaces every occurrence of search (taken literally) by replacement. */
    public static String replace(String text, String search, String replacement) {
        if (text == null || isEmpty(search)) {
            return text;
        }
        return text.replace(search, replacement);
    }
}
