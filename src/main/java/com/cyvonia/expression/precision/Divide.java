/*
 * Divides two operands through the calculator's type dispatch. A zero divisor gives a null value
 * instead of an error, and a null operand follows the calculator's null policy. Currency quotients
 * use BigDecimal with a fixed scale and rounding mode. Integer and float pairs both divide as
 * doubles, so integer division never truncates.
 */
package com.cyvonia.expression.precision;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.operators.Priority;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** 除法 */
public final class Divide extends PrecisionOperator {
	
	/**
	 * Currency quotients keep 32 decimal places, so 1 / 3 yields 0.333… with 32 threes.
	 */
	protected int scale = 32;
	/**
	 * HALF_UP rounds the last kept digit away from zero on a 5, so 2 / 3 ends in …667 at the 32nd
	 * place.
	 */
	protected RoundingMode roundingMode = RoundingMode.HALF_UP;
	
	public Divide(ICalculator calculator) {
		super(calculator, "/", "除以", Priority.Multiply);
	}

	@Override
	public String toString() {
		return "除法";
	}
	
	@Override
	public CurrencyData calculateCurrency(AbstractData one,
			AbstractData other) throws DataTypeError {
		BigDecimal divisor = other.getAsCurrency();
		// Zero is tested through the double value before BigDecimal.divide can be reached, so a
		// zero divisor returns the null currency value instead of throwing.
		if (divisor.doubleValue() == 0)
			return CurrencyData.NULL;
		else
			return new CurrencyData(one.getAsCurrency().divide(divisor, scale, roundingMode), 0, getCommonComparator(one.comparator, other.comparator));
	}
	
	@Override
	public FloatData calculateDouble(AbstractData one,
			AbstractData other) throws DataTypeError {
		// Both 0.0 and -0.0 compare equal to 0, so either gives null rather than an infinite
		// quotient.
		double od = other.getAsFloat();
		if (od == 0)
			return FloatData.NULL;
		else
			return new FloatData(one.getAsFloat() / od, false, 0, getCommonComparator(one.comparator, other.comparator));
	}
	
	@Override
	public FloatData calculateInt(AbstractData one,
			AbstractData other) throws DataTypeError {
		// Returns a FloatData even for two integers: 7 / 2 gives 3.5, not 3.
		double od = other.getAsFloat();
		if (od == 0)
			return FloatData.NULL;
		else
			return new FloatData(one.getAsFloat() / od, false, 0, getCommonComparator(one.comparator, other.comparator));
	}

	@Override
	public AbstractData calculateNull(AbstractData one,
			AbstractData other, int destType) throws ExpressionException {
		if (one.isNull) {
			if (other.isNull)//两个都是null值
				return getNull(destType);
			else if (ignoreNull())
				return getNull(destType);//忽略null值，返回null
			else
				return getZero(destType);//被除数是null值，返回0
		} else if (other.isNull) {
			// A null divisor gives null under either policy. Only a null dividend with a non-null
			// divisor depends on ignoreNull: it gives null when nulls are ignored and zero
			// otherwise.
			if (ignoreNull())
				return getNull(destType);//忽略null值，返回null
			else
				return getNull(destType);//除数是null值，返回null
		} else
			return null;
	}

	@Override
	protected boolean ignoreNull() {
		// Passing true means the default PrecisionCalculator ignores nulls for division.
		return calculator.ignoreNull(true);
	}

}
