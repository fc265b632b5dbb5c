/*
 * Base class for expression operators. Each subclass sets the protected sign, title and priority
 * fields in its constructor and implements result typing, evaluation and SQL generation. Identity
 * rests on the sign alone, so equals and hashCode treat two operators with the same sign as equal
 * whatever their class. getCommonComparator combines the comparators carried by operand data for
 * subclasses that compare through them. Boolean hooks such as isAssign and needPrevOperand provide
 * defaults that subclasses override.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.xlib.IComparator;

/**
 * 运算符的基类
 * 
 */
public abstract class Operator {
    /**
     * 运算符号，用作标识
     */
    protected String sign;

    /**
     * 运算的名称。这个标题用于针对用户的提示。
     */
    protected String title;

    /**
     * 运算的优先级。
     */
    protected byte priority;

    /**
     * 在出现这个操作符的场合需要插入空格分隔符。这是“AND”、“OR”等文本形式的操作符需要的。
     */
    protected boolean needSpace = false;

    /**
     * Delegates to cp1.marge when cp1 exists; otherwise it returns cp2, which may itself be null.
     */
    protected final IComparator<Object> getCommonComparator(IComparator<Object> cp1, IComparator<Object> cp2) {
        return (cp1 != null) ? cp1.marge(cp2) : cp2;
    }

    public final String getSign() {
        return sign;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Display symbol, which defaults to the title; NotEqual1 overrides it with the not-equal
     * character.
     */
    public String getSignTitle() {
        return getTitle();
    }

    public final byte getPriority() {
        return priority;
    }

    /**
     * 请在赋值型操作符中重载这个函数。缺省情况下不是赋值操作符。
     * 
     * @return 如果是赋值操作符那么返回true，否则返回false。
     */
    public boolean isAssign() {
        return false;
    }

    /**
     * @return 请在是“=”操作符中重载这个函数。 缺省情况下不是“=”比较操作符，返回false。
     */
    public boolean isEqual() {
        return false;
    }

    /**
     * @return 这个操作符是否需要空格分隔符。这是“AND”、“OR”等文本形式的操作符需要的。
     */
    public boolean needSpace() {
        return needSpace;
    }

    /**
     * @return 是否需要前操作数。缺省是需要的。少数操作符不需要前操作数。
     */
    public boolean needPrevOperand() {
        return true;
    }

    /**
     * @return 是否需要后操作数。缺省是需要的。少数操作符不需要后操作数。
     */
    public boolean needSuccOperand() {
        return true;
    }

    /**
     * 判断该运算符是否是一个序列操作符。序列操作符是指， 该操作符的操作数是纯粹为其进行某种运算而出现在运算式中的。 例如：函数运算符，其它一些特殊直接使用数组的运算符。
     * 
     * @return 如果是序列操作符就返回true，否则返回false
     */
    public boolean isSequentialOperator() {
        return false;
    }

    /**
     * 计算两个数据类型运算的结果的数据类型
     */
    public abstract int getResultType(int data1Type, int data2Type, DataManager dm);

    /**
     * 检查操作数的类型是否匹配操作符，并返回这个运算的结果。
     */
    public abstract int checkResultType(Node operand1, Node operand2, ParseContext context);

    /**
     * 计算这个运算的结果。
     */
    public abstract AbstractData getResult(final AbstractData data1, final AbstractData data2, DataManager dm)
            throws ExpressionException;

    /**
     * 获取操作符的Java签名
     */
    public String getJavaSign() {
        // Defaults to the sign itself, which suits operators whose sign is already valid Java;
        // NotEqual1 and Or1 override it.
        return sign;
    }

    /**
     * 获取操作符的Java是否Null的比较符号
     */
    public String getJavaIsNullSign() {
        // Empty by default; NotEqual1, Or and Or1 return "&&".
        return "";
    }

    /**
     * 判断这个运算符是否能够转成SQL语句
     */
    public abstract boolean canConvertToSQL(int databaseType);

    /**
     * 生成SQL表达式
     */
    public abstract void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign,
            Node operand1, Node operand2) throws ExpressionException;

    /**
     * 将运算符以文字描述的形式输出。用于显示用户提示等用途。
     * 
     * @return 一个描述运算符的字串。
     */
    @Override
    public String toString() {
        return sign + " " + title;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: both use only sign, and a null sign hashes to 0.
        return (sign == null) ? 0 : sign.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Operator))
            return false;
        Operator other = (Operator) obj;
        // Operators with equal signs compare equal even when their settings differ, for example
        // two NotEqual1 instances with different ignoreNull flags.
        return (sign == null) ? other.sign == null : sign.equals(other.sign);
    }
}
