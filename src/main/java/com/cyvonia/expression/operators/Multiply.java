/*
 * Implements binary multiplication for the expression engine. getResultType and checkResultType
 * map operand type codes to a result code, getResult computes the product of two runtime values,
 * and generateSQLExpression writes it as SQL. Only type codes 1, 3 and 14 are multiplied at
 * runtime, with type 1 read through getAsFloat, 3 through getAsInt and 14 through getAsCurrency.
 * Unsupported pairs map to 15 in the type tables and throw DataTypeError in getResult.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;

/**
 * 乘法运算
 * 
 */
public class Multiply extends Operator {
	
	/**
	 * 默认构造函数
	 */
	public Multiply() {
		sign = "*";
		title = "乘以";
		priority = Priority.Multiply;
	}
	
	public String getSignTitle() {
		return "×";
	}
	
	/**
	 * Differs from checkResultType only when the left type is 1 and the right is 16, which yields
	 * 1 here but 16 there.
	 */
	public int getResultType(int data1Type, int data2Type, DataManager dataManager) {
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
			return 15;
		}
	}
	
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
			return 15;
		}
	}
	
	/**
	 * A null value on either side makes the product null. The null operand is returned, converted
	 * with convertTo when its own type differs from the pair's result type; for example, 3 × 14
	 * with a null left operand returns that operand converted to 14.
	 */
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dataManager) throws ExpressionException {
		if (data1 == null || data2 == null)
			throw new IllegalArgumentException("乘法的两个操作数都不能为空");
		
		switch (data1.dataType) {
		case 1:
			switch (data2.dataType) {
			case 1:
				if (data1.isNull) return data1;
				if (data2.isNull) return data2;
				return new FloatData(data1.getAsFloat() * data2.getAsFloat());
			case 3:
				if (data1.isNull) return data1;
				if (data2.isNull) return data2.convertTo(1);
				return new FloatData(data1.getAsFloat() * data2.getAsFloat());
			case 14:
				if (data1.isNull) return data1;
				if (data2.isNull) return data2.convertTo(1);
				return new FloatData(data1.getAsFloat() * data2.getAsFloat());
			}
			break;
		case 3:
			switch (data2.dataType) {
			case 1:
				if (data2.isNull) return data2;
				if (data1.isNull) return data1.convertTo(1);
				return new FloatData(data1.getAsFloat() * data2.getAsFloat());
			case 3:
				if (data1.isNull) return data1;
				if (data2.isNull) return data2;
				// Only the 3 × 3 pair keeps integer arithmetic; mixing 3 with 1 goes through
				// getAsFloat and gives a FloatData.
				return new IntData(data1.getAsInt() * data2.getAsInt());
			case 14:
				if (data1.isNull) return data1.convertTo(14);
				if (data2.isNull) return data2;
				// Any pairing of 3 and 14 multiplies the getAsCurrency values and gives a
				// CurrencyData.
				return new CurrencyData(data1.getAsCurrency().multiply(data2.getAsCurrency()));
			}
			break;
		case 14:
			switch (data2.dataType) {
			case 1:
				if (data2.isNull) return data2;
				if (data1.isNull) return data1.convertTo(1);
				return new FloatData(data1.getAsFloat() * data2.getAsFloat());
			case 3:
				if (data1.isNull) return data1;
				if (data2.isNull) return data2.convertTo(14);
				return new CurrencyData(data1.getAsCurrency().multiply(data2.getAsCurrency()));
			case 14:
				if (data1.isNull) return data1;
				if (data2.isNull) return data2;
				return new CurrencyData(data1.getAsCurrency().multiply(data2.getAsCurrency()));
			}
			break;
		}
		// Reached when an inner switch finds no match, including whenever either operand is of
		// type 16.
		throw new DataTypeError();
	}
	
	public String getJavaIsNullSign() {
		// Returns ||, matching getResult, where either null operand makes the product null.
		return "||";
	}
	
	public boolean canConvertToSQL(int dbType) {
		return true;
	}

	public void generateSQLExpression(int dbType, StringBuffer builder, boolean alone, Node operand1, Node operand2) throws ExpressionException {
		// Writes both operands around * without adding parentheses, so grouping depends on what
		// each operand emits.
		operand1.generateSQLExpression(dbType, builder, alone);
		builder.append(" * ");
		operand2.generateSQLExpression(dbType, builder, alone);
	}
}
