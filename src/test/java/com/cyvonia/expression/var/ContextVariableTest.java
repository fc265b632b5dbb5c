/*
 * A ContextVariableManager given to a Parser supplies variable names at parse time. Each
 * computeResult call reads and writes values through the VariableManagerBase of the DataContext
 * passed in, so one parsed formula gives different results for different contexts.
 */
package com.cyvonia.expression.var;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.base.DataReaderManager;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.nodes.Expression;
import com.cyvonia.expression.parsing.Parser;
import org.junit.jupiter.api.Test;

/** Context variables: names from a ContextVariableManager, values from the DataContext. */
class ContextVariableTest {
    /**
     * Wraps a variable manager in a DataContext and returns null for the reader manager; these
     * formulas use variables only.
     */
    private static DataContext contextOf(final VariableManagerBase values) {
        return new DataContext() {
            public VariableManagerBase getVariableManager() {
                return values;
            }

            public DataReaderManager getDataReaderManager() {
                return null;
            }
        };
    }

    @Test
    void valuesComeFromTheContext() throws Exception {
        Parser parser = new Parser();
        ContextVariableManager names = new ContextVariableManager();
        Variable fixed = new Variable("RATE", 1);
        fixed.setIsReadOnly(true);
        names.add(fixed);
        parser.registerDataFinder(names);
        // SYS_N1 and sys_i3 are not declared in names yet still parse. sys_i3 is unset in both
        // contexts and adds nothing, so the results are 4*2 = 8 and 10*2 = 20.
        Expression formula = parser.parseEvalExpression("[SYS_N1] * 2 + [sys_i3]");

        VariableManager first = new VariableManager();
        first.findOrCreate("SYS_N1").setVarValue(AbstractData.valueOf(4));
        VariableManager second = new VariableManager();
        second.findOrCreate("SYS_N1").setVarValue(AbstractData.valueOf(10));
        assertEquals("8", formula.computeResult(contextOf(first)).getAsString());
        assertEquals("20", formula.computeResult(contextOf(second)).getAsString());

        // The assignment creates SYS_N2 in the context's manager, first, not in names: 4 + 1 = 5.
        Expression calc = (Expression) parser.parseCalcExpression("[SYS_N2] = [SYS_N1] + 1").get(0);
        calc.computeResult(contextOf(first));
        assertEquals("5", first.find("SYS_N2").getVarValue().getAsString());

        // RATE is known by name but has no value in the context, so it reads as null. Because it
        // is read-only, assigning to it fails already at parse time.
        assertTrue(parser.parseEvalExpression("[RATE]").computeResult(contextOf(first)).isNull);
        assertThrows(ExpressionException.class, () -> parser.parseCalcExpression("[RATE] = 1"));
    }
}
