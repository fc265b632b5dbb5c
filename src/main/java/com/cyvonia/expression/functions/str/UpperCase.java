/*
 * Implements the UpperCase function, which turns the letters of a text into capitals. Runtime
 * evaluation and the static callFunction both use String.toUpperCase, and SQL output is UPPER(...)
 * for every database type.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;

/**
 * 将给定字符值中的所有小写字母转为大写字母
 *
 */
public final class UpperCase extends Function {

    public UpperCase() {
        super("UpperCase", "字符转大写", "字符函数");
        this.setDescription("将给定字符值中的所有小写字母转为大写字母\n" +
                "举例：UpperCase(\"abcABC\")。将\"abcABC\"中的小写字母转为大写字母，本例返回值为\"ABCABC\"。");
        this.appendParameter("text", "字符值", 2);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        return 2;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        AbstractData text = parameters.get(0).computeResult(context);

        // A null text is passed back as it is, so the result stays null.
        if (text.isNull)
            return text;

        // toUpperCase with no argument follows the JVM's default locale, so a few letters can map
        // differently from one locale to another; "abcABC" gives "ABCABC".
        return new StringData(text.getAsString().toUpperCase());
    }

    public final static String callFunction(String text) {
        return text.toUpperCase();
    }

    public final static boolean isNullResult(boolean text) {
        return text;
    }

    @Override
    public boolean canConvertToSQL(int databaseType) {
        return true;
    }

    @Override
    public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign, NodeList parameters)
            throws ExpressionException {
        Node text = parameters.get(0);

        // No database branch is made, so this never throws for an unknown type.
        sqlBuffer.append(" UPPER(");
        text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
        sqlBuffer.append(") ");
    }
}
