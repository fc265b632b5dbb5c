/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes an amount in Chinese capital numerals, e.g. 1234.56 as 壹仟贰佰叁拾肆元伍角陆分 and 100 as
 * 壹佰元整, between an optional prefix and suffix. The sign is not written.
 */
public class ChineseCurrencyFormat {
    private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] SECTIONS = {"", "万", "亿", "万亿"};

    private final String prefix;
    private final String suffix;

    public ChineseCurrencyFormat(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public String format(double number) {
        BigDecimal amount = BigDecimal.valueOf(Math.abs(number)).setScale(2, RoundingMode.HALF_UP);
        long yuan = amount.longValue();
        int cents = amount.subtract(BigDecimal.valueOf(yuan)).movePointRight(2).intValue();
        StringBuilder result = new StringBuilder();
        if (prefix != null) {
            result.append(prefix);
        }
        if (yuan > 0) {
            result.append(integerText(yuan)).append('元');
        }
        int jiao = cents / 10;
        int fen = cents % 10;
        if (cents == 0) {
            result.append(yuan > 0 ? "整" : "零元整");
        } else {
            if (jiao > 0) {
                result.append(DIGITS.charAt(jiao)).append('角');
            } else if (yuan > 0) {
                result.append('零');
            }
            if (fen > 0) {
                result.append(DIGITS.charAt(fen)).append('分');
            }
        }
        if (suffix != null) {
            result.append(suffix);
        }
        return result.toString();
    }

    /** Sections of four digits, highest first; a gap of zeros inside the number reads as one 零. */
    private static String integerText(long value) {
        StringBuilder text = new StringBuilder();
        boolean zero = false;
        for (int section = SECTIONS.length - 1; section >= 0; section--) {
            int part = (int) (value / (long) Math.pow(10000, section) % 10000);
            if (part == 0) {
                zero = text.length() > 0;
                continue;
            }
            for (int unit = 3; unit >= 0; unit--) {
                int digit = (int) (part / (long) Math.pow(10, unit) % 10);
                if (digit == 0) {
                    zero = text.length() > 0;
                } else {
                    if (zero) {
                        text.append('零');
                    }
                    zero = false;
                    text.append(DIGITS.charAt(digit)).append(UNITS[unit]);
                }
            }
            text.append(SECTIONS[section]);
        }
        return text.toString();
    }
}
