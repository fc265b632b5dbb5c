/*
 * Checks how a float deviation on an ExpressionSyntax changes comparison. One Parser evaluates
 * formulas while DefaultSyntaxInitializer.updateSyntaxDeviation changes that same syntax object
 * between steps, so each block depends on the deviation set just before it.
 */
package com.cyvonia.expression.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** A float deviation set on the syntax changes equality and the comparisons. */
class DeviationTest {
    /**
     * Evaluates with a null data context and returns the result as text.
     */
    private static String eval(Parser parser, String formula) throws Exception {
        return parser.parseEvalExpression(formula).computeResult(null).getAsString();
    }

    @Test
    void deviationWidensEquality() throws Exception {
        ExpressionSyntax syntax = new ExpressionSyntax();
        Parser.initDefaultSyntax(syntax, 0.01);
        Parser parser = new Parser(syntax);
        // Set through initDefaultSyntax, 0.01 widens = and ==: 1.005 differs from 1 by 0.005 and
        // counts as equal, while 1.02 differs by 0.02 and does not. Comparing a float with a
        // string is still a parse error.
        assertEquals("true", eval(parser, "1.005 = 1"));
        assertEquals("false", eval(parser, "1.02 == 1"));
        assertThrows(ParseException.class, () -> eval(parser, "1.005 = \"1\""));
        assertEquals("false", eval(parser, "1.005 >= 1.01"));

        // After updateSyntaxDeviation the ordering operators use the tolerance too: 1.01 - 1.005 =
        // 0.005 is within 0.01, so >= turns true and < false, where >= was false just before.
        DefaultSyntaxInitializer.updateSyntaxDeviation(syntax, 0.01);
        assertEquals("true", eval(parser, "1.005 >= 1.01"));
        assertEquals("false", eval(parser, "1.005 < 1.01"));
        assertEquals("false", eval(parser, "1.005 <> 1"));

        DefaultSyntaxInitializer.updateSyntaxDeviation(syntax, 0.0);
        assertEquals("false", eval(parser, "1.0000001 = 1"));
        assertEquals("true", eval(parser, "2.5 = 2.5"));

        // A null deviation is not exact equality: 1.005 = 1 is false, yet the rounding gap left by
        // the subtraction still compares equal to 0.
        DefaultSyntaxInitializer.updateSyntaxDeviation(syntax, null);
        assertEquals("false", eval(parser, "1.005 = 1"));
        assertEquals("true", eval(parser, "1.000000000000001-0.999999999999999=0"));
    }
}
