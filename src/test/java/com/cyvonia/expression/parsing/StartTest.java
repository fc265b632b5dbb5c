/*
 * Evaluates one calculation statement over variables in a VariableManager and checks that its
 * assignment lands in that manager as 1024.
 */
package com.cyvonia.expression.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.var.Variable;
import com.cyvonia.expression.var.VariableManager;
import org.junit.jupiter.api.Test;

/** The path that Parser.main (testParse) takes: a calculation over variables. */
class StartTest {
    @Test
    void calculationOverVariablesGives1024() throws Exception {
        Parser parser = new Parser();
        VariableManager vars = new VariableManager();
        parser.registerDataFinder(vars);
        // SYS_TTT is read-only and holds the text SYS_N12, which the double-bracket reference
        // [[SYS_TTT]] in the formula relies on.
        Variable var = new Variable("SYS_TTT", 2);
        var.setVarValue(AbstractData.valueOf("SYS_N12"));
        var.setIsReadOnly(true);
        vars.add(var);
        vars.findOrCreate("SYS_N12").setVarValue(AbstractData.valueOf(12));
        vars.findOrCreate("SYS_N14").setVarValue(AbstractData.valueOf(1000));

        // parseCalcExpression returns a list of statements, and the assignment takes effect only
        // when computeResult runs. Sys_N6 is then found as SYS_N6, so names match regardless of
        // case.
        Node node = (Node) parser.parseCalcExpression("IF 1=1 THEN [Sys_N6] = [[SYS_TTT]] + [Sys_N11] & [Sys_N15]").get(0);
        node.computeResult(null);

        assertEquals("1024", vars.find("SYS_N6").getVarValue().toString());
        assertEquals(1024.0, vars.find("SYS_N6").getVarValue().getAsFloat());
    }
}
