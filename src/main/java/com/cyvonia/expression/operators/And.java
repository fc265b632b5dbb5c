/*
 * Logical && operator. It works out a result type during parsing and resolution, evaluates two
 * boolean values with null propagation, and writes SQL AND between the operands' own SQL. Type
 * codes 4 and 16 are the only accepted operand types, and any other pair yields 15.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;

/**
 * 逻辑运算符 &&
 *
 */
public final class And extends Operator {

	public And() {
		sign = "&&";
		title = "逻辑与";
		priority = 41;
		needSpace = false;
	}

	@Override
	public int getResultType(int data1Type, int data2Type, DataManager dm) {
		// At resolution time, any mix of 4 and 16 gives 4.
		if ((data1Type == 4 || data1Type == 16) && (data2Type == 4 || data2Type == 16))
			return 4;
		
		return 15;
	}

	@Override
	public int checkResultType(Node operand1, Node operand2,ParseContext context) {
		int data1Type = operand1.getResultType();
		int data2Type = operand2.getResultType();
		// The parse-time rule differs from getResultType: only 4 with 4 gives 4, and any accepted
		// pair containing 16 gives 16, e.g. 4 and 16 give 16.
		if (data1Type == 4) {
			if (data2Type == 4) {
				return 4;
			} else if (data2Type == 16) {
				return 16;
			}
		} else if (data1Type == 16) {
			if (data2Type == 4 || data2Type == 16)
				return 16;
		}
		return 15;
	}

	@Override
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dm) throws ExpressionException {
		if (data1 == null || data2 == null) throw new IllegalArgumentException("逻辑与的两个操作数都不能为空");
		
		// Only two values of type 4 are evaluated here; any other pair, including type 16 at run
		// time, ends in DataTypeError.
		if (data1.dataType == 4 && data2.dataType == 4) {
			if (data1.isNull) return BoolData.NULL; 	// 只要一个是空，结果就是空
			if (data2.isNull) return BoolData.NULL;		// 只要一个是空，结果就是空
			// Both inputs are non-null at this point. Note that false combined with a null already
			// returned null above rather than false.
			return new BoolData(data1.getAsBool() && data2.getAsBool());
		}
		
		throw new DataTypeError();
	}

	@Override
	public String getJavaIsNullSign() {
		// This sign combines the operands' null checks in Java so that either one being null makes
		// the result null, matching getResult.
		return "||";
	}
	
	@Override
	public boolean canConvertToSQL(int databaseType) {
		return true;
	}

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer,
			boolean isAssign, Node operand1, Node operand2) throws ExpressionException {
		// No parentheses are added, so grouping relies on each operand's own SQL output.
		operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
		sqlBuffer.append(" AND ");
		operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
	}

}
