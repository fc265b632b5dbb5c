/*
 * Tests whether a string equals any of the arguments after it, both when evaluated and when turned
 * into an SQL IN list. The engine entry evaluates the items one at a time, only until a match. The
 * static form walks an array it is given.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

/**
 * 判断一个字符串是否在字符串列表中。
 */
public final class InList extends Function {

    public InList() {
        super("InList", "在字符列表中", "字符函数");
        this.setDescription("判断一个文本字符串是否与列表中的某一项相同\n" +
                "举例：InList(\"888\",\"7777\",\"888\")。本例返回值为true。");
        this.appendParameter("text", "字符串", 2);
        this.appendParameter("list", "列表项", 2);
        this.setInfiniteParameter(true);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        return 4;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        // A null text gives a null result before any item is evaluated.
        AbstractData text = parameters.get(0).computeResult(context);
        if (text.isNull)
            return BoolData.NULL;
        String value = text.getAsString();
        // Stops at the first equal item; null items never match.
        for (int i = 1; i < parameters.size(); i++) {
            AbstractData item = parameters.get(i).computeResult(context);
            // Comparison is exact and case-sensitive on the getAsString form of each item, so a
            // numeric item matches by its printed text.
            if (!item.isNull && value.equals(item.getAsString()))
                return BoolData.TRUE;
        }
        return BoolData.FALSE;
    }

    public final static boolean callFunction(String text, String... list) {
        for (String item : list) {
            // text.equals(null) is false, so null entries in the array never match and need no
            // check of their own.
            if (text.equals(item))
                return true;
        }
        return false;
    }

    public final static boolean isNullResult(boolean text, boolean... list) {
        // Only a null text makes the result null; null list items just fail to match.
        return text;
    }

    @Override
    public boolean canConvertToSQL(int databaseType) {
        return true;
    }

    /**
     * InList(x,'a','b') becomes x IN ('a', 'b').
     */
    @Override
    public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign, NodeList parameters)
            throws ExpressionException {
        // Parameter 0 becomes the left operand, and parameters 1 onward are joined by comma and
        // space inside the parentheses.
        parameters.get(0).generateSQLExpression(databaseType, sqlBuffer, isAssign);
        sqlBuffer.append(" IN (");
        for (int i = 1; i < parameters.size(); i++) {
            if (i > 1)
                sqlBuffer.append(", ");
            parameters.get(i).generateSQLExpression(databaseType, sqlBuffer, isAssign);
        }
        sqlBuffer.append(")");
    }
}
