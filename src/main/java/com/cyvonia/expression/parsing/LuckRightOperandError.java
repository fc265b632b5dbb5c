/*
 * Parse exception thrown during tree building when an operator needs a right operand but no node
 * follows it.
 */
package com.cyvonia.expression.parsing;

/**
 * 缺少右操作数的解析错误
 */
public class LuckRightOperandError extends ParseException {
    private static final long serialVersionUID = -4888046612734489670L;

    public LuckRightOperandError(String message) {
        super(message);
    }

    public LuckRightOperandError(Object token, String message) {
        super(token, message);
    }
}
