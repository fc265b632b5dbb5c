/*
 * Registers IfNull, IfThen, Mod and one of two Like operators into a default ExpressionSyntax and
 * evaluates formulas with them. Compares the case-insensitive Like from the util package with the
 * case-sensitive Like from the operators package.
 */
package com.cyvonia.expression.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyvonia.expression.operators.Operator;
import com.cyvonia.expression.parsing.ExpressionSyntax;
import com.cyvonia.expression.parsing.ParseException;
import com.cyvonia.expression.parsing.Parser;
import com.cyvonia.expression.util.function.IfNull;
import com.cyvonia.expression.util.function.IfThen;
import com.cyvonia.expression.util.operator.Mod;
import org.junit.jupiter.api.Test;

/** Functions and operators that a caller registers into its own syntax. */
class ExtrasTest {
    /**
     * The Like operator is passed in so both tests share the same syntax apart from it.
     */
    private static Parser parserWith(Operator like) {
        ExpressionSyntax syntax = new ExpressionSyntax();
        Parser.initDefaultSyntax(syntax);
        syntax.registerFunction(new IfNull());
        syntax.registerFunction(new IfThen());
        syntax.registerOperator(like);
        syntax.registerOperator(new Mod());
        return new Parser(syntax);
    }

    private static String eval(Parser parser, String formula) throws Exception {
        return parser.parseEvalExpression(formula).computeResult(null).getAsString();
    }

    @Test
    void registeredExtrasEvaluate() throws Exception {
        Parser parser = parserWith(new com.cyvonia.expression.util.operator.Like());
        // DateValue of text that is not a date gives null here, so IfNull falls back to Today().
        assertEquals("true", eval(parser, "IfNull(DateValue(\"x\"), Today()) = Today()"));
        assertEquals("1", eval(parser, "IfNull(1, 2)"));
        assertEquals("b", eval(parser, "IfThen(1>2, \"a\", \"b\")"));
        assertEquals("1", eval(parser, "7 MOD 3"));
        // MOD keeps the fraction: 7.5 MOD 2 is 1.5.
        assertEquals("1.5", eval(parser, "7.5 MOD 2"));
        // In this Like, ? matches one character and % any run, and case is ignored; a number on
        // the right is rejected while parsing.
        assertEquals("true", eval(parser, "\"abcdef\" LIKE \"ab?d%\""));
        assertEquals("true", eval(parser, "\"ABC\" LIKE \"abc\""));
        assertEquals("false", eval(parser, "\"xbc\" LIKE \"ab%\""));
        assertThrows(ParseException.class, () -> eval(parser, "\"a\" LIKE 1"));
    }

    @Test
    void plainLikeIsCaseSensitive() throws Exception {
        Parser parser = parserWith(new com.cyvonia.expression.operators.Like());
        assertEquals("true", eval(parser, "\"abcdef\" LIKE \"ab%\""));
        assertEquals("false", eval(parser, "\"ABC\" LIKE \"abc\""));
        // + and parentheses in the pattern match themselves, so "ab" does not match a+b.
        assertEquals("true", eval(parser, "\"a+b(1)\" LIKE \"a+b(%)\""));
        assertEquals("false", eval(parser, "\"ab\" LIKE \"a+b\""));
    }
}
