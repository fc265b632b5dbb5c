/*
 * Tests that a string is present and holds something besides blanks. Unlike the other string
 * tests, it answers a null argument with false rather than a null result, which matches
 * isNullResult always answering false.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

/**
 * 判断字符串是否有效，即不为空值且含有空格以外的字符。
 */
public final class IsVaild extends Function {

    public IsVaild() {
        super("IsVaild", "是否有效字符串", "字符函数");
        this.setDescription("判断一个文本字符串是否有效：不为空值，去掉空格后不是空串\n" +
                "举例：IsVaild(\"  \")。本例返回值为false；IsVaild(\"a\")返回true。");
        this.appendParameter("text", "字符串", 2);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        return 4;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        AbstractData text = parameters.get(0).computeResult(context);
        // A null text is the invalid case itself, so the answer is false rather than a null.
        if (text.isNull)
            return BoolData.FALSE;
        return callFunction(text.getAsString()) ? BoolData.TRUE : BoolData.FALSE;
    }

    public final static boolean callFunction(String text) {
        // String.trim strips every char up to U+0020, so tabs and line breaks count as blank too:
        // "  " gives false, "a" gives true.
        return text != null && text.trim().length() > 0;
    }

    public final static boolean isNullResult(boolean text) {
        return false;
    }
}
