/*
 * 32-bit integer value whose null form stores 0. Every numeric view is exact.
 */
package com.cyvonia.expression.data;

import com.cyvonia.xlib.IComparator;

import java.math.BigDecimal;

/**
 * 整数数据（类型3）。
 */
public class IntData extends AbstractData implements INumberData {
	public static final IntData NULL = new IntData(0, true, 0, null);

	private final int value;

	public IntData(int value) {
		this(value, false, 0, null);
	}

	public IntData(int value, double maxDouble) {
		this(value, false, maxDouble, null);
	}

	public IntData(int value, boolean isNull, double maxDouble, IComparator<Object> comparator) {
		// maxDouble widens to the absolute value, e.g. -7 with 3 gives 7.
		super(3, isNull, isNull ? maxDouble : getMaxDouble(value, maxDouble), comparator);
		this.value = isNull ? 0 : value;
	}

	@Override
	public double getAsFloat() {
		return value;
	}

	@Override
	public int getAsInt() {
		return value;
	}

	@Override
	public BigDecimal getAsCurrency() {
		return BigDecimal.valueOf(value);
	}

	@Override
	public boolean getAsBool() {
		// Any non-zero value is true.
		return value != 0;
	}

	@Override
	public String getAsString() {
		return isNull ? "" : Integer.toString(value);
	}

	@Override
	public Object getAsObject() {
		return isNull ? null : Integer.valueOf(value);
	}

	@Override
	public AbstractData negate() {
		// The null negates to itself; other values keep maxDouble and the comparator.
		return isNull ? this : new IntData(-value, false, maxDouble, comparator);
	}
}
