/*
 * Logical value with two shared instances plus a null. Its numeric views treat true as 1 and false
 * as 0.
 */
package com.cyvonia.expression.data;

import java.math.BigDecimal;

/**
 * 逻辑数据（类型4）。
 */
public class BoolData extends AbstractData {
	public static final BoolData TRUE = new BoolData(true);
	public static final BoolData FALSE = new BoolData(false);
	/**
	 * Its stored value is false, so getAsBool on the null returns false.
	 */
	public static final BoolData NULL = new BoolData(false, true);

	private final boolean value;

	public BoolData(boolean value) {
		this(value, false);
	}

	private BoolData(boolean value, boolean isNull) {
		super(4, isNull, 0, null);
		this.value = value;
	}

	@Override
	public boolean getAsBool() {
		return value;
	}

	@Override
	public double getAsFloat() {
		return value ? 1 : 0;
	}

	@Override
	public BigDecimal getAsCurrency() {
		return value ? BigDecimal.ONE : BigDecimal.ZERO;
	}

	@Override
	public String getAsString() {
		return isNull ? "" : Boolean.toString(value);
	}

	@Override
	public Object getAsObject() {
		return isNull ? null : Boolean.valueOf(value);
	}
}
