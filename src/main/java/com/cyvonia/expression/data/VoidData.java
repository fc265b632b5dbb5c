/*
 * A single null value of type code 0, whose text is empty and whose object is null.
 */
package com.cyvonia.expression.data;

/**
 * 无值（类型0），例如省略的函数参数。
 */
public final class VoidData extends AbstractData {
	public static final VoidData VOID = new VoidData();

	private VoidData() {
		super(0, true, 0, null);
	}

	@Override
	public String getAsString() {
		return "";
	}

	@Override
	public Object getAsObject() {
		return null;
	}
}
