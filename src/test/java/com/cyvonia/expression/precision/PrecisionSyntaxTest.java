/*
 * Builds a fresh Parser from Parser.createPrecisionSyntax for each formula, with currency
 * variables SYS_C1 and SYS_C2. Checks how policies 0, 1 and 2 treat null operands, that currency
 * sums are exact and that division by zero gives null. Also checks that each value has the type
 * the parser checked.
 */
package com.cyvonia.expression.precision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.nodes.Expression;
import com.cyvonia.expression.parsing.ParseException;
import com.cyvonia.expression.parsing.Parser;
import com.cyvonia.expression.var.VariableManager;
import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

/** Parser.createPrecisionSyntax: each policy's null handling, and currency values. */
class PrecisionSyntaxTest {
    private static String eval(int policy, String formula) throws Exception {
        Parser parser = new Parser(Parser.createPrecisionSyntax(policy));
        VariableManager vars = new VariableManager();
        parser.registerDataFinder(vars);
        vars.findOrCreate("SYS_C1").setVarValue(new CurrencyData(new BigDecimal("0.1")));
        vars.findOrCreate("SYS_C2").setVarValue(new CurrencyData(new BigDecimal("0.2")));
        AbstractData result = parser.parseEvalExpression(formula).computeResult(null);
        // A null result is returned as the word null so tests can tell it apart from an empty
        // string.
        return result.isNull ? "null" : result.getAsString();
    }

    @Test
    void policiesHandleNullOperandsDifferently() throws Exception {
        // [SYS_N9] is an unset float variable, so it is null.
        assertEquals("1", eval(0, "[SYS_N9]+1"));
        assertEquals("null", eval(0, "[SYS_N9]*2"));
        assertEquals("1", eval(1, "[SYS_N9]+1"));
        assertEquals("0", eval(1, "[SYS_N9]*2"));
        assertEquals("null", eval(2, "[SYS_N9]+1"));
        assertEquals("null", eval(2, "[SYS_N9]*2"));
    }

    @Test
    void currencyIsExactAndDivisionByZeroIsNull() throws Exception {
        for (int policy = 0; policy <= 2; policy++) {
            // 0.1 + 0.2 gives exactly 0.3 because both are currency decimals; 10/4 gives 2.5, not
            // an integer quotient.
            assertEquals("0.3", eval(policy, "[SYS_C1]+[SYS_C2]"));
            assertEquals("null", eval(policy, "1/0"));
            assertEquals("2.5", eval(policy, "10/4"));
        }
        // A null float added to currency follows the policy too: 0.1 under policy 0, null under
        // policy 2.
        assertEquals("0.1", eval(0, "[SYS_C1]+[SYS_N9]"));
        assertEquals("null", eval(2, "[SYS_C1]+[SYS_N9]"));
        assertThrows(ParseException.class, () -> eval(0, "\"a\" * 2"));
    }

    @Test
    void valuesHaveTheCheckedType() throws Exception {
        Parser parser = new Parser(Parser.createPrecisionSyntax(0));
        for (String formula : new String[] {"5-2", "5+2", "1+\"abc\""}) {
            Expression e = parser.parseEvalExpression(formula);
            // The parser's checked type must equal the computed type, including for 1+"abc", which
            // yields the text 1abc.
            assertEquals(e.getResultType(), e.computeResult(null).dataType, formula);
        }
        assertEquals("true", eval(0, "1+\"abc\" = \"1abc\""));
    }
}
