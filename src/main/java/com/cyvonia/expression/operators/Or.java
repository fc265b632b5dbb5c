/*
 * Implements the symbolic logical-or operator "||" for boolean operands (type 4). It has the usual
 * three stages: checkResultType at parse time, getResult at evaluation, and SQL output as OR. A
 * null operand does not make the result null: getResult returns the other operand, so null || true
 * is true and null || false is false. The result is null only when both operands are null.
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
 * 逻辑或运算符
 * 
 */
public final class Or extends Operator {
	public Or() {
		sign = "||"; //$NON-NLS-1$
		title = "逻辑或"; //$NON-NLS-1$
		priority = Priority.Logic;
		// Stays false because "||" is symbolic; the text form in Or1 sets it to true.
		needSpace = false;
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#getResultType(int, int, DataManager)
	 */
	@Override
	public int getResultType(int data1Type, int data2Type, DataManager dm) {
		// Type 16 on either side is accepted here and still yields 4, while checkResultType
		// reports 16 for the same pair.
		if (((data1Type == 4) || (data1Type == 16))
				&& ((data2Type == 4) || (data2Type == 16)))
			return 4;
		else
			return 15;
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#checkResultType(com.cyvonia.expression.nodes.Node,
	 * com.cyvonia.expression.nodes.Node, com.cyvonia.expression.parsing.ParseContext)
	 */
	@Override
	public int checkResultType(Node operand1, Node operand2, ParseContext context) {
		int data1Type, data2Type;

		data1Type = operand1.getResultType();
		data2Type = operand2.getResultType();

		// (4, 4) yields 4. Any pair made of 4 and 16, or of 16 twice, yields 16 so that
		// OperatorLink reports an undetermined type. Every other pair, such as (4, 2), falls
		// through to 15.
		if (data1Type == 4) {
			if (data2Type == 4)
				return 4;
			else if (data2Type == 16)
				return 16;
		} else if (data1Type == 16) {
			if ((data2Type == 4) || (data2Type == 16))
				return 16;
		}

		return 15;
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#getResult(AbstractData, AbstractData, DataManager)
	 */
	@Override
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dm) throws ExpressionException {
		if ((data1 != null) && (data2 != null)) {
			// Both values must be type 4 at runtime; anything else throws DataTypeError rather
			// than returning an error value.
			if ((data1.dataType == 4) && (data2.dataType == 4)) {
				if (data1.isNull)
					return data2;
				else if (data2.isNull)
					return data1;
				else
					return new BoolData(data1.getAsBool() || data2.getAsBool());
			} else
				throw new DataTypeError();
		} else
			throw new IllegalArgumentException("逻辑与的两个操作数都不能为空"); //$NON-NLS-1$
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#getJavaIsNullSign()
	 */
	@Override
	public String getJavaIsNullSign() {
		return "&&";
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#canConvertToSQL(int)
	 */
	@Override
	public boolean canConvertToSQL(int databaseType) {
		return true;
	}

	/**
	 * @see com.cyvonia.expression.operators.Operator#generateSQLExpression(int, StringBuffer, boolean,
	 * com.cyvonia.expression.nodes.Node, com.cyvonia.expression.nodes.Node)
	 */
	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign, Node operand1,
			Node operand2) throws ExpressionException {
		// No parentheses are added around the operands or the whole expression.
		operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
		sqlBuffer.append(" OR ");
		operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
	}
}
