/*
 * Subtracts operand pairs through the calculator's dispatch: currency with BigDecimal, integer
 * pairs with getAsInt into IntData, and float pairs as doubles. maxDouble and comparator are
 * merged from both sides. When nulls are kept, a null subtrahend returns the minuend and a null
 * minuend returns the negated subtrahend.
 */
package com.cyvonia.expression.precision;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.INumberData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.operators.Priority;

/** 减法 */
public final class Subtract extends PrecisionOperator {
	
	public Subtract(ICalculator calculator) {
		super(calculator, "-", "减去", Priority.Plus);
	}

	@Override
	public String toString() {
		return "减法";
	}
	
	@Override
	public CurrencyData calculateCurrency(AbstractData one,
			AbstractData other) throws DataTypeError {
		// subtract keeps the larger scale, so 5.00 − 1.5 gives 3.50.
		return new CurrencyData(one.getAsCurrency().subtract(other.getAsCurrency()), AbstractData.getMaxDouble(one.maxDouble, other.maxDouble), getCommonComparator(one.comparator, other.comparator));
	}
	
	@Override
	public FloatData calculateDouble(AbstractData one,
			AbstractData other) throws DataTypeError {
		return new FloatData(one.getAsFloat() - other.getAsFloat(), false, AbstractData.getMaxDouble(one.maxDouble, other.maxDouble), getCommonComparator(one.comparator, other.comparator));
	}
	
	@Override
	public IntData calculateInt(AbstractData one,
			AbstractData other) throws DataTypeError {
		return new IntData(one.getAsInt() - other.getAsInt(), false, AbstractData.getMaxDouble(one.maxDouble, other.maxDouble), getCommonComparator(one.comparator, other.comparator));
	}

	@Override
	public AbstractData calculateNull(AbstractData one,
			AbstractData other, int destType) throws DataTypeError {
		if (one.isNull) {
			// With nulls kept, null − 5 returns -5; if the subtrahend does not implement
			// INumberData, the result is null.
			if (ignoreNull() || other.isNull || !(other instanceof INumberData))//忽略null值、两个都是null值或减数不是数字时返回null
				return DataType.getNullValue(destType);
			else
				return ((INumberData) other).negate();//只被减数是null值，返回减数的相反数
		} else if (other.isNull) {
			if (ignoreNull())
				return DataType.getNullValue(destType);//忽略null值，返回null
			else
				return getData(one, destType);//只减数是null值，返回被减数
		} else
			return null;
	}

	@Override
	protected boolean ignoreNull() {
		// Passing false makes the default calculator keep nulls for subtraction.
		return calculator.ignoreNull(false);
	}

}
