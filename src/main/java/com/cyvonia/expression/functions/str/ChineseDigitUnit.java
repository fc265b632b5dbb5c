/*
 * Spells the integer part of a number in Chinese with place units. The value is split into
 * four-digit sections from the highest down. Each section is written digit by digit with 千, 百 and
 * 十 and closed with its section unit. One shared flag turns a run of zeros into a single 零.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

/**
 * 把整数写成带单位（十、百、千、万、亿）的中文数字。
 */
public final class ChineseDigitUnit extends Function {

    private static final String DIGITS = "零一二三四五六七八九";
    private static final String[] UNITS = {"", "十", "百", "千"};
    /**
     * Section unit for each power of 10000, indices 0 to 4; five sections cover the whole range of
     * a long.
     */
    private static final String[] SECTIONS = {"", "万", "亿", "万亿", "亿亿"};

    public ChineseDigitUnit() {
        super("ChineseDigitUnit", "数值转中文", "字符函数");
        this.setDescription("把数值的整数部分写成带单位的中文数字\n" +
                "举例：ChineseDigitUnit(10203)。本例返回值为\"一万零二百零三\"；ChineseDigitUnit(-15)返回\"负十五\"。");
        this.appendParameter("number", "数值", 1);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        return 2;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        AbstractData number = parameters.get(0).computeResult(context);
        if (number.isNull)
            return StringData.NULL;
        return new StringData(callFunction(number.getAsFloat()));
    }

    public final static String callFunction(double number) {
        // The cast drops the fraction toward zero, so 2.9 gives 二 and -2.9 gives 负二.
        long value = (long) number;
        if (value == 0)
            return "零";
        StringBuilder text = new StringBuilder(value < 0 ? "负" : "");
        // start marks where the digits begin, after any 负, so zero tracking and the final 一十 check
        // ignore the sign.
        int start = text.length();
        value = Math.abs(value);
        // Sections of four digits, highest first; a gap of zeros inside the number reads as one 零.
        boolean zero = false;
        for (int section = SECTIONS.length - 1; section >= 0; section--) {
            long divisor = (long) Math.pow(10000, section);
            int part = (int) (value / divisor % 10000);
            if (part == 0) {
                // A 零 is only owed once digits have been written, so leading zeros leave the flag
                // false; trailing zeros set it, but nothing follows to print it.
                zero = text.length() > start;
                continue;
            }
            for (int unit = 3; unit >= 0; unit--) {
                int digit = (int) (part / (long) Math.pow(10, unit) % 10);
                if (digit == 0) {
                    zero = text.length() > start;
                } else {
                    if (zero)
                        text.append('零');
                    zero = false;
                    text.append(DIGITS.charAt(digit)).append(UNITS[unit]);
                }
            }
            // For 10203 the high section gives 一万; in 0203 the zeros before 2 and before 3 each
            // add one 零, giving 一万零二百零三.
            text.append(SECTIONS[section]);
        }
        // 一十五 reads as 十五 at the start of the number.
        if (text.length() >= start + 2 && text.charAt(start) == '一' && text.charAt(start + 1) == '十')
            text.deleteCharAt(start);
        return text.toString();
    }

    public final static boolean isNullResult(boolean number) {
        return number;
    }
}
