/*
 * Implements the equality operator of the expression language: type checking at parse time, value
 * comparison at run time, and translation to SQL. getResult first defers to any comparator
 * attached to the operands. Next, when ignoreNull is set, it returns BoolData.NULL for a null
 * operand. Otherwise it picks a comparison by the pair of data type codes: compareTo, object
 * equals, or a tolerant floating-point test. That test lives in the static checkDoubleEqual
 * family, which Greater also calls, so both operators share one notion of near-equality. The
 * deviation field selects between a fixed tolerance and one scaled from each operand's maxDouble.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.ErrorData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.xlib.IComparator;
import com.cyvonia.xlib.IOperationComparator;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.utils.ExceptionUtils;

public class Equal
extends Operator
implements IDeviatable {
    public static final String SIGN = "==";
    /**
     * When true, getResult yields BoolData.NULL once either operand is null, but only after
     * comparator-bearing operands have had their chance to decide.
     */
    private final boolean ignoreNull;
    /**
     * Fixed tolerance for floating-point comparisons; null means the tolerance is derived from the
     * operands' maxDouble values instead. Unlike ignoreNull it can change later through
     * setDeviation.
     */
    private Double deviation;

    /**
     * Any non-null deviation, including 0.0, is used as a fixed bound; null falls back to the
     * scale-dependent bound. DataTypeError comes from getAsFloat when an operand cannot be read as
     * a number.
     */
    public static boolean checkDoubleEqual(AbstractData d1, AbstractData d2, Double deviation) throws DataTypeError {
        if (deviation != null) {
            return Equal.checkConfigedDoubleEqual(d1, d2, deviation);
        }
        return Equal.checkDynamicDoubleEqual(d1, d2, deviation);
    }

    public static boolean checkConfigedDoubleEqual(AbstractData d1, AbstractData d2, Double deviation) throws DataTypeError {
        // Exactly one side is null: the null side counts as 0.0, so for example null against 0.004
        // with deviation 0.01 is equal.
        if (d1.isNull != d2.isNull) {
            if (d1.isNull && Equal.doubleEqual2(0.0, d2.getAsFloat(), deviation)) {
                return true;
            }
            if (d2.isNull && Equal.doubleEqual2(d1.getAsFloat(), 0.0, deviation)) {
                return true;
            }
            return false;
        }
        // Both operands are null here, which compare equal.
        if (d1.isNull) {
            return true;
        }
        return Equal.doubleEqual2(d1.getAsFloat(), d2.getAsFloat(), deviation);
    }

    /**
     * Same null rules as the configured variant, but the bound comes from doubleEqual using each
     * operand's maxDouble; the deviation argument is not read.
     */
    public static boolean checkDynamicDoubleEqual(AbstractData d1, AbstractData d2, Double deviation) throws DataTypeError {
        if (d1.isNull != d2.isNull) {
            // The null operand still contributes its own maxDouble to the scale, with 0.0 as its
            // value.
            if (d1.isNull && Equal.doubleEqual(0.0, d1.maxDouble, d2.getAsFloat(), d2.maxDouble)) {
                return true;
            }
            if (d2.isNull && Equal.doubleEqual(d1.getAsFloat(), d1.maxDouble, 0.0, d2.maxDouble)) {
                return true;
            }
            return false;
        }
        if (d1.isNull) {
            return true;
        }
        return Equal.doubleEqual(d1.getAsFloat(), d1.maxDouble, d2.getAsFloat(), d2.maxDouble);
    }

    public Equal() {
        this(false, null);
    }

    public Equal(boolean ignoreNull) {
        this(ignoreNull, null);
    }

    @Override
    public String getSignTitle() {
        return "=";
    }

    /**
     * All other constructors, including those of Equal1, end here; Equal1 then overwrites sign.
     */
    public Equal(boolean ignoreNull, Double deviation) {
        this.sign = SIGN;
        this.title = "等于";
        this.priority = Priority.Compare;
        this.ignoreNull = ignoreNull;
        this.deviation = deviation;
    }

    @Override
    public final int getResultType(int data1Type, int data2Type, DataManager dm) {
        switch (data1Type) {
            case 1: 
            case 3: 
            case 14: {
                switch (data2Type) {
                    case 3: 
                    case 14: 
                    case 1: {
                        return 4;
                    }
                }
                break;
            }
            case 4: {
                switch (data2Type) {
                    case 4: {
                        return 4;
                    }
                }
                break;
            }
            case 2: {
                switch (data2Type) {
                    case 2: {
                        return 4;
                    }
                }
                break;
            }
            case 5: 
            case 6: {
                switch (data2Type) {
                    case 5: 
                    case 6: {
                        return 4;
                    }
                }
                break;
            }
            case 7: {
                switch (data2Type) {
                    case 7: {
                        return 4;
                    }
                }
                break;
            }
        }
        if (16 == data1Type || 16 == data2Type || 7 == data1Type || 7 == data2Type) {
            return 4;
        }
        return 15;
    }

    /**
     * The bound scales with the larger magnitude of the two max values, not with d1 and d2
     * themselves: it is 10^(precision-14). Example: maxima 150 and 5 give log10 150 ≈ 2.18,
     * precision 3, bound 1e-11; a maximum of 100 gives precision 2, bound 1e-12.
     */
    public static boolean doubleEqual(double d1, double maxd1, double d2, double maxd2) {
        double differ = Math.abs(d1 - d2);
        // Adding 0.9999999999 before the truncating cast rounds positive logs up to the next
        // integer, yet leaves exact powers of ten at their own exponent.
        int precision = (int)(0.9999999999 + Math.log10(Math.max(Math.abs(maxd1), Math.abs(maxd2))));
        if (differ < Math.pow(10.0, precision - 14)) {
            return true;
        }
        return false;
    }

    /**
     * Values are equal when their difference is below the deviation plus a small slack scaled to
     * it. Example: deviation 0.01 gives p = -1, because the cast truncates toward zero, so the
     * bound is 0.01 + 1e-15. A zero deviation has no log and asks for exact equality.
     */
    public static boolean doubleEqual2(double d1, double d2, double deviation) {
        double differ = Math.abs(d1 - d2);
        if (deviation == 0.0) {
            return differ == 0.0;
        }
        int precision = (int)(0.9999999999 + Math.log10(deviation));
        if (differ < deviation + Math.pow(10.0, precision - 14)) {
            return true;
        }
        return false;
    }

    @Override
    public int checkResultType(Node operand1, Node operand2, ParseContext context) {
        int data1Type = operand1.getResultType();
        int data2Type = operand2.getResultType();
        switch (data1Type) {
            case 1: 
            case 3: 
            case 14: {
                switch (data2Type) {
                    case 3: 
                    case 7: 
                    case 14: 
                    case 1: {
                        return 4;
                    }
                    case 16: {
                        return 16;
                    }
                }
                break;
            }
            case 4: {
                switch (data2Type) {
                    case 4: 
                    case 7: {
                        return 4;
                    }
                    case 16: {
                        return 16;
                    }
                }
                break;
            }
            case 2: {
                switch (data2Type) {
                    case 2: 
                    case 7: {
                        return 4;
                    }
                    case 16: {
                        return 16;
                    }
                }
                break;
            }
            case 5: 
            case 6: {
                switch (data2Type) {
                    case 5: 
                    case 6: 
                    case 7: {
                        return 4;
                    }
                    case 16: {
                        return 16;
                    }
                }
                break;
            }
            // With 7 on the left every right-hand code is accepted as 4, except 16, which
            // propagates.
            case 7: {
                switch (data2Type) {
                    case 16: {
                        return 16;
                    }
                    default: {
                        return 4;
                    }
                }
            }
            // A 16 on the left propagates regardless of the right operand.
            case 16: {
                return 16;
            }
        }
        return 15;
    }

    @Override
    public final AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dm) throws ExpressionException {
        if (data1 == null || data2 == null) {
            throw new IllegalArgumentException("相等比较的两个操作数都不能为空");
        }
        // A comparator on either operand takes over completely. An IOperationComparator receives
        // operation code 1 and decides itself; any other comparator must return 0 for a match.
        if (data1.comparator != null || data2.comparator != null) {
            IComparator<Object> cp = this.getCommonComparator(data1.comparator, data2.comparator);
            if (cp instanceof IOperationComparator) {
                return ((IOperationComparator)cp).compare(1, data1.getAsObject(), data2.getAsObject()) ? BoolData.TRUE : BoolData.FALSE;
            }
            return cp.compare(data1.getAsObject(), data2.getAsObject()) == 0 ? BoolData.TRUE : BoolData.FALSE;
        }
        if (this.ignoreNull && (data1.isNull || data2.isNull)) {
            return BoolData.NULL;
        }
        int data2Type = data2.dataType;
        switch (data1.dataType) {
            case 4: {
                switch (data2Type) {
                    case 4: 
                    case 2: {
                        return data1.compareTo(data2) == 0 ? BoolData.TRUE : BoolData.FALSE;
                    }
                    case 7: {
                        // equals is called on the code-7 object when it is non-null, so that
                        // object's own equality rules decide; two nulls match.
                        Object o1 = data1.getAsObject();
                        Object o2 = data2.getAsObject();
                        return (o2 != null ? o2.equals(o1) : o1 == null) ? BoolData.TRUE : BoolData.FALSE;
                    }
                }
                break;
            }
            case 5: 
            case 6: {
                switch (data2Type) {
                    case 5: 
                    case 6: 
                    case 2: {
                        return data1.compareTo(data2) == 0 ? BoolData.TRUE : BoolData.FALSE;
                    }
                    case 7: {
                        Object o1 = data1.getAsObject();
                        Object o2 = data2.getAsObject();
                        return (o2 != null ? o2.equals(o1) : o1 == null) ? BoolData.TRUE : BoolData.FALSE;
                    }
                }
                break;
            }
            case 7: {
                switch (data2Type) {
                    case 7: {
                        Object o1 = data1.getAsObject();
                        Object o2 = data2.getAsObject();
                        return (o1 != null ? o1.equals(o2) : o2 == null) ? BoolData.TRUE : BoolData.FALSE;
                    }
                }
                // Other right-hand codes still try object equality; an exception here exits the
                // switch and lands in the final FALSE for code 7.
                try {
                    Object o1 = data1.getAsObject();
                    Object o2 = data2.getAsObject();
                    return (o1 != null ? o1.equals(o2) : o2 == null) ? BoolData.TRUE : BoolData.FALSE;
                }
                catch (Exception e) {
                    break;
                }
            }
            case 1: {
                switch (data2Type) {
                    case 1: 
                    case 2: 
                    case 3: 
                    case 14: {
                        // A pair of code 1 with 1, 2, 3 or 14 uses the tolerant test rather than
                        // compareTo, so this.deviation or maxDouble scaling decides.
                        return Equal.checkDoubleEqual(data1, data2, this.deviation) ? BoolData.TRUE : BoolData.FALSE;
                    }
                    case 7: {
                        Object o1 = data1.getAsObject();
                        Object o2 = data2.getAsObject();
                        return (o2 != null ? o2.equals(o1) : o1 == null) ? BoolData.TRUE : BoolData.FALSE;
                    }
                }
                break;
            }
            case 2: {
                switch (data2Type) {
                    case 1: {
                        return Equal.checkDoubleEqual(data1, data2, this.deviation) ? BoolData.TRUE : BoolData.FALSE;
                    }
                    case 2: 
                    case 3: 
                    case 4: 
                    case 5: 
                    case 6: 
                    case 14: {
                        return data1.compareTo(data2) == 0 ? BoolData.TRUE : BoolData.FALSE;
                    }
                    case 7: {
                        // The code-2 side is converted with getAsString, so the code-7 object's
                        // equals receives a String.
                        Object o1 = data1.getAsString();
                        Object o2 = data2.getAsObject();
                        return (o2 != null ? o2.equals(o1) : o1 == null) ? BoolData.TRUE : BoolData.FALSE;
                    }
                }
                break;
            }
            case 3: 
            case 14: {
                switch (data2Type) {
                    case 1: {
                        return Equal.checkDoubleEqual(data1, data2, this.deviation) ? BoolData.TRUE : BoolData.FALSE;
                    }
                    case 2: 
                    case 3: 
                    case 14: {
                        return data1.compareTo(data2) == 0 ? BoolData.TRUE : BoolData.FALSE;
                    }
                }
                break;
            }
        }
        if (7 == data1.dataType || 7 == data2Type) {
            return BoolData.FALSE;
        }
        return ErrorData.ERROR;
    }

    @Override
    public boolean isEqual() {
        return true;
    }

    @Override
    public String getJavaSign() {
        return SIGN;
    }

    @Override
    public String getJavaIsNullSign() {
        return "&&";
    }

    @Override
    public boolean canConvertToSQL(int databaseType) {
        return true;
    }

    @Override
    public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign, Node operand1, Node operand2) throws ExpressionException {
        try {
            boolean isEmptyString;
            // Static nodes are evaluated with a null argument, and the result is recomputed for
            // each check rather than cached.
            if (operand1 instanceof StaticDataNode && (operand1.computeResult(null).isNull || operand1.computeResult(null).equals(StringData.EMPTY))) {
                isEmptyString = operand1.computeResult(null).equals(StringData.EMPTY);
                if (isEmptyString) {
                    sqlBuffer.append(" (");
                }
                operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                sqlBuffer.append(" IS NULL ");
                if (isEmptyString) {
                    sqlBuffer.append(" OR ");
                    operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                    sqlBuffer.append(" = '') ");
                }
            } else if (operand2 instanceof StaticDataNode && (operand2.computeResult(null).isNull || operand2.computeResult(null).equals(StringData.EMPTY))) {
                isEmptyString = operand2.computeResult(null).equals(StringData.EMPTY);
                if (isEmptyString) {
                    sqlBuffer.append(" (");
                }
                operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                sqlBuffer.append(" IS NULL ");
                if (isEmptyString) {
                    sqlBuffer.append(" OR ");
                    operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                    sqlBuffer.append(" = '') ");
                }
            } else {
                operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
                sqlBuffer.append(" = ");
                operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
            }
        }
        catch (ExpressionException ex) {
            // Failures are reported to the message monitor and passed on, so no caller uses the
            // SQL already appended to the buffer.
            XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(ex, null), this);
            throw ex;
        }
    }

    @Override
    public Double getDeviation() {
        return this.deviation;
    }

    @Override
    public void setDeviation(Double deviation) {
        this.deviation = deviation;
    }
}
