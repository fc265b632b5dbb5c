/*
 * Division for float (1), integer (3) and currency (14) values. getResultType and checkResultType
 * pick a result type from the operand pair. getResult divides with null and zero-divisor checks,
 * and SQL output puts / between the operands. Currency results use BigDecimal division at scale
 * digits with roundingMode, and an ArithmeticException becomes the null value of the runtime
 * result type.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;

import java.math.RoundingMode;

/**
 * 算术运算符 /
 * 
 * 类型代码：1 浮点型，3 整型，14 货币型
 */
public class Divide extends Operator {

	/** 货币相除时结果的小数位数 */
	protected int scale = 32;
	/**
	 * 舍入模式，参见BigDecimal
	 * ROUND_HALF_UP 最近数字，如果等距离，向上舍入;
	 * ROUND_UP 总是在非 0 丢弃小数部分前增加；
	 * ROUND_DOWN 总是在 0 丢弃小数部分前增加；
	 * ROUND_HALF_DOWN 最近数字，如果等距离，向下舍入；
	 * ROUND_CEILING 往正无穷大的方向舍入；
	 * ROUND_FLOOR 往负无穷大的方向舍入；
	 * ROUND_HALF_EVEN 最近数字，如果等距离，向相邻的偶数舍入
	 */
	protected RoundingMode roundingMode = RoundingMode.HALF_UP;
	
	public Divide() {
		sign = "/";
		title = "除以";
		priority = Priority.Multiply;
	}

	/**
	 * The displayed sign is ÷ even though the parsed sign is /.
	 */
	@Override
	public String getSignTitle() {
		return "÷";
	}
	
	@Override
	public int getResultType(int data1Type, int data2Type, DataManager dm) {
		// Float with any numeric type gives float, and so does float over 16. An integer dividend
		// takes the divisor's type, e.g. 3 over 14 gives 14. Currency over float gives float, and
		// otherwise currency. Any other pair containing 16 gives 16, and every other pair gives
		// 15.
		switch (data1Type) {
		case 1:
			switch (data2Type) {
			case 1:
			case 3:
			case 14:	return 1;
			case 16:	return 1;
			}
			break;
		case 3:
			switch (data2Type) {
			case 1:
			case 3:
			case 14:	return data2Type;
			case 16:	return 16;
			}
			break;
		case 14:
			switch (data2Type) {
			case 1:
			case 14:	return data2Type;
			case 3:		return 14;	
			case 16:	return 16;
			}
			break;
		case 16:		return 16;
		}
		
		return 15;
	}
	
	/**
	 * NaN and both infinities are flagged null instead of kept as values; maxDouble is passed
	 * straight on to FloatData.
	 */
	public static FloatData getFloat(double d, double maxDouble) {
		boolean isNull = Double.isNaN(d) || d == Double.POSITIVE_INFINITY || d == Double.NEGATIVE_INFINITY;
		return new FloatData(d, isNull, maxDouble);
	}
	
	public static FloatData getFloat(double d) {
		// Same null flagging as the overload above, without a maximum.
		boolean isNull = Double.isNaN(d) || d == Double.POSITIVE_INFINITY || d == Double.NEGATIVE_INFINITY;
		return new FloatData(d, isNull);
	}
	
	@Override
	public int checkResultType(Node operand1, Node operand2,ParseContext context) {
		int data1Type = operand1.getResultType();
		int data2Type = operand2.getResultType();
		// The parse-time rule differs from getResultType: integer over float or currency gives 1,
		// not the divisor's type, and float over 16 gives 16. Integer over integer stays 3.
		switch (data1Type) {
		case 1:
			switch(data2Type) {
			case 1:		return 1;
			case 3:		return 1;
			case 14:	return 1;
			case 16:	return 16;
			}
			break;
		case 3:
			switch(data2Type) {
			case 1:			return 1;
			case 3:			return 3;
			case 14:		return 1;
			case 16:		return 16;
			}
			break;
		case 14:
			switch(data2Type) {
			case 1:			return data2Type;
			case 3:			return 14;
			case 14:		return data2Type;
			case 16:		return 16;
			}
			break;
		case 16:			return 16;
		}
		
		return 15;
	}

