/*
 * Parses check formulas against a VariableManager holding SYS_N1=5 and SYS_N2=7. The check helper
 * runs each parsed CheckExpression and records what the listener receives as
 * number|formula|description|details strings. The constructor registers the finder before any
 * parse, so the [SYS_...] items resolve.
 */
package com.cyvonia.expression.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.parsing.ParseException;
import com.cyvonia.expression.parsing.Parser;
import com.cyvonia.expression.var.VariableManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Check formulas report failing checks with their data items to the listener. */
class CheckTest {
    private final Parser parser = new Parser();
    private final List<String> reports = new ArrayList<String>();

    CheckTest() throws Exception {
        VariableManager vars = new VariableManager();
        parser.registerDataFinder(vars);
        vars.findOrCreate("SYS_N1").setVarValue(AbstractData.valueOf(5));
        vars.findOrCreate("SYS_N2").setVarValue(AbstractData.valueOf(7));
    }

    /**
     * parseCheckExpression returns a list, and the number and description are set on each check
     * before runCheck so the report carries them.
     */
    private void check(String formula, String dataItems) throws Exception {
        for (Object parsed : parser.parseCheckExpression(formula, dataItems)) {
            CheckExpression check = (CheckExpression) parsed;
            check.setNumber(42);
            check.setDescription("N1 must exceed N2");
            check.runCheck(null, (number, expression, description, details) ->
                    reports.add(number + "|" + expression + "|" + description + "|" + details));
        }
    }

    @Test
    void failingCheckReportsItsItems() throws Exception {
        check("[SYS_N1] > [SYS_N2]", "[SYS_N1];[SYS_N2]");
        check("[SYS_N1] > [SYS_N2]", null);
        check("[SYS_N1] > [SYS_N2]", "[SYS_N1];;[SYS_N2]+1");
        check("[SYS_N1] < [SYS_N2]", null);
        // Only the three failing checks report; 5 < 7 passes and adds nothing. With null items the
        // details still list both items. With "[SYS_N1];;[SYS_N2]+1", the empty part between the
        // semicolons adds nothing, and the expression item is shown with its computed value 7 + 1
        // = 8.
        assertEquals("[42|[SYS_N1] > [SYS_N2]|N1 must exceed N2|[SYS_N1]=5;[SYS_N2]=7, "
                + "42|[SYS_N1] > [SYS_N2]|N1 must exceed N2|[SYS_N1]=5;[SYS_N2]=7, "
                + "42|[SYS_N1] > [SYS_N2]|N1 must exceed N2|[SYS_N1]=5;[SYS_N2]+1=8]", reports.toString());
    }

    @Test
    void checkMustBeBooleanAndItemsSeparatedBySemicolons() {
        // A non-boolean formula is rejected, and so is an item list separated by a space instead
        // of ';'.
        assertThrows(ParseException.class, () -> check("[SYS_N1] + 1", null));
        assertThrows(ParseException.class, () -> check("[SYS_N1] > 1", "[SYS_N1] [SYS_N2]"));
    }
}
