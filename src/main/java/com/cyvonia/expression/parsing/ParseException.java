/*
 * Signals an error while parsing an expression, optionally tied to the token where it arose, and
 * passes every constructor through to ExpressionException.
 */
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;

/**
 * 表达式解析错误。
 */
public class ParseException extends ExpressionException {
    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }

    public ParseException(String message, Throwable cause) {
        // A message with a cause but no token passes null as the token.
        super(null, message, cause);
    }

    public ParseException(Object token, String message) {
        super(token, message);
    }

    public ParseException(Object token, String message, Throwable cause) {
        super(token, message, cause);
    }
}
