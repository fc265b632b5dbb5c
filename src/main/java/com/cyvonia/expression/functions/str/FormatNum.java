/*
 * Formats a number with a DecimalFormat pattern, rounding half up. The engine entry evaluates both
 * arguments and uses DEFAULT_FORMAT when the format is VOID or null. It turns a rejected pattern
 * into an ExpressionException that quotes it. The static overloads do the formatting itself.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 按格式把数值转换为字符串。
 */
public final class FormatNum extends Function {

    /**
     * 省略格式时使用的格式：千分位，两位小数
     */
    public static final String DEFAULT_FORMAT = "#,##0.00";

    public FormatNum() {
        super("FormatNum", "格式化数值", "字符函数");
        this.setDescription("按指定的格式把数值转换为字符串，格式中0表示必有的数字，#表示可省的数字，逗号表示千分位，四舍五入\n" +
                "举例：FormatNum(1234.567,\"#,##0.00\")。本例返回值为\"1,234.57\"。格式省略时为\"#,##0.00\"。");
        this.appendParameter("number", "数值", 1);
        this.appendParameter("format", "数值格式", 2, true, false, DEFAULT_FORMAT);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        return 2;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        AbstractData number = parameters.get(0).computeResult(context);
        // Both arguments are evaluated before the number is checked for null.
        AbstractData format = parameters.get(1).computeResult(context);
        if (number.isNull)
            return StringData.NULL;
        // The exception message below quotes this pattern; an invalid pattern can only come from
        // here, since the default one parses.
        String pattern = (format == VoidData.VOID || format.isNull) ? null : format.getAsString();
        try {
            return new StringData(callFunction(number.getAsFloat(), pattern));
        } catch (IllegalArgumentException e) {
            throw new ExpressionException("数值格式“" + pattern + "”无效");
        }
    }

    public final static String callFunction(double number, String format) {
        // A new DecimalFormat on each call is never shared between calls, and it takes its
        // grouping and decimal symbols from the default locale.
        DecimalFormat formatter = new DecimalFormat(format == null ? DEFAULT_FORMAT : format);
        // HALF_UP replaces DecimalFormat's default HALF_EVEN, so 1234.567 with #,##0.00 gives
        // 1,234.57 and exact ties round away from zero.
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        return formatter.format(number);
    }

    public final static String callFunction(double number) {
        return callFunction(number, null);
    }

    public final static boolean isNullResult(boolean number, boolean format) {
        // The format never makes the result null; only a null number does.
        return number;
    }

    public final static boolean isNullResult(boolean number) {
        return number;
    }
}
