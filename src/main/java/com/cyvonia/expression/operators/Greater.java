/*
 * Implements the greater-than operator with the same structure as Equal: a type table for parse
 * and run time, a getResult that tries operand comparators, then ignoreNull, then a type-pair
 * switch, and plain SQL generation. For pairs involving type code 1 it reuses
 * Equal.checkDoubleEqual, so values within tolerance count as not greater. Unlike Equal it has no
 * code-7 handling, and pairs it does not match yield ErrorData.ERROR.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.ErrorData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.xlib.IComparator;
import com.cyvonia.xlib.IOperationComparator;

public final class Greater
extends Operator
implements IDeviatable {
    public static final String SIGN = ">";
    /**
     * When true, getResult returns BoolData.NULL once either operand is null, unless a comparator
     * decided first.
     */
    private final boolean ignoreNull;
    /**
     * No constructor sets this, so it starts null (scale-derived tolerance) until setDeviation is
     * called.
     */
    private Double deviation;

    public Greater() {
        this(false);
    }

    public Greater(boolean ignoreNull) {
        this.sign = SIGN;
        this.title = "大于";
        this.priority = Priority.Compare;
        this.ignoreNull = ignoreNull;
    }

    @Override
    public String getSignTitle() {
        return ">";
    }

    @Override
    public int getResultType(int data1Type, int data2Type, DataManager dm) {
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
                    case 16: {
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
                    case 16: {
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
                    case 16: {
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
                    case 16: {
                        return 4;
                    }
                }
                break;
            }
            case 16: {
                return 4;
            }
        }
        return 15;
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
                    case 4: {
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
                    case 2: {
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
                    case 6: {
                        return 4;
                    }
                    case 16: {
                        return 16;
                    }
                }
                break;
            }
            case 16: {
                return 16;
            }
        }
        return 15;
    }

    @Override
    public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dm) throws ExpressionException {
        if (data1 == null || data2 == null) {
            throw new IllegalArgumentException("大于比较的两个操作数都不能为空");
        }
        // An IOperationComparator receives operation code 2 and decides itself; any other
        // comparator must return a positive result.
        if (data1.comparator != null || data2.comparator != null) {
            IComparator<Object> cp = this.getCommonComparator(data1.comparator, data2.comparator);
            if (cp instanceof IOperationComparator) {
                return ((IOperationComparator)cp).compare(2, data1.getAsObject(), data2.getAsObject()) ? BoolData.TRUE : BoolData.FALSE;
            }
            return cp.compare(data1.getAsObject(), data2.getAsObject()) > 0 ? BoolData.TRUE : BoolData.FALSE;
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
                        return data1.compareTo(data2) > 0 ? BoolData.TRUE : BoolData.FALSE;
                    }
                }
                break;
            }
            case 2: {
                switch (data2Type) {
                    case 2: 
                    case 4: 
                    case 5: 
                    case 6: 
                    case 3: 
                    case 14: {
                        return data1.compareTo(data2) > 0 ? BoolData.TRUE : BoolData.FALSE;
                    }
                    case 1: {
                        // compareTo must report greater and the tolerant test must report not
                        // equal. Example: with deviation 0.01, 1.005 against 1.0 differs by 0.005
                        // < 0.01 + 1e-15, so the result is FALSE although 1.005 is larger.
                        return data1.compareTo(data2) > 0 && !Equal.checkDoubleEqual(data1, data2, this.deviation) ? BoolData.TRUE : BoolData.FALSE;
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
                        return data1.compareTo(data2) > 0 ? BoolData.TRUE : BoolData.FALSE;
                    }
                }
                break;
            }
            case 1: {
                switch (data2Type) {
                    case 1: 
                    case 2: 
                    case 3: 
                    case 14: {
                        // Code 1 against 1, 2, 3 or 14 gets the same tolerance guard; pairs below
                        // without code 1 compare strictly.
                        return data1.compareTo(data2) > 0 && !Equal.checkDoubleEqual(data1, data2, this.deviation) ? BoolData.TRUE : BoolData.FALSE;
                    }
                }
                break;
            }
            case 3: 
            case 14: {
                switch (data2Type) {
                    case 1: {
                        return data1.compareTo(data2) > 0 && !Equal.checkDoubleEqual(data1, data2, this.deviation) ? BoolData.TRUE : BoolData.FALSE;
                    }
                    case 2: 
                    case 3: 
                    case 14: {
                        return data1.compareTo(data2) > 0 ? BoolData.TRUE : BoolData.FALSE;
                    }
                }
                break;
            }
        }
        // Every pair not matched above, including any code-7 operand, is an error here rather than
        // FALSE.
        return ErrorData.ERROR;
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
        operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
        sqlBuffer.append(" > ");
        operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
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
