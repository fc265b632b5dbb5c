/*
 * Implements unary minus. The left operand is absent (type 0 in the type tables, VoidData.VOID at
 * runtime), and a right operand of type 1, 3 or 14 is negated into a new value of the same kind.
 * Null values pass through unchanged, and SQL output prefixes a minus sign to the right operand.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;

/**
 * 负号
 * 
 */
public final class Negate extends Operator {
	
	/**
	 * 默认构造函数
	 */
	public Negate() {
		sign = "-";
		title = "负";
		priority = Priority.Unitary;
	}
	
	/**
	 * A right type of 16 gives 16 here, as in checkResultType; any other right type, or any
	 * non-zero left type, gives 15.
	 */
	public int getResultType(int data1Type, int data2Type, DataManager dataManager) {		
		if (data1Type == 0 && (data2Type == 3
				|| data2Type == 1 || data2Type == 14
				 || data2Type == 16))
			return data2Type;
		return 15;
	}
	
	public int checkResultType(Node operand1, Node operand2, ParseContext context) {
		int data1Type = operand1.getResultType();
		int data2Type = operand2.getResultType();
		if (data1Type == 0 && (data2Type == 3
				|| data2Type == 1 || data2Type == 14))
			return data2Type;
		else if (data1Type == 0 && data2Type == 16)
			return 16;
		return 15;
	}
	
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dataManager) throws ExpressionException {
		// The identity check against VOID rejects any real left operand, so this operator cannot
		// be used in binary position.
		if (data1 != VoidData.VOID || data2 == null)
			throw new IllegalArgumentException("负号只允许一个操作数");
		if (data2.isNull)
			return data2;
		
		switch (data2.dataType) {
		case 3:
			// The negated value keeps the operand's maxDouble.
			return new IntData(-data2.getAsInt(), data2.maxDouble);
		case 1:
			return new FloatData(-data2.getAsFloat(), data2.maxDouble);
		case 14:
			return new CurrencyData(data2.getAsCurrency().negate(), data2.maxDouble);
		}
		throw new DataTypeError();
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

	public void generateSQLExpression(int dbType, StringBuffer builder, boolean alone, Node operand1, Node operand2) throws ExpressionException {
		builder.append(" - ");
		operand2.generateSQLExpression(dbType, builder, alone);
	}
}
