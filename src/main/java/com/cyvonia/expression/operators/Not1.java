/*
 * Performs the same logical negation as Not, but is written as the word NOT with surrounding space
 * and is emitted as ! when getJavaSign is asked for. The left operand must be absent (type 0 in
 * the tables, VoidData.VOID at runtime), the right must be of type 4, and a null value is returned
 * unchanged.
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
public final class Not1 extends Operator {
	public Not1() {
		sign = "NOT";
		title = "逻辑反";
		priority = 42;
		needSpace = true;
	}
	
	public int getResultType(int data1Type, int data2Type, DataManager dataManager) {		
		if (data1Type == 0 && (data2Type == 4 || data2Type == 16))
			return 4;
		return 15;
	}
	
	/**
	 * Unlike getResultType, which maps a right type of 16 to 4, this keeps 16 as the result.
	 */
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
		// Checked before isNull, so a null value of another type throws rather than passing
		// through.
		if (data2.dataType != 4)
			throw new DataTypeError();
		if (data2.isNull)
			return data2;
		
	    return (data2.getAsBool() ? BoolData.FALSE : BoolData.TRUE);
	}
	
	public boolean needPrevOperand() {
		return false;
	}
	
	public boolean needSuccOperand() {
		return true;
	}
	
	public String getJavaSign() {
		return "!";
	}
	
	public boolean canConvertToSQL(int dbType) {
		return true;
	}

	public void generateSQLExpression(int dbType, StringBuffer builder, boolean alone, Node operand1, Node operand2)
			throws ExpressionException {
		// Brackets the operand so that the SQL NOT applies to the whole generated expression.
		builder.append(" NOT(");
		operand2.generateSQLExpression(dbType, builder, alone);
		builder.append(") ");
	}
}
