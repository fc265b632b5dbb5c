/*
 * Implements the Right expression function, which keeps the last N characters of a text.
 * Evaluation computes both argument nodes against the data context and cuts the string with
 * substring. The static callFunction is a plain-Java form with its own rule for small lengths, and
 * isNullResult says when that form yields null. For SQL, Oracle gets SUBSTR over LENGTH, and every
 * other database type gets RIGHT with both arguments passed through.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.tosql.DatabaseType;

/**
 * 取字串右几个字此函数返回一个字符串的从右边算起的几个字符。
 */
public final class Right extends Function {

    public Right() {
        super("Right", "右串", "字符函数");
        this.setDescription("从一个文本字符串的最后一个字符开始返回指定个数的字符\n" +
                "举例：Right(\"123456789\",4)。取\"123456789\"的后4位，本例返回值为\"6789\"。");
        this.appendParameter("text", "字符串", 2);
        this.appendParameter("length", "长度", 3);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        // Returns the type code 2 that the text parameter is declared with, whatever the arguments
        // are.
        return 2;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        AbstractData text = parameters.get(0).computeResult(context);
        AbstractData length = parameters.get(1).computeResult(context);

        // A null text yields the shared null string; the length node has already been computed but
        // is not looked at.
        if (text.isNull)
            return StringData.NULL;

        String data = text.getAsString();
        int size = length.getAsInt();

        if (size < data.length()) {
            // Keeps the last size characters, e.g. "123456789" with 4 gives substring(5) = "6789";
            // size 0 or below gives "". When size is at least the length, the whole string is
            // returned.
            data = data.substring(data.length() - Math.max(size, 0));
        }

        return new StringData(data);
    }

    public final static String callFunction(String text, int length) {
        // Unlike the node-based path, a length of zero or below is raised to 1, so ("abc", 0)
        // gives "c"; a length at least the text's length returns the text unchanged, and an empty
        // text stays empty.
        if (length <= 0)
            length = 1;
        if (length < text.length())
            text = text.substring(text.length() - length);
        return text;
    }

    public final static boolean isNullResult(boolean text, boolean length) {
        // The result is null exactly when the text is null; the length flag plays no part.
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

        if (databaseType == DatabaseType.Oracle) {
            // 由于 ORACLE 没有直接的 右串 函数，但是可以用 SUBSTR 函数代替。
            sqlBuffer.append(" SUBSTR(");
            text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
            sqlBuffer.append(", ");
            sqlBuffer.append(" LENGTH(");
            text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
            sqlBuffer.append(") - ");
            // A constant length is folded into the start position: for 4 this writes LENGTH(text)
            // - 3, and with "123456789" SUBSTR starts at 6 and yields "6789". Otherwise it writes
            // LENGTH(text) - length + 1, which gives the same start.
            if (length instanceof StaticDataNode) {
                int size = ((StaticDataNode) length).getStaticData().getAsInt();
                sqlBuffer.append(size - 1).append(')');
            } else {
                length.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                sqlBuffer.append(" + 1)");
            }
        } else {
            sqlBuffer.append(" RIGHT(");
            text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
            sqlBuffer.append(", ");
            length.generateSQLExpression(databaseType, sqlBuffer, isAssign);
            sqlBuffer.append(")");
        }
    }
}
