/*
 * Expression error raised when a value has the wrong type or cannot be converted.
 */
package com.cyvonia.expression.data;

import com.cyvonia.expression.ExpressionException;

/**
 * 数据类型不匹配或无法转换的错误。
 */
public class DataTypeError extends ExpressionException {
	private static final long serialVersionUID = 1L;

	public DataTypeError() {
		super("数据类型不匹配");
	}

	public DataTypeError(String message) {
		super(message);
	}
}
