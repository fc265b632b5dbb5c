/*
 * Checked exception for expression errors that can carry an opaque token marking where the error
 * occurred. The token is null for the two constructors that take none.
 */
package com.cyvonia.expression;

/**
 * 表达式异常。可以携带出错位置的标识（通常是一个Token），解析器据此补充位置信息。
 */
public class ExpressionException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Object errorToken;

	public ExpressionException(String message) {
		super(message);
		this.errorToken = null;
	}

	public ExpressionException(Throwable cause) {
		// The message is copied from the cause, so a null cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
		this.errorToken = null;
	}

	public ExpressionException(Object token, String message) {
		super(message);
		this.errorToken = token;
	}

	public ExpressionException(Object token, String message, Throwable cause) {
		super(message, cause);
		this.errorToken = token;
	}

	/**
	 * @return 出错位置的标识，没有时为null
	 */
	public Object getErrorToken() {
		return errorToken;
	}
}
