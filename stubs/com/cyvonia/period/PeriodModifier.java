/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.period;

/**
 * A period modifier of a data item: shifts such as "+1年" or "-2月" (sign, count and period
 * title), "上年"/"本月"/"下季" (one period back, this one, one ahead), and a period type given by
 * its title alone ("季", "M").
 */
public class PeriodModifier {
    private static final String[] TYPE_TITLES = {"", "年", "半年", "季", "月", "旬", "周", "日"};

    private int periodType = 0;
    private final int[] offsets = new int[PeriodConsts.DAY + 1];
    private boolean empty = true;

    /**
     * Adds one specification to this modifier.
     * @return null when it was read; the same string instance when it is not a period at all;
     *         otherwise an error message
     */
    public String parsePeriodModifier(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        int type = PeriodConsts.titleToType(text);
        if (type != 0) {
            periodType = type;
            empty = false;
            return null;
        }
        char first = text.charAt(0);
        int relative = "上本下".indexOf(first);
        if (relative >= 0) {
            type = PeriodConsts.titleToType(text.substring(1));
            if (type == 0) {
                return text;
            }
            offsets[type] += relative - 1;
            empty = false;
            return null;
        }
        int pos = first == '+' || first == '-' ? 1 : 0;
        int digitsEnd = pos;
        while (digitsEnd < text.length() && Character.isDigit(text.charAt(digitsEnd))) {
            digitsEnd++;
        }
        if (digitsEnd == pos) {
            return text;
        }
        type = PeriodConsts.titleToType(text.substring(digitsEnd));
        if (type == 0) {
            return "时期修饰“" + text + "”的时期单位无效";
        }
        int count = Integer.parseInt(text.substring(pos, digitsEnd));
        offsets[type] += first == '-' ? -count : count;
        empty = false;
        return null;
    }

    public boolean isEmpty() {
        return empty;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int type = PeriodConsts.YEAR; type <= PeriodConsts.DAY; type++) {
            if (offsets[type] != 0) {
                text.append(offsets[type] > 0 ? "+" : "").append(offsets[type]).append(typeTitle(type));
            }
        }
        if (periodType != 0) {
            text.append(text.length() > 0 ? " " : "").append(typeTitle(periodType));
        }
        return text.toString();
    }

    private static String typeTitle(int type) {
        return TYPE_TITLES[type];
    }
}
