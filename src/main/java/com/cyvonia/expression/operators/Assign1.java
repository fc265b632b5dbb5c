/*
 * Assignment operator written =. Its type checks, its refusal to evaluate and its SQL output are
 * the same as the := form's. Unlike that form, it does not override getJavaSign.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;

/**
 * 赋值操作符 =
 *
 */
public final class Assign1 extends Operator {

    public Assign1() {
        this.sign = "=";
        this.title = "赋值";
        this.priority = Priority.Assign;
    }

    @Override
    public boolean isAssign() {
        return true;
    }

    @Override
    public int getResultType(int data1Type, int data2Type, DataManager dm) {
        // A type-16 operand on either side short-circuits to 16.
        if (data1Type == 16 || data2Type == 16)
            return 16;
        
        // The right operand's type is tested as assignable to the left's. When bit 1 of r is set
        // the result type is 0, otherwise 15.
        int r = dm.isAssignable(data2Type, data1Type);
		if ((r & 1) != 0) {
			return 0;
		} else {
			return 15;
		}
    }

    @Override
    public int checkResultType(Node operand1, Node operand2, ParseContext context) {
        int data1Type = operand1.getResultType();
        int data2Type = operand2.getResultType();
        if (data1Type == 16 || data2Type == 16)
            return 16;
        
		// Parse-time check, using the parse context's DataManager; the rule matches getResultType.
		int r = context.getDataManager().isAssignable(data2Type, data1Type);
		if ((r & 1) != 0) {
			return 0;
		} else {
			return 15;
		}
    }

    @Override
    public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dm) throws ExpressionException {		
		// Nulls give IllegalArgumentException; every other call falls through to DataTypeError.
		if (data1 == null || data2 == null) throw new IllegalArgumentException("赋值的两个操作数都不能为空");
		
        throw new DataTypeError("赋值操作不能直接调用");
    }

    @Override
    public boolean canConvertToSQL(int databaseType) {
        return true;
    }

    @Override
    public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer,
            boolean isAssign, Node operand1, Node operand2) throws ExpressionException {
        // Emits left = right in SQL without extra grouping.
        operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
        sqlBuffer.append(" = ");
        operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
    }

}
