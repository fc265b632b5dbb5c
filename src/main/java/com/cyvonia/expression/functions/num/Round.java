package com.cyvonia.expression.functions.num;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.VoidNode;

import java.math.BigDecimal;

/**
 * 四舍五入函数
 */
public final class Round extends Function {

	/**
	 * 构造函数
	 */
	public Round() {
		super("Round", "四舍五入取整", "数值函数");
		setDescription("按指定的位数对数值进行四舍五入\n举例：Round(12.345,2)。计算数值12.345保留2位小数进行四舍五入的值。第二个参数省略时默认按0处理，即不保留小数。");
		appendParameter("number", "数值", 0);
		appendParameter("decimal", "小数位", 3, true, false, "0");
	}

	/**
	 * 表达式结果类型初步判定，能初步判定则返回其类型，否则返回未知类型
	 * @param parameters 参数列表
	 * @return 结果类型
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
		Node node = parameters.get(0);
		switch (node.getResultType()) {
			case 1:
			case 3:
			case 14:
				node = parameters.get(1);
				// An omitted decimal count judges the result as type 3 for any of the three
				// numeric inputs. A given count must be type 3 or 16, and the result then takes
				// the first operand's type.
				if (node == VoidNode.OmittedParameter) return 3; 
				int rt = node.getResultType(); 
				if (rt == 3 || rt == 16)
					return parameters.get(0).getResultType();
				return 15;
			case 16:
				return 16;
			default:
				return 15;
		}
	}


	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters)
			throws ExpressionException {
		AbstractData data1 = parameters.get(0).computeResult(context);
		AbstractData data2 = parameters.get(1).computeResult(context);

		// A null number is returned as is, keeping its type.
		if (data1.isNull) return data1;
		if (data2 == VoidData.VOID) {
			switch (data1.dataType) {
		        case 1:
		        	// The judged type is 3, so the result is an integer. Ties round away from zero
		        	// as with a count of 0: -2.5 gives -3.
		        	return new IntData((int) roundFloat(data1.getAsFloat(), 0)); 
		        case 3:
		        	return data1; 
		        case 14:
		    		 return new IntData(data1.getAsCurrency().setScale(0,
		    				 BigDecimal.ROUND_HALF_UP).intValue());
		        default:
		        	throw new ExpressionException(parameters.get(0).getToken(), "不是数值类型");
			}
		}
		int n = data2.getAsInt();
        switch (data1.dataType) {
	        case 1:
            	return new FloatData(roundFloat(data1.getAsFloat(), n));
	        case 3:
	        	// Integers are returned unchanged even for a negative count: Round(1234,-2) stays
	        	// 1234.
	        	return data1; 
	        case 14:
	        	// A negative n rounds to the left of the point: 1234 with n = -2 becomes 1.2E+3.
	        	return new CurrencyData(data1.getAsCurrency().setScale(n,
	        			BigDecimal.ROUND_HALF_UP));
	        default:
	        	throw new ExpressionException(parameters.get(0).getToken(), "不是数值类型");
		}
	}


	private final static double POWER10[] = {
		1, 10, 100, 1000, 10000, 
		100000, 1000000, 10000000, 100000000, 1000000000,
		10000000000D, 100000000000D, 1000000000000D, 10000000000000D, 100000000000000D,
		1000000000000000D
	};
	
    /**
     * 对浮点数根据参数所给定的位数n进行四舍五入,使用浮点计算数值是近似的
     */
	public static double roundFloat(double value, int n) {
        // Counts 0 to 15 come from the table. Others use Math.pow, so a negative n scales down,
        // e.g. n = -2 gives d = 0.01, 1234 becomes 12.34, rounds to 12, and divides back to 1200.
        double d = n >= 0 && n <= 15 ? POWER10[n] : Math.pow(10, n);
		value *= d;
		// The 0.000001 nudge lifts products that land just under .5 from binary error. For
		// example, 267.49999999999997 becomes 267.500001 and rounds to 268. On the negative side
		// it makes ties round away from zero (-2.5 gives -3). Values within 0.000001 below a half
		// also round up.
		if (value >= 0)
			value = value + 0.000001;
		else
			value = value - 0.000001;
		// Math.round returns a long, so scaled values beyond about 9.2E18 saturate.
		return Math.round(value) / d;
    }

	
    /**
     * 计算整数
     * @param d1 整数
     * @return 原整数
     */
	public static final int callFunction(int d1) {
		return d1;
	}

    /**
     * 计算浮点数
     * @param d1 浮点数
     * @return 四舍五入后的整数
     */
	public static final int callFunction(double d1) {
		return (int)roundFloat(d1, 0);
	}

    /**
     * 计算货币
     * @param d1 货币
     * @return 四舍五入后的整数
     */
	public static final int callFunction(BigDecimal d1) {
		// Rounds half away from zero as callFunction(DataContext, NodeList) does: 2.5 gives 3.
		return d1.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

    /**
     * 计算整数
     * @param d1 被转换的整数
     * @param d2 保留小数位数
     * @return 原整数
     */
	public static final int callFunction(int d1, int d2) {
		// The decimal count is ignored for integers.
		return d1;
	}

    /**
     * 计算浮点数
     * @param d1 被转换的浮点数
     * @param d2 保留小数位数
     * @return 四舍五入后的值
     */
	public static final double callFunction(double d1, int d2) {
		return roundFloat(d1, d2);
	}

    /**
     * 计算货币
     * @param d1 被转换的货币
     * @param d2 保留小数位数
     * @return 四舍五入后的值
     */
	public static final BigDecimal callFunction(BigDecimal d1, int d2) {
		// new BigDecimal(double) keeps the double's full binary expansion, so a result such as 0.1
		// carries trailing digits.
		return new BigDecimal(roundFloat(d1.doubleValue(), d2));
	}

	/**
	 * 判断是否为空
	 * @param b 操作数是否为空
	 * @return 结果是否为空
	 */
	public static final boolean isNullResult(boolean b) {
		return b;
	}

	/**
	 * 判断是否为空
	 * @param b 操作数是否为空
	 * @param n 小数位是否为空
	 * @return 结果是否为空
	 */
	public static final boolean isNullResult(boolean b, boolean n) {
		return b;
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
		sqlBuffer.append(" ROUND(");
		data1.generateSQLExpression(databaseType, sqlBuffer, isConditionExpression);
		sqlBuffer.append(", ");
		// When the decimal count node is VoidNode.VOID, 0 is written so ROUND always gets two
		// arguments.
		if (data2 == VoidNode.VOID)
			sqlBuffer.append("0");
		else
			data2.generateSQLExpression(databaseType, sqlBuffer, isConditionExpression);
		sqlBuffer.append(") ");
	}
}
