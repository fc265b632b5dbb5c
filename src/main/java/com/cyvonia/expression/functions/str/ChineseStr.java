/*
 * Replaces each ASCII digit in a string with its Chinese numeral and copies every other character
 * unchanged. A null argument passes through as a null string.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

/**
 * 把字符串中的阿拉伯数字逐个换成中文数字，其它字符不变。
 */
public final class ChineseStr extends Function {

    /**
     * Indexed by digit value, with 〇 for zero, unlike the 零 that ChineseDigitUnit writes.
     */
    private static final String CHINESE_DIGITS = "〇一二三四五六七八九";

    public ChineseStr() {
        super("ChineseStr", "数字转中文", "字符函数");
        this.setDescription("把文本中的每个数字0-9换成中文数字，其它字符不变\n" +
                "举例：ChineseStr(\"2005年\")。本例返回值为\"二〇〇五年\"。");
        this.appendParameter("text", "字符串", 2);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        return 2;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        AbstractData text = parameters.get(0).computeResult(context);
        if (text.isNull)
            return StringData.NULL;
        return new StringData(callFunction(text.getAsString()));
    }

    public final static String callFunction(String text) {
        // Each digit maps to exactly one char, so the output has the input's length.
        StringBuilder buffer = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Only '0' to '9' are mapped; full-width and other digits stay as they are. For
            // example "2005年" becomes "二〇〇五年".
            buffer.append(ch >= '0' && ch <= '9' ? CHINESE_DIGITS.charAt(ch - '0') : ch);
        }
        return buffer.toString();
    }

    public final static boolean isNullResult(boolean text) {
        return text;
    }
}
