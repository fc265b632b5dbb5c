/*
 * Converts one operand into CurrencyData, a BigDecimal-backed value: judgeResultType reports code
 * 14 for accepted input types, callFunction dispatches on the computed value's dataType, and the
 * SQL form only wraps the operand in brackets. The static overloads convert plain int, double and
 * BigDecimal values the same way.
 */
package com.cyvonia.expression.functions.num;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;

import java.math.BigDecimal;

/**
 * 数值函数 Currency
 */
public final class Currency extends Function {

	/**
	 * 构造函数
	 */
	public Currency() {
		super("Currency", "转大精度", "数值函数");
		setDescription("将数字转换为大精度数，以进行非常精确的计算。\n举例：Currency(\"123456.123456\")或者Currency(123456.123456)。将123456.123456转换为大精度数。");
		appendParameter("number", "数值", 0);
	}

	@Override
	public int judgeResultType(NodeList paraNodes) {
		if (paraNodes == null) {
			return 14;
		} else {
			Node first = paraNodes.get(0);
			int paramThisType = first.getResultType();
			switch (paramThisType) {
			case 1:
			case 2:
			case 3:
			case 14:
				return 14;
			case 16:
				return 14;
			default:
				return 15;
			}
		}
	}

	@Override
	public AbstractData callFunction(DataContext context, NodeList paraNodes) throws ExpressionException {
		AbstractData result;
		AbstractData subData0 = paraNodes.get(0).computeResult(context);
		if (subData0.isNull) {
			// The null result is IntData.NULL, not a currency-typed null.
			result = IntData.NULL;  // 空数据直接返回
		} else {
			// This dispatches on the computed data's dataType, which is known even when the
			// node's declared result type is 16.
			switch (subData0.dataType) {
			case 1:
				// 当结点为数值型时
				result = new CurrencyData(new BigDecimal(subData0.getAsString () ), subData0.maxDouble);
				break;
			case 3:
				// 当结点为整型时
				result = new CurrencyData(new BigDecimal(subData0.getAsInt()), subData0.maxDouble);
				break;
			case 2:
				{
					// 当结点为字符串型时，判断其是否可识别为浮点数
					BigDecimal d = null;
					String sValue = subData0.getAsString();
					try {
						d = new BigDecimal (sValue);
					} catch (NumberFormatException e) {
						// The BigDecimal constructor rejects surrounding spaces and empty text but
						// accepts exponent forms such as "1E3".
						throw new ExpressionException ("Currency函数的参数'" + sValue + "'不是可识别的浮点数。");
					}
					result = new CurrencyData(d, subData0.maxDouble);
					
					break;
				}
			case 14:
				// A value that already has this type is returned as the same object.
				result = subData0;
				break;
			default:
				throw new ExpressionException("Currency函数无法处理传入的参数类型！");
			}
		}
		return result;
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static BigDecimal callFunction(int d) {
		return new BigDecimal(d);
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static BigDecimal callFunction(double d) {
		// BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than
		// the long binary expansion that new BigDecimal(0.1) gives.
		return BigDecimal.valueOf(d);
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static BigDecimal callFunction(BigDecimal d) {
		return d;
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
		// The value keeps its fraction, as callFunction keeps it: 3.7 stays 3.7.
		sb.append(" (");
		operand.generateSQLExpression(dbtype, sb, needbrackets);
		sb.append(") ");
	}

}