	@Override
	public AbstractData getResult(AbstractData data1,
			AbstractData data2, DataManager dm) throws ExpressionException {
		// Missing operands raise ExpressionException here, not IllegalArgumentException.
		if (data1 == null || data2 == null) throw new ExpressionException("除法的两个操作数都不能为空");

		try {
			switch (data1.dataType) {
			case 1:
				switch (data2.dataType) {
				case 1: {
					// Null checks run before the zero test, so a null divisor is never read as a
					// number.
					if (data1.isNull) return data1;
					if (data2.isNull) return data2;
					// A zero divisor yields FloatData.NULL rather than an infinity.
					if (data2.getAsFloat() == 0.0D) return FloatData.NULL;
					return getFloat(data1.getAsFloat() / data2.getAsFloat());
				}
				case 3:
					if (data1.isNull) return data1;
					// A null integer divisor is converted to type 1 so the returned null matches
					// the float result.
					if (data2.isNull) return data2.convertTo(1);
					if (data2.getAsInt() == 0) return FloatData.NULL;
					return getFloat(data1.getAsFloat() / data2.getAsFloat());
				case 14:
					if (data1.isNull) return data1;
					if (data2.isNull) return data2.convertTo(1);
					// A currency divisor is tested for zero through its double value.
					if (data2.getAsCurrency().doubleValue() == 0.0D) return FloatData.NULL;
					return getFloat(data1.getAsFloat() / data2.getAsFloat());
				}
				break;
			case 3:
				switch (data2.dataType) {
				case 1:
					if (data1.isNull)
						return data1.convertTo(1);
					if (data2.isNull)
						return data2;
					if (data2.getAsFloat() == 0.0D) {
						return FloatData.NULL;
					} else {
						return getFloat(data1.getAsFloat() / data2.getAsFloat());
					}
				case 3:
					if (data1.isNull)
						return data1;
					if (data2.isNull)
						return data2;
					// A zero divisor returns IntData.NULL. Otherwise Java integer division
					// truncates toward zero, e.g. 7 / 2 gives 3 and -7 / 2 gives -3.
					if (data2.getAsInt() == 0)
						return IntData.NULL;
					return new IntData(data1.getAsInt() / data2.getAsInt());
				case 14:
					if (data1.isNull)
						return data1.convertTo(1);
					if (data2.isNull)
						return data2;
					if (data2.getAsCurrency().doubleValue() == 0.0D)
						return FloatData.NULL;
					return getFloat(data1.getAsFloat() / data2.getAsFloat());
				}
				break;
			case 14:
				switch (data2.dataType) {
				case 1:
					// Here the divisor's null is tested first, so when both are null the float
					// null is returned.
					if (data2.isNull)
						return data2;
					if (data1.isNull)
						return data1.convertTo(1);
					if (data2.getAsFloat() == 0.0D) {
						return FloatData.NULL;
					} else {
						return getFloat(data1.getAsFloat() / data2.getAsFloat());
					}
				case 3:
					if (data1.isNull) return data1;
					// A null integer divisor becomes a currency null, keeping the result at type
					// 14.
					if (data2.isNull) return data2.convertTo(14);
					if (data2.getAsInt() == 0) return CurrencyData.NULL;
					// Both sides are read as currency. The quotient keeps scale digits with
					// roundingMode, e.g. 10 / 3 at the defaults gives 3 followed by 32 threes
					// after the point.
					return new CurrencyData(data1.getAsCurrency().divide(
							data2.getAsCurrency(), scale, roundingMode));
				case 14:
					if (data1.isNull) return data1;
					if (data2.isNull) return data2;
					if (data2.getAsCurrency().doubleValue() == 0.0D) return CurrencyData.NULL;
					return new CurrencyData(data1.getAsCurrency().divide(
							data2.getAsCurrency(), scale, roundingMode));
				}
				break;
			default:
				break;
			}
		} catch (ArithmeticException e) {
			// getResultType does not use its DataManager, so null is passed. For example, currency
			// over integer gives a type-14 null.
			return DataType.getNullValue(getResultType(data1.dataType, data2.dataType, null));
		}

		// Reached for any pair outside 1, 3 and 14, including type-16 operands at run time.
		throw new DataTypeError();
	}

	@Override
	public String getJavaIsNullSign() {
		// In Java the quotient is null when either operand is null.
		return "||";
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		return true;
	}

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer,
			boolean isAssign, Node operand1, Node operand2) throws ExpressionException {
		// Operands are written without added parentheses around them.
		operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
		sqlBuffer.append(" / ");
		operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
	}
}
