/*
 * Implements the Val function, which turns a text into a number with result type code 1.
 * Evaluation asks the computed value to convert itself to that code. The static callFunction
 * parses a plain String through DataConvert.stringToFloat into a double, and SQL output picks a
 * numeric conversion per database.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.tosql.DatabaseType;
import com.cyvonia.text.DataConvert;

/**
 * 求值将一个文本字符串转换成数值
 *
 */
public final class Val extends Function {

    public Val() {
        super("Val", "求值", "字符函数");
        this.setDescription("将一个文本字符串转换成数值\n" +
                "举例：Val(\"-1234.56\")。将字符串\"-1234.56\"转换为数值。");
        this.appendParameter("text", "字符串", 2);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        // Code 1 matches the code passed to convertTo below, so the declared and the actual result
        // types agree.
        return 1;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        AbstractData text = parameters.get(0).computeResult(context);
        // Null handling and parse failures are left to convertTo; no check is made here.
        return text.convertTo(1);
    }

    public final static double callFunction(String text) {
        return DataConvert.stringToFloat(text);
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
        // Each database gets its own numeric target. SQL Server casts to FLOAT and MySQL to DECIMAL,
        // so the precision of the result depends on the database.
        switch (databaseType) {
            case DatabaseType.Oracle:
                sqlBuffer.append(" TO_NUMBER(");
                text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                sqlBuffer.append(") ");
                break;
            case DatabaseType.SQLServer:
                sqlBuffer.append(" CAST(");
                text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                sqlBuffer.append(" AS FLOAT) ");
                break;
            case DatabaseType.MySQL:
                sqlBuffer.append(" CAST(");
                text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                sqlBuffer.append(" AS DECIMAL) ");
                break;
            case DatabaseType.DB2:
                sqlBuffer.append(" DOUBLE(");
                text.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                sqlBuffer.append(") ");
                break;
            default:
                // Database types other than the four handled here throw an unchecked
                // UnsupportedOperationException, not the ExpressionException that Str throws in
                // the same case, so callers catching only ExpressionException will not see it.
                throw new UnsupportedOperationException("数据库类型不被支持");
        }
    }
}
