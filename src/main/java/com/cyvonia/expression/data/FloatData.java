/*
 * Double value whose null form stores 0; the getters read the stored value directly.
 */
package com.cyvonia.expression.data;

import com.cyvonia.xlib.IComparator;

import java.math.BigDecimal;

/**
 * 浮点数据（类型1）。
 */
public class FloatData extends AbstractData implements INumberData {
	public static final FloatData NULL = new FloatData(0, true);

	private final double value;

	public FloatData(double value) {
		this(value, false, 0, null);
	}

	public FloatData(double value, double maxDouble) {
		this(value, false, maxDouble, null);
	}

	public FloatData(double value, boolean isNull) {
		this(value, isNull, 0, null);
	}

	public FloatData(double value, boolean isNull, double maxDouble) {
		this(value, isNull, maxDouble, null);
	}

	public FloatData(double value, boolean isNull, double maxDouble, IComparator<Object> comparator) {
		// A non-null value widens maxDouble to its absolute size.
		super(1, isNull, isNull ? maxDouble : getMaxDouble(value, maxDouble), comparator);
		this.value = isNull ? 0 : value;
	}

	@Override
	public double getAsFloat() {
		return value;
	}

	@Override
	public int getAsInt() {
		return (int) value;
	}

	@Override
	public BigDecimal getAsCurrency() {
		return BigDecimal.valueOf(value);
	}

	@Override
	public boolean getAsBool() {
		// NaN counts as true because it is not equal to 0.
		return value != 0;
	}

	/**
	 * 整数值不带小数部分，其它值不使用科学计数法
	 */
	@Override
	public String getAsString() {
		if (isNull) {
			return "";
		}
		// Whole numbers below 1e15 print without a decimal point, e.g. 3.0 gives "3". NaN never
		// passes this test, and infinities fail the size check.
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return Long.toString((long) value);
		}
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return Double.toString(value);
		}
		// Plain decimal text without an exponent, e.g. 0.1 gives "0.1" and 1e20 gives
		// "100000000000000000000".
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	@Override
	public Object getAsObject() {
		return isNull ? null : Double.valueOf(value);
	}

	@Override
	public AbstractData negate() {
		// The null negates to itself; other values keep maxDouble and the comparator.
		return isNull ? this : new FloatData(-value, false, maxDouble, comparator);
	}
}
