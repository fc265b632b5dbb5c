/*
 * A single non-null error value that prints as #ERROR. Its numeric, logical and date getters keep
 * the throwing defaults.
 */
package com.cyvonia.expression.data;

/**
 * 错误值（类型15）：类型不匹配等无法得到结果的运算返回它，读取其值会抛出DataTypeError。
 */
public final class ErrorData extends AbstractData {
	public static final ErrorData ERROR = new ErrorData();

	private ErrorData() {
		super(15, false, 0, null);
	}

	@Override
	public String getAsString() {
		return "#ERROR";
	}

	@Override
	public Object getAsObject() {
		return null;
	}
}
