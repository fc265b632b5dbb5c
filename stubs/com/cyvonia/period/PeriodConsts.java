/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.period;

/** Period types and their titles. */
public final class PeriodConsts {
    public static final int YEAR = 1;
    public static final int HALF_YEAR = 2;
    public static final int QUARTER = 3;
    public static final int MONTH = 4;
    public static final int TEN_DAYS = 5;
    public static final int WEEK = 6;
    public static final int DAY = 7;

    private static final String[][] TITLES = {
        {},
        {"年", "年度", "Y"},
        {"半年", "H"},
        {"季", "季度", "Q"},
        {"月", "月度", "M"},
        {"旬", "T"},
        {"周", "W"},
        {"日", "天", "D"},
    };

    private PeriodConsts() {
    }

    /**
     * @return the period type named by a title, name or sign (case ignored), or 0 when none
     */
    public static int titleToType(String title) {
        if (title != null) {
            for (int type = YEAR; type <= DAY; type++) {
                for (String name : TITLES[type]) {
                    if (name.equalsIgnoreCase(title)) {
                        return type;
                    }
                }
            }
        }
        return 0;
    }
}
