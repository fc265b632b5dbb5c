/*
 * Registers the deprecated R$ function as an alias of Right. It declares the same parameters and
 * result type, and it passes both evaluation and SQL generation to a Right instance made in its
 * constructor. The static callFunction overloads forward to Right.callFunction, so a length of
 * zero or below keeps one character here too.
 */
package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.types.IntValue;

/**
 * 取字串右几个字此函数返回一个字符串的从右边算起的几个字符。
 */
public final class Right1 extends Function {

    /**
     * Created once per instance and used for both runtime evaluation and SQL output, so the two
     * paths behave exactly as Right does.
     */
    private Right right;

    public Right1() {
        super("R$", "右串", "字符函数");
        this.setDescription("从一个文本字符串的最后一个字符开始返回指定个数的字符\n" +
                "举例：R$(\"123456789\",4)。取\"123456789\"的后4位，本例返回值为\"6789\"。");
        this.appendParameter("text", "字符串", 2);
        this.appendParameter("length", "长度", 3);
        this.setDeprecated(true);   // 标识该函数已不推荐使用
        this.right = new Right();
    }

    @Override
    public int judgeResultType(NodeList parameters) {
        return 2;
    }

    @Override
    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        return this.right.callFunction(context, parameters);
    }

    public final static String callFunction(String text, IntValue length) {
        // Unwraps the holder's value field and forwards it to the int form.
        return Right.callFunction(text, length.value);
    }

    public final static String callFunction(String text, int length) {
        return Right.callFunction(text, length);
    }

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
        right.generateSQLExpression(databaseType, sqlBuffer, isAssign, parameters);
    }
}
