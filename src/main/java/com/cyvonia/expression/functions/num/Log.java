/*
 * Computes the logarithm of a value to a given base by dividing natural logarithms, with the value
 * as the first operand and the base as the second. judgeResultType accepts the pair only when both
 * operand types are accepted, callFunction evaluates both before checking for null, and SQL is
 * produced only for Oracle, with the arguments swapped.
 */
package com.cyvonia.expression.functions.num;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.tosql.DatabaseType;

import java.math.BigDecimal;

/**
 * 数值函数 Log
 */
public final class Log extends Function {

	/**
	 * 构造函数
	 */
	public Log() {
		super("Log", "对数", "数值函数");
		setDescription("返回给定数值的对数\n举例：Log(10,2)。求以2为底，10的对数。");
		appendParameter("number1", "数值", 0);
		appendParameter("number2", "底数", 0);
	}

	@Override
	public int judgeResultType(NodeList operands) {
		// The second operand is examined only when the first has code 3, 1, 14 or 16; either side
		// failing gives 15.
		Node node = operands.get(0);
		int type = node.getResultType();
		switch (type) {
		case 3:
		case 1:
		case 14:
		case 16:
			node = operands.get(1);
			type = node.getResultType();
			switch (type) {
			case 3:
			case 1:
			case 14:
			case 16:
				// 对数类型始终返回为浮点型
				return 1;
			default:
				return 15;
			}
		default:
			return 15;
		}
	}

	@Override
	public AbstractData callFunction(DataContext context, NodeList paraNodes) throws ExpressionException {
		AbstractData number1 = paraNodes.get(0).computeResult(context);
		AbstractData number2 = paraNodes.get(1).computeResult(context);
		// Both operands are computed before this check, so an error in the second surfaces even
		// when the first is null.
		if (number1.isNull || number2.isNull) {
			return FloatData.NULL;
		}
		// The change of base gives Log(8,2) = ln 8 / ln 2, about 2.0794 / 0.6931 = 3; a base of 1
		// divides by zero and gives an infinity or NaN, and unlike Ln no maxDouble is passed.
		return new FloatData (Math.log(number1.getAsFloat())/Math.log(number2.getAsFloat ()));
	}

	/** 数据机算方法 @param d1 操作数 1 @param d2 操作数 2 @return 运算结果 */
	public final static double callFunction(double d1, double d2) {
		// There are no int overloads, so int arguments widen to double and use this one.
		return Math.log(d1) / Math.log(d2);
	}

	/** 数据机算方法 @param d1 操作数 1 @param d2 操作数 2 @return 运算结果 */
	public final static double callFunction(double d1, BigDecimal d2) {
		return Math.log(d1) / Math.log(d2.doubleValue());
	}

	/** 数据机算方法 @param d1 操作数 1 @param d2 操作数 2 @return 运算结果 */
	public final static double callFunction(BigDecimal d1, double d2) {
		return Math.log(d1.doubleValue()) / Math.log(d2);
	}

	/** 数据机算方法 @param d1 操作数 1 @param d2 操作数 2 @return 运算结果 */
	public final static double callFunction(BigDecimal d1, BigDecimal d2) {
		return Math.log(d1.doubleValue()) / Math.log(d2.doubleValue());
	}
	
	/** 数据机算方法 @return 运算结果 */
	public final static boolean isNullResult(boolean v1, boolean v2) {
		if (v1 || v2) {
			return true;	// v1或v2任一为NULL时返回NULL
		} else {
			return false;
		}
	}
	
	@Override
	public boolean canConvertToSQL(int dbtype) {
		// Only Oracle is convertible, and generateSQLExpression throws for every other type.
		if (dbtype == DatabaseType.Oracle ) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void generateSQLExpression(int dbtype, StringBuffer sb, boolean needbrackets, NodeList paramNodes) 
			throws ExpressionException {
		Node number1 = paramNodes.get(0);
		Node number2 = paramNodes.get(1);
		switch (dbtype) {
		case DatabaseType.Oracle:
			sb.append("LOG(");
			// Oracle's LOG takes the base first, so number2 is written before number1.
			number2.generateSQLExpression(dbtype, sb, needbrackets);
			sb.append(", ");
			number1.generateSQLExpression(dbtype, sb, needbrackets);
			sb.append(")");
			break;
		default:
			throw new UnsupportedOperationException("数据库类型不被支持");
		}
	}

}
