/*
 * Computes absolute values in three ways: judgeResultType predicts the result type code from the
 * first operand, callFunction evaluates the operand against a DataContext, and
 * generateSQLExpression writes the same operation as SQL ABS. The static overloads give the same
 * result for plain int, double and BigDecimal values.
 */
package com.cyvonia.expression.functions.num;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;

import java.math.BigDecimal;

/**
 * 数值函数 ABS
 */
public final class Abs extends Function {

	/**
	 * 构造函数
	 */
	public Abs() {
		super("ABS", "取绝对值", "数值函数");
		setDescription("返回给定数值的绝对值。\n举例：ABS(-2012)。返回-2012的绝对值。");
		appendParameter("number", "数值", 0);
	}

	@Override
	public int judgeResultType(NodeList operands) {
		Node firstNode = operands.get(0);
		int type = firstNode.getResultType();
		switch (type) {
		case 3:
		case 1:
		case 14:
			return type;
		case 16:
			return 16;
		default:
			return 15;
		}
	}

	@Override
	public AbstractData callFunction(DataContext context, NodeList paraNodes) throws ExpressionException {
		AbstractData operand = paraNodes.get(0).computeResult(context);
		switch (operand.dataType) {
		case 3:
			if (operand.isNull) {
				return operand;
			} else {
				// A non-negative value returns the same data object, while a negative one builds a
				// new IntData, e.g. -2012 gives 2012; negating Integer.MIN_VALUE overflows and
				// yields the same negative value.
				return (operand.getAsInt() >= 0 ? operand : new IntData(-operand.getAsInt(), operand.maxDouble));
			}
		case 1:
			if (operand.isNull) {
				return operand;
			} else {
				return (operand.getAsFloat() >= 0 ? operand : new FloatData(-operand.getAsFloat(), operand.maxDouble));
			}
		case 14:
			if (operand.isNull) {
				return operand;  // 空数据直接返回
			} else {
				BigDecimal v = operand.getAsCurrency();
				// Unlike the int and float branches, this always builds a new object and passes no
				// maxDouble.
				return new CurrencyData(v.abs());
			}
		default:
			// Any other computed dataType fails here, with the operand's token attached to the
			// error.
			throw new ExpressionException(paraNodes.get(0).getToken(), "参数不是数值类型");
		}
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static int callFunction(int d) {
		// Math.abs(Integer.MIN_VALUE) stays negative because its positive value does not fit in an
		// int.
		return Math.abs(d);
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static double callFunction(double d) {
		return Math.abs(d);
	}
	
	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static BigDecimal callFunction(BigDecimal d) {
		return d.abs();
	}

	/** 数据机算方法 @return 运算结果 */
	public final static boolean isNullResult(boolean v1) {
		return v1;
	}
	
	@Override
	public boolean canConvertToSQL(int dbtype) {
		return true;
	}
	
	@Override
	public void generateSQLExpression(int dbtype, StringBuffer sb, boolean needbrackets, NodeList paramNodes) 
			throws ExpressionException {
		Node operand = paramNodes.get(0);
		sb.append(" ABS(");
		operand.generateSQLExpression(dbtype, sb, needbrackets);
		sb.append(") ");
	}

}
