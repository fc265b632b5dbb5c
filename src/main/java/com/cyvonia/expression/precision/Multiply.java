/*
 * Multiplies operand pairs routed by the calculator. Currency pairs multiply as BigDecimal without
 * rounding, while integer and float pairs multiply as doubles and yield FloatData. A null operand
 * gives zero unless the calculator ignores nulls, in which case the result is null.
 */
package com.cyvonia.expression.precision;

import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.operators.Priority;

/** 乘法 */
public final class Multiply extends PrecisionOperator {
	
	public Multiply(ICalculator calculator) {
		super(calculator, "*", "乘以", Priority.Multiply);
	}

	@Override
	public String toString() {
		return "乘法";
	}
	
	@Override
	public CurrencyData calculateCurrency(AbstractData one,
			AbstractData other) throws DataTypeError {
		// BigDecimal.multiply keeps every digit, and the result scale is the sum of both scales:
		// 1.5 × 2.25 gives 3.375.
		return new CurrencyData(one.getAsCurrency().multiply(other.getAsCurrency()), 0, getCommonComparator(one.comparator, other.comparator));
	}
	
	@Override
	public FloatData calculateDouble(AbstractData one,
			AbstractData other) throws DataTypeError {
		return new FloatData(one.getAsFloat() * other.getAsFloat(), false, 0, getCommonComparator(one.comparator, other.comparator));
	}
	
	@Override
	public FloatData calculateInt(AbstractData one,
			AbstractData other) throws DataTypeError {
		// Even two integer operands multiply as doubles, so the result type is FloatData.
		return new FloatData(one.getAsFloat() * other.getAsFloat(), false, 0, getCommonComparator(one.comparator, other.comparator));
	}

	@Override
	public AbstractData calculateNull(AbstractData one,
			AbstractData other, int destType) throws DataTypeError {
		if (one.isNull) {
			if (other.isNull)//两个都是null值
				return getNull(destType);
			else if (ignoreNull())
				return getNull(destType);//忽略null值，返回null
			else
				return getZero(destType);//乘法中有null值，返回0
		} else if (other.isNull) {
			// With PositiveCalcuator, 5 * null yields the zero of destType; with
			// PrecisionCalculator it yields null.
			if (ignoreNull())
				return getNull(destType);//忽略null值，返回null
			else
				return getZero(destType);//乘法中有null值，返回0
		} else
			return null;
	}

	@Override
	protected boolean ignoreNull() {
		// Passing true makes the default calculator ignore nulls for multiplication.
		return calculator.ignoreNull(true);
	}

}
