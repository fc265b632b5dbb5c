/*
 * Exact decimal value backed by BigDecimal, with a null reference meaning null. Numeric getters on
 * the null return zero rather than failing.
 */
package com.cyvonia.expression.data;

import com.cyvonia.xlib.IComparator;

import java.math.BigDecimal;

/**
 * 货币数据（类型14），以BigDecimal保存。
 */
public class CurrencyData extends AbstractData implements INumberData {
	public static final CurrencyData NULL = new CurrencyData(null, 0, null);

	private final BigDecimal value;

	public CurrencyData(BigDecimal value) {
		this(value, 0, null);
	}

	public CurrencyData(BigDecimal value, double maxDouble) {
		this(value, maxDouble, null);
	}

	public CurrencyData(BigDecimal value, double maxDouble, IComparator<Object> comparator) {
		// maxDouble widens to the value's absolute size, e.g. -12.5 with 3 gives 12.5.
		super(14, value == null, value == null ? maxDouble : getMaxDouble(value.doubleValue(), maxDouble), comparator);
		this.value = value;
	}

	@Override
	public double getAsFloat() {
		return isNull ? 0 : value.doubleValue();
	}

	@Override
	public int getAsInt() {
		return isNull ? 0 : value.intValue();
	}

	@Override
	public BigDecimal getAsCurrency() {
		return isNull ? BigDecimal.ZERO : value;
	}

	@Override
	public boolean getAsBool() {
		return !isNull && value.signum() != 0;
	}

	@Override
	public String getAsString() {
		return isNull ? "" : value.toPlainString();
	}

	@Override
	public Object getAsObject() {
		return value;
	}

	/**
	 * 货币值按数值相等，不计小数位数（1.0等于1.00）
	 */
	@Override
	public boolean equals(Object obj) {
		// Two non-null currencies compare by numeric value; every other pair falls back to the
		// type-and-object check.
		if (obj instanceof CurrencyData && !isNull && !((CurrencyData) obj).isNull) {
			return value.compareTo(((CurrencyData) obj).value) == 0;
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// stripTrailingZeros gives 1.0 and 1.00 the same hash, matching equals. The null uses the
		// fixed 14.
		return isNull ? 14 : value.stripTrailingZeros().hashCode();
	}

	@Override
	public AbstractData negate() {
		// The null negates to itself.
		return isNull ? this : new CurrencyData(value.negate(), maxDouble, comparator);
	}
}
