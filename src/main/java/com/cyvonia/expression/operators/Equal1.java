/*
 * Equality operator that behaves exactly like Equal but carries a single equals character as its
 * sign.
 */
package com.cyvonia.expression.operators;

public class Equal1
extends Equal {
    public static final String SIGN = "=";

    public Equal1() {
        this.sign = SIGN;
    }

    public Equal1(boolean ignoreNull) {
        super(ignoreNull);
        this.sign = SIGN;
    }

    public Equal1(boolean ignoreNull, Double deviation) {
        super(ignoreNull, deviation);
        this.sign = SIGN;
    }
}
