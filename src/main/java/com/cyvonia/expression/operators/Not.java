/*
 * Implements logical negation written as ! with no surrounding space. The left operand must be
 * absent (type 0, VoidData.VOID at runtime) and the right must be of type 4. getResult flips a
 * non-null value to one of the shared BoolData constants, and SQL output wraps the operand in
 * NOT(...).
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;

/**
 * 逻辑反
 * 
 */
public final class Not extends Operator {
	
	public Not() {
		sign = "!";
		title = "逻辑反";
		priority = 42;
		needSpace = false;
	}
	
	public int getResultType(int data1Type, int data2Type, DataManager dataManager) {		
		// A right type of 16 gives 4 here, while checkResultType passes it on as 16.
		if (data1Type == 0 && (data2Type == 4 || data2Type == 16))
			return 4;
		return 15;
	}
	
	public int checkResultType(Node operand1, Node operand2, ParseContext context) {
		int data1Type = operand1.getResultType();
		int data2Type = operand2.getResultType();
		if (data1Type == 0 && data2Type == 4)
			return 4;
		else if (data1Type == 0 && data2Type == 16)
			return 16;
		return 15;
	}
	
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dataManager) throws ExpressionException {
		if (data1 != VoidData.VOID || data2 == null)
			throw new IllegalArgumentException("逻辑反只允许一个操作数");
		// The type is checked before nullness, so a null of any type other than 4 still throws
		// DataTypeError.
		if (data2.dataType != 4)
			throw new DataTypeError();
		if (data2.isNull)
			return data2;
		
	    // Returns the shared BoolData constants rather than a new BoolData.
	    return (data2.getAsBool() ? BoolData.FALSE : BoolData.TRUE);
	}
	
	public boolean needPrevOperand() {
		return false;
	}
	
	public boolean needSuccOperand() {
		return true;
	}
	
	public boolean canConvertToSQL(int dbType) {
		return true;
	}

	public void generateSQLExpression(int dbType, StringBuffer builder, boolean alone, Node operand1, Node operand2)
			throws ExpressionException {
		builder.append(" NOT(");
		operand2.generateSQLExpression(dbType, builder, alone);
		builder.append(") ");
	}
}
