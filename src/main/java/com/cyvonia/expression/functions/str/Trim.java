/*
 * Implements the Trim function, which removes leading and trailing whitespace from a text.
 * Evaluation works on the computed argument node, and the static callFunction does the same for a
 * plain String. SQL output wraps the argument in TRIM or, for SQL Server, in LTRIM(RTRIM(...)).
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
 * 返回去掉字符串两端的空格的一个字符串
 *
 */
public final class Trim extends Function {

    public Trim() {
        super("Trim", "去除空格", "字符函数");
        this.setDescription("去除字符串头尾的空格\n" +
                "举例：Trim(\" a b \")。去除字符串\" a b \"头尾的空格，本例返回值为\"a b\"。");
        this.appendParameter("text", "字符串", 2);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        return 2;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        AbstractData text = parameters.get(0).computeResult(context);

        // A null input is handed back as the same object rather than as a new null string.
        if (text.isNull)
            return text;

        // String.trim removes every leading and trailing character up to U+0020, so tabs and
        // newlines go as well, while inner spaces stay: " a b " becomes "a b".
        return new StringData(text.getAsString().trim());
    }

    public final static String callFunction(String text) {
        return text.trim();
    }

    public final static boolean isNullResult(boolean text) {
        // The result is null exactly when the text is null.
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
        // SQL Server gets LTRIM(RTRIM(...)). Every other database type, unknown ones included, gets TRIM
        // and never throws.
        if (databaseType == DatabaseType.SQLServer) {
            sqlBuffer.append(" LTRIM(RTRIM(");
            text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
            sqlBuffer.append(")) ");
        } else {
            sqlBuffer.append(" TRIM(");
            text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
            sqlBuffer.append(") ");
        }
    }
}
