/*
 * Parses a formula with a new Parser and evaluates it with a null context, returning the text, the
 * null flag or the parsed expression for SQL conversion.
 */
package com.cyvonia.expression.functions;

import com.cyvonia.expression.nodes.Expression;
import com.cyvonia.expression.parsing.Parser;

/** Test helper: parses and evaluates a formula the way a caller does. */
public final class Eval {
    private Eval() {
    }

    public static String value(String formula) throws Exception {
        return expression(formula).computeResult(null).getAsString();
    }

    public static boolean isNull(String formula) throws Exception {
        return expression(formula).computeResult(null).isNull;
    }

    public static Expression expression(String formula) throws Exception {
        return new Parser().parseEvalExpression(formula);
    }
}
