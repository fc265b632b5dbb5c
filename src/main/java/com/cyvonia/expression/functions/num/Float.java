/*
 * Converts one operand into FloatData: judgeResultType reports code 1 for accepted types,
 * callFunction dispatches on the computed value's dataType and parses strings as doubles, and the
 * SQL form only brackets the operand. The static overloads do the same for plain int, double and
 * BigDecimal values.
 */
package com.cyvonia.expression.functions.num;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;

import java.math.BigDecimal;

/**
 * 数值函数 Float
 */
public final class Float extends Function {

	/**
	 * 构造函数
	 */
	public Float() {
		super("Float", "转浮点", "数值函数");
		setDescription("将数字转换为浮点数，以进行精确的计算。\n举例：Float(\"123.123\")或者Float(123.123)。将123.123转换为浮点数");
		appendParameter("number", "数值", 0);
	}

	@Override
	public int judgeResultType(NodeList paraNodes) {
		if (paraNodes == null) {
			return 1;
		} else {
			Node first = paraNodes.get(0);
			int paramThisType = first.getResultType();
			switch (paramThisType) {
			case 1:
			case 2:
			case 3:
			case 14:
				return 1;
			case 16:
				return 1;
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
			result = IntData.NULL;  // 空数据直接返回
		} else {
			switch (subData0.dataType) {
			case 1:
				// 当结点为数值型时
				result = subData0;
				// Data that already has type 1 is returned as the same object.
				break;
			case 3:
				// 当结点为整型时
				result = new FloatData(subData0.getAsInt(), subData0.maxDouble);
				break;
			case 2:
				{
					// 当结点为字符串型时，判断其是否可识别为浮点数
					double d = 0;
					String sValue = subData0.getAsString();
					try {
						// Double.parseDouble trims surrounding whitespace and accepts "NaN" and
						// "Infinity", so " 1.5" gives 1.5; empty or other text throws and is
						// rewrapped with the value in the message.
						d = Double.parseDouble (sValue);
					} catch (NumberFormatException e) {
						throw new ExpressionException ("FLOAT函数的参数'" + sValue + "'不是可识别的浮点数。");
					}
					result = new FloatData (d, subData0.maxDouble);
					
					break;
				}
			case 14:
				// Going through getAsFloat can drop digits the BigDecimal held, since a double
				// keeps only about 15 to 17 significant digits.
				result = new FloatData (subData0.getAsFloat(), subData0.maxDouble);
				break;
			default:
				throw new ExpressionException("FLOAT函数无法处理传入的参数类型！");
			}
		}
		return result;
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static double callFunction(int d) {
		return d;
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static double callFunction(double d) {
		return d;
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static double callFunction(BigDecimal d) {
		// doubleValue rounds to the nearest double, and a value beyond the double range becomes
		// infinity.
		return d.doubleValue();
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
		// The value is kept as it is, as callFunction keeps it: 2.5 stays 2.5.
		sb.append(" (");
		operand.generateSQLExpression(dbtype, sb, needbrackets);
		sb.append(") ");
	}

}
