/*
 * Implements the binary minus operator of the expression language over data values. Two lookup
 * methods map a pair of operand type codes to a result type code: getResultType works from raw
 * codes, and checkResultType reads them from parsed operand nodes. getResult does the subtraction
 * on AbstractData values, choosing FloatData, IntData or CurrencyData by the operands' type codes
 * and handling NULL operands by the ignoreNull flag fixed at construction. generateSQLExpression
 * writes the same operation as SQL text.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;

/**
 * 减法运算
 */
public class Subtract extends Operator {
    /**
     * When true, getResult returns a typed NULL as soon as either operand is NULL, before any type
     * dispatch; when false, a NULL subtrahend leaves the minuend as the result.
     */
    protected final boolean ignoreNull; // 是否忽略null值

    /**
     * 减法运算，不忽略null值
     */
    public Subtract() {
        // Defaults to false, so NULL operands go through the per-type branches of getResult.
        this(false);
    }

    /**
     * 减法运算，指定是否忽略null值
     *
     * @param ignoreNull 是否忽略null值
     */
    public Subtract(boolean ignoreNull) {
        // Sets the inherited sign, display title and precedence; the precedence reuses the
        // Priority.Plus level rather than a level of its own.
        sign = "-";
        title = "减去";
        priority = Priority.Plus;
        this.ignoreNull = ignoreNull;
    }

    @Override
    public String getSignTitle() {
        return "-";
    }

    /**
     * Maps operand type codes to a result code; dm is not consulted, which is why getResult can
     * pass null. Examples: (3,14) gives 14, (14,3) gives 14, (3,1) gives 1, and any first code 16
     * gives 16. Every pair not listed, including any first code other than 1, 3, 14 or 16, falls
     * through to 15.
     */
    @Override
    public int getResultType(int data1Type, int data2Type, DataManager dm) {
        switch (data1Type) {
            case 1:
                switch (data2Type) {
                    case 1:
                    case 3:
                    case 14:
                        return 1;
                    case 16:
                        return 1;
                    default:
                        return 15;
                }

            case 3:
                switch (data2Type) {
                    case 1:
                    case 3:
                    case 14:
                        return data2Type;
                    case 16:
                        return 16;
                    default:
                        return 15;
                }

            case 14:
                switch (data2Type) {
                    case 1:
                    case 14:
                        return data2Type;
                    case 3:
                        return 14;
                    case 16:
                        return 16;
                    default:
                        return 15;
                }

            case 16:
                return 16;
            default:
                break;
        }
        return 15;
    }

    /**
     * Parse-time counterpart of getResultType: it reads each operand node's declared result type
     * and maps the pair, e.g. nodes typed 1 and 3 give 1, nodes typed 3 and 3 give 3, and unlisted
     * pairs give 15.
     */
    @Override
    public int checkResultType(Node operand1, Node operand2, ParseContext context) {
        int data1Type = operand1.getResultType();
        int data2Type = operand2.getResultType();
        switch (data1Type) {
            case 1:
                switch (data2Type) {
                    case 1:
                    case 3:
                    case 14:
                        return 1;
                    case 16:
                        return 16;
                    default:
                        return 15;
                }

            case 3:
                switch (data2Type) {
                    case 1:
                    case 3:
                    case 14:
                        return data2Type;
                    case 16:
                        return 16;
                    default:
                        return 15;
                }

            case 14:
                switch (data2Type) {
                    case 1:
                    case 14:
                        return data2Type;
                    case 3:
                        return 14;
                    case 16:
                        return 16;
                    default:
                        return 15;
                }

            case 16:
                return 16;
            default:
                break;
        }
        return 15;
    }

