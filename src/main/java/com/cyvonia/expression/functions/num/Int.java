/*
 * Truncates one operand to IntData: float and currency values are cast to int, strings are parsed
 * as doubles first, and judgeResultType reports code 3 for accepted types. The SQL form rebuilds
 * truncation toward zero from FLOOR, ABS and SIGN, and the static overloads truncate plain int,
 * double and BigDecimal values.
 */
package com.cyvonia.expression.functions.num;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;

import java.math.BigDecimal;

/**
 * 数值函数 Int
 */
public final class Int extends Function {

	/**
	 * 构造函数
	 */
	public Int() {
		super("Int", "取整", "数值函数");
		setDescription("截取数值的整数部分，也可以将字符串转换为整数\n举例：Int(\"123.123\")或者Int(123.123)。取123.123的整数部分，不四舍五入，结果为123。");
		appendParameter("number", "数值", 0);
	}

	@Override
	public int judgeResultType(NodeList paraNodes) {
		if (paraNodes == null) {
			return 3;
		} else {
			Node first = paraNodes.get(0);
			int paramThisType = first.getResultType();
			switch (paramThisType) {
			case 1:
			case 2:
			case 3:
			case 14:
				return 3;
			case 16:
				return 3;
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
			case 14:
			case 1:
				// 当结点为数值型时
				result = new IntData((int)subData0.getAsFloat(), subData0.maxDouble);
				break;
			case 3:
				// 当结点为整型时
				result = new IntData (subData0.getAsInt(), subData0.maxDouble);
				break;
			case 2:
				{
					// 当结点为字符串型时，判断其是否可识别为浮点数
					double d = 0;
					String sValue = subData0.getAsString();
					try {
						d = Double.parseDouble (sValue);
					} catch (NumberFormatException e) {
						throw new ExpressionException ("INT函数的参数'" + sValue + "'不是可识别的浮点数。");
					}
					// Parsing as a double first lets decimal text through: "123.123" gives 123
					// after the cast.
					result = new IntData ((int)d, subData0.maxDouble);
					
					break;
				}
			default:
				throw new ExpressionException("INT函数无法处理传入的参数类型！");
			}
		}
		return result;
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static int callFunction(int d) {
		return d;
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static int callFunction(double d) {
		return (int) d;
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static int callFunction(BigDecimal d) {
		// intValue drops the fraction, but beyond the int range it keeps only the low 32 bits
		// instead of clamping as the double cast does.
		return d.intValue();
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
		// The SQL form truncates toward zero as callFunction does: 123.123 gives 123, and -2.7
		// gives -2.
		sb.append(" (FLOOR(ABS(");
		// The operand's SQL is written twice, once inside ABS and once inside SIGN.
		operand.generateSQLExpression(dbtype, sb, needbrackets);
		sb.append(")) * SIGN(");
		operand.generateSQLExpression(dbtype, sb, needbrackets);
		sb.append(")) ");
	}
	
}
