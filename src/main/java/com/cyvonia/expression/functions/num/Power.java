/*
 * Raises a base to an exponent in the expression engine. judgeResultType accepts types 1, 3, 14
 * and 16 for both operands and predicts float type 1. callFunction evaluates both parameters and
 * applies Math.pow to their float values, and generateSQLExpression emits an SQL POWER call. The
 * static overloads do the same on plain Java values, turning any BigDecimal into a double first.
 */
package com.cyvonia.expression.functions.num;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;

import java.math.BigDecimal;

/**
 * 求乘方函数
 */
public final class Power extends Function {

	/**
	 * 构造函数
	 */
	public Power() {
		super("Power", "求幂", "数值函数");
		setDescription("返回某数的乘幂\n举例：Power(2,10)。计算2的10次方。");
		appendParameter("base", "基数", 0);
		appendParameter("exponent", "指数", 0);
	}

	/**
	 * 表达式结果类型初步判定，参数均为数值或字符时返回浮点类型
	 * @param parameters 参数列表
	 * @return 结果类型
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
		int type;
		Node node;
		node = parameters.get(0);
		switch (node.getResultType()) {
			case 1:
			case 3:
			case 14:
			case 16:
				// Any accepted base fixes the result at float type 1; the exponent is only
				// checked, not used to choose the type.
				type = 1;
				break;
			default:
                return 15;
		}
		node = parameters.get(1);
		switch (node.getResultType()) {
			case 1:
			case 3:
			case 14:
			case 16:
				return type;
			default:
                return 15;
		}
		
	}


	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters)
			throws ExpressionException {
		AbstractData data1 = parameters.get(0).computeResult(context);
		AbstractData data2 = parameters.get(1).computeResult(context);

		// A null on either side gives the shared float null rather than the null operand itself,
		// so the result is a FloatData either way.
		if (data1.isNull || data2.isNull) return FloatData.NULL;

		// Both operands are read as doubles, so Power(2, 10) gives 1024.0 even for integers, and a
		// negative base with a fractional exponent gives NaN.
		return new FloatData(Math.pow(data1.getAsFloat(), data2.getAsFloat()));
	}


	
	/**
     * 计算乘幂
     * @param d1 底数
     * @param d2 指数
     * @return 返回两数乘幂结果
     */
	public static final double callFunction(double d1, double d2) {
		return Math.pow(d1, d2);
	}

	/**
     * 计算乘幂
     * @param d1 底数
     * @param d2 指数
     * @return 返回两数乘幂结果
     */
	public static final double callFunction(double d1, BigDecimal d2) {
		return Math.pow(d1, d2.doubleValue());
	}

	/**
     * 计算乘幂
     * @param d1 底数
     * @param d2 指数
     * @return 返回两数乘幂结果
     */
	public static final double callFunction(BigDecimal d1, double d2) {
		return Math.pow(d1.doubleValue(), d2);
	}

	/**
     * 计算乘幂
     * @param d1 底数
     * @param d2 指数
     * @return 返回两数乘幂结果
     */
	public static final double callFunction(BigDecimal d1, BigDecimal d2) {
		// Both BigDecimal values lose precision to double before Math.pow runs.
		return Math.pow(d1.doubleValue(), d2.doubleValue());
	}

    /**
     * 判断结果是否为空
     * @param d1 操作数1是否为空
     * @param d2 操作数2是否为空
     * @return 返回结果是否为空
     */
	public static final boolean isNullResult(boolean d1, boolean d2) {
		// The power is null as soon as either operand is null.
		if (d1 || d2)
			return true;
		else
			return false;
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		return true;
	}
	
	
	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer,
			boolean isConditionExpression, NodeList parameters) throws ExpressionException {
		Node data1 = parameters.get(0),
		 data2 = parameters.get(1);
		// Power(b, e) becomes ' POWER(b, e) ', with each parameter node appending its own SQL in
		// turn.
		sqlBuffer.append(" POWER(");
		data1.generateSQLExpression(databaseType, sqlBuffer, isConditionExpression);
		sqlBuffer.append(", ");
		data2.generateSQLExpression(databaseType, sqlBuffer, isConditionExpression);
		sqlBuffer.append(") ");
	}
}
