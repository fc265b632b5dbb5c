/*
 * Reports whether a string holds at least one character of the Han script. It scans from the start
 * and stops at the first match. A null argument gives a null result and an empty string gives
 * false.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

/**
 * 判断字符串中是否含有中文字符（汉字）。
 */
public final class ExistChinese extends Function {

    public ExistChinese() {
        super("ExistChinese", "含有中文", "字符函数");
        this.setDescription("判断一个文本字符串中是否含有中文字符\n" +
                "举例：ExistChinese(\"i love you你\")。本例返回值为true。");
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
        for (int i = 0; i < text.length(); i++) {
            // Han is a script shared across languages, so kanji in Japanese text match as well; "i
            // love you你" matches at its last character.
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN)
                return true;
        }
        return false;
    }

    public final static boolean isNullResult(boolean text) {
        return text;
    }
}