    /**
     * A Java null argument is rejected with IllegalArgumentException; a data value whose isNull
     * flag is set is a separate case handled below. Example: data1 of type 3 holding 10 and data2
     * of type 14 holding 2.5 take the (3,14) branch and yield a CurrencyData of 7.5, its maxDouble
     * taken from AbstractData.getMaxDouble over both operands.
     */
    @Override
    public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dm) throws ExpressionException {
        if ((data1 == null) || (data2 == null)) {
            throw new IllegalArgumentException("减法的两个操作数都不能为空");
        }

        // 处理 NULL 值
        if (ignoreNull && (data1.isNull || data2.isNull)) {
            // The NULL carries the code a non-NULL result would have, e.g. (3,14) yields a NULL of
            // type 14; a pair outside the table yields a NULL of code 15 here instead of reaching
            // DataTypeError.
            return DataType.getNullValue(getResultType(data1.dataType, data2.dataType, null));
        }

        switch (data1.dataType) {
            case 1:
                switch (data2.dataType) {
                    case 1:
                        // A NULL subtrahend returns data1 itself, so x - NULL is x; the same rule
                        // recurs in every branch below.
                        if (data2.isNull) {
                            return data1;
                        }
                        return new FloatData(data1.getAsFloat() - data2.getAsFloat(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                    case 3:
                        if (data2.isNull) {
                            return data1;
                        }
                        return new FloatData(data1.getAsFloat() - data2.getAsFloat(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                    case 14:
                        if (data2.isNull) {
                            return data1;
                        }
                        return new FloatData(data1.getAsFloat() - data2.getAsFloat(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                    default:
                        break;
                }
                break;
            case 3:
                switch (data2.dataType) {
                    case 1:
                        if (data2.isNull) {
                            // The type 3 minuend is converted to type 1 so the result has the code
                            // getResultType gives for (3,1).
                            return data1.convertTo(1);
                        }
                        return new FloatData(data1.getAsFloat() - data2.getAsFloat(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                    case 3:
                        if (data2.isNull) {
                            return data1;
                        }
                        // Only when both codes are 3 is the difference computed with getAsInt and
                        // returned as IntData.
                        return new IntData(data1.getAsInt() - data2.getAsInt(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                    case 14:
                        if (data2.isNull) {
                            return data1.convertTo(14);
                        }
                        if (data1.isNull) {
                            // A NULL minuend is treated as zero: the result is the negated
                            // subtrahend, e.g. NULL - 4 gives -4.
                            return new CurrencyData(data2.getAsCurrency().negate(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                        }
                        return new CurrencyData(data1.getAsCurrency().subtract(data2.getAsCurrency()), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                    default:
                        break;
                }
                break;

            case 14:
                switch (data2.dataType) {
                    case 1:
                        if (data2.isNull) {
                            // As in the (3,1) branch, the minuend is converted to type 1 rather
                            // than returned as type 14.
                            return data1.convertTo(1);
                        }
                        return new FloatData(data1.getAsFloat() - data2.getAsFloat(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                    case 3:
                        if (data2.isNull) {
                            return data1;
                        }
                        if (data1.isNull) {
                            return new CurrencyData(data2.getAsCurrency().negate(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                        }
                        return new CurrencyData(data1.getAsCurrency().subtract(data2.getAsCurrency()), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                    case 14:
                        if (data2.isNull) {
                            return data1;
                        }
                        if (data1.isNull) {
                            return new CurrencyData(data2.getAsCurrency().negate(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                        }
                        return new CurrencyData(data1.getAsCurrency().subtract(data2.getAsCurrency()), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Reached by every pair without a branch above, such as any involving type code 15 or 16,
        // unless ignoreNull already caught a NULL operand.
        throw new DataTypeError();
    }

    /**
     * Without ignoreNull, getResult does not stop early on a single NULL operand, so "&&" is
     * returned instead.
     */
    @Override
    public String getJavaIsNullSign() {
        // With ignoreNull, either NULL operand makes getResult NULL.
        return ignoreNull ? "||" : "&&";
    }

    /**
     * SQL generation is offered for every database type.
     */
    @Override
    public boolean canConvertToSQL(int databaseType) {
        return true;
    }

    /**
     * Writes operand1, then " - ", then operand2 into the shared buffer with no parentheses added
     * here; the operand order must stay because subtraction is not commutative.
     */
    @Override
    public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign, Node operand1, Node operand2)
            throws ExpressionException {
        operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
        sqlBuffer.append(" - ");
        operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
    }

}
