/*
 * Returns the leading characters of a string, for the expression engine, for direct static calls
 * and as SQL. A null text gives a null string, and a length at or beyond the text's length returns
 * the whole text.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.tosql.DatabaseType;

/**
 * 取字串左几个字此函数返回一个字符串的从左边算起的几个字符。
 */
public final class Left extends Function {

    public Left() {
        super("Left", "左串", "字符函数");
        this.setDescription("从一个文本字符串的第一个字符开始返回指定个数的字符\n" +
                "举例：Left(\"123456789\",4)。取\"123456789\"的前4位，本例返回值为\"1234\"。");
        this.appendParameter("text", "字符串", 2);
        this.appendParameter("length", "长度", 3);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        return 2;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        AbstractData text = parameters.get(0).computeResult(context);
        // The length is evaluated before the text is checked for null.
        AbstractData length = parameters.get(1).computeResult(context);

        if (text.isNull)
            return StringData.NULL;

        String data = text.getAsString();
        // Example: Left("123456789",4) has size 4 below the length 9, giving "1234"; a size of 20
        // skips the cut and leaves the text whole.
        int size = length.getAsInt();

        if (size < data.length()) {
            // A length of 0 or below gives "".
            data = data.substring(0, Math.max(size, 0));
        }

        return new StringData(data);
    }

    public final static String callFunction(String text, int length) {
        // Non-positive lengths are raised to 1, as Right does.
        if (length <= 0)
            length = 1;
        // With the raise to 1, callFunction("abc", 0) gives "a", and callFunction("abc", 5) gives
        // "abc" unchanged.
        if (length < text.length())
            text = text.substring(0, length);
        return text;
    }

    /**
     * The result is null only when text is null.
     */
    public final static boolean isNullResult(boolean text, boolean length) {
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
        Node length = parameters.get(1);

        // Each branch starts with a space and closes its own parenthesis, so the fragment can
        // follow any operator; the text and length nodes write themselves in between.
        if (databaseType == DatabaseType.Oracle) {
            // ORACLE 没有 LEFT 函数，用 SUBSTR 代替
            sqlBuffer.append(" SUBSTR(");
            text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
            sqlBuffer.append(", 1, ");
            length.generateSQLExpression(databaseType, sqlBuffer, isAssign);
            sqlBuffer.append(")");
        } else {
            sqlBuffer.append(" LEFT(");
            text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
            sqlBuffer.append(", ");
            length.generateSQLExpression(databaseType, sqlBuffer, isAssign);
            sqlBuffer.append(")");
        }
    }
}
