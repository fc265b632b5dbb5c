/*
 * Tests whether a string consists only of the characters 0-9, by delegating to
 * StringHelper.isNumberString. A null argument gives a null result; otherwise the answer is a true
 * or false BoolData.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.text.StringHelper;

/**
 * 判断字符串是否全部由数字字符（0-9）组成。
 */
public final class IsDigit extends Function {

    public IsDigit() {
        super("IsDigit", "是否数字串", "字符函数");
        this.setDescription("判断一个文本字符串是否全部由数字0-9组成，空串返回false\n" +
                "举例：IsDigit(\"000123\")。本例返回值为true；IsDigit(\"12a\")返回false。");
        this.appendParameter("text", "字符串", 2);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        return 4;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        AbstractData text = parameters.get(0).computeResult(context);
        if (text.isNull)
            return BoolData.NULL;
        return callFunction(text.getAsString()) ? BoolData.TRUE : BoolData.FALSE;
    }

    public final static boolean callFunction(String text) {
        // IsIDCard and IDCard18 use the same helper for their all-digit checks, so the three
        // functions agree on what counts as a digit string.
        return StringHelper.isNumberString(text);
    }

    public final static boolean isNullResult(boolean text) {
        return text;
    }
}
