/*
 * A ParseException subtype with no state of its own; its four constructors pass a message, a
 * cause, both, or a token with a message straight to ParseException.
 */
package com.cyvonia.expression.parsing;

/**
 * 数据项不存在
 */
public class DataItemDoesNotExistException extends ParseException {

    private static final long serialVersionUID = -2099668461266537949L;


    public DataItemDoesNotExistException(String message) {
        super(message);
    }


    public DataItemDoesNotExistException(Throwable cause) {
        super(cause);
    }


    public DataItemDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }


    public DataItemDoesNotExistException(Object token, String message) {
        super(token, message);
    }

}
