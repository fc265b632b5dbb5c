/*
 * Implements the Str function, which turns a value of any type into a string. Node-based
 * evaluation hands the conversion to the value's own convertTo with type code 2. The static
 * overloads cover int, double, BigDecimal, String, boolean and long for plain-Java calls. SQL
 * output goes through the public static generateSTRExpression, which picks a cast per database and
 * throws for types it does not handle.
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

import java.math.BigDecimal;
import java.util.Date;

/**
 * 转成字符串将其他类型转换成字符串
 *
 */
public final class Str extends Function {

    public Str() {
        super("Str", "转成字符串", "字符函数");
        this.setDescription("将其他类型转换成字符串\n" +
                "举例：Str(-1234.56)。将数值-1234.56转化为字符串，本例返回值为\"-1234.56\"。");
        // The parameter is declared with type code 0, unlike the single text parameter the other
        // functions here declare with 2.
        this.appendParameter("value", "值", 0);
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        return 2;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        AbstractData value = parameters.get(0).computeResult(context);
        return value.convertTo(2);
    }

    public final static String callFunction(int value) {
        return Integer.toString(value);
    }

    public final static String callFunction(double value) {
        return Double.toString(value);
    }

    public final static String callFunction(BigDecimal value) {
        // toPlainString avoids exponent notation, so a BigDecimal of 1E+3 comes out as "1000".
        return value.toPlainString();
    }

    public final static String callFunction(String value) {
        return value;
    }

    public final static String callFunction(boolean value) {
        return Boolean.toString(value);
    }

    public final static String callFunction(long value) {
        // A long counts as a date when it is an exact multiple of 86,400,000 milliseconds, one
        // day: 0 or 172,800,000 take the date format, while 3,600,000 takes the time format.
        boolean isDate = (value % (24 * 60 * 60 * 1000)) == 0;
        if (isDate) {
            return DataConvert.dateToString(new Date(value), null);
        } else {
            return DataConvert.timeToString(new Date(value), null);
        }
    }

    public static final boolean isNullResult(boolean value) {
        // The result is null exactly when the value is null.
        return value;
    }

    @Override
    public boolean canConvertToSQL(int databaseType) {
        return true;
    }

    /**
     * Appends a cast of a single expression node to sqlBuffer. Only Oracle, SQL Server, MySQL and
     * DB2 are handled, and any other type throws ExpressionException before anything is appended.
     */
    public static void generateSTRExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign, Node expression) throws ExpressionException {
        // 常用数据库类型中可以将数值型转Char的数据库处理
        switch (databaseType) {
            case DatabaseType.Oracle:
                // ORACLE
                sqlBuffer.append("TO_CHAR(");
                expression.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                sqlBuffer.append(") ");
                break;
            case DatabaseType.SQLServer:
                sqlBuffer.append("CAST(");
                expression.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                // The result is capped at 1024 characters.
                sqlBuffer.append(" AS NVARCHAR(1024))");
                break;
            case DatabaseType.MySQL:
                // MySQL casts to text with CHAR; it has no NVARCHAR cast.
                sqlBuffer.append("CAST(");
                expression.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                sqlBuffer.append(" AS CHAR)");
                break;
            case DatabaseType.DB2:
                sqlBuffer.append("CHAR(");
                expression.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                sqlBuffer.append(") ");
                break;
            default:
                throw new ExpressionException("尚未支持的数据库类型！");
        }
    }

    @Override
    public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign, NodeList parameters)
            throws ExpressionException {
        // Only the first parameter is read.
        Node expression = parameters.get(0);
        generateSTRExpression(databaseType, sqlBuffer, isAssign, expression);
    }

}
