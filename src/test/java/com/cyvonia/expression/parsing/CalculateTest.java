/*
 * Runs calculation formulas that assign to [..] items and checks the stored values. The run helper
 * parses a formula into its list of expressions, computes each with a null context, and reads the
 * target back from the shared VariableManager. Further tests cover indirect items, read-only and
 * type errors, and fault-tolerant mode. A Grid finder is used to repeat a formula over table cells
 * through * and {..} row lists.
 */
package com.cyvonia.expression.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.nodes.Expression;
import com.cyvonia.expression.nodes.VariableDataNode;
import com.cyvonia.expression.var.Variable;
import com.cyvonia.expression.var.VariableManager;
import com.cyvonia.lists.IntList;
import java.util.List;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

/** Calculation formulas: assignments over variables, item sequences and loop ranges. */
class CalculateTest {
    private final Parser parser = new Parser();
    private final VariableManager vars = new VariableManager();

    CalculateTest() {
        parser.registerDataFinder(vars);
    }

    /**
     * One formula can expand to several expressions, and all of them are computed in order before
     * the variable is read.
     */
    private String run(String formula, String variable) throws Exception {
        for (Object calc : parser.parseCalcExpression(formula)) {
            ((Expression) calc).computeResult(null);
        }
        return vars.find(variable).getVarValue().getAsString();
    }

    @Test
    void assignsTypedVariables() throws Exception {
        // SYS_N12 is the only item with a value in the range SYS_N11 & SYS_N13 used by the last
        // assertion, so that sum plus 1 gives 13.
        vars.findOrCreate("SYS_N12").setVarValue(AbstractData.valueOf(12));
        vars.findOrCreate("SYS_S1").setVarValue(AbstractData.valueOf("SYS_N12"));
        // Both = and := assign. In the IF, only the ELSE branch assigns, which sets SYS_N2.
        assertEquals("3", run("[SYS_N1] = 1+2", "SYS_N1"));
        assertEquals("5", run("[SYS_N1] := 5", "SYS_N1"));
        assertEquals("2", run("IF 1<0 THEN [SYS_N1]=1 ELSE [SYS_N2]=2", "SYS_N2"));
        assertEquals("3", run("[SYS_I1] = 7/2", "SYS_I1"));
        assertEquals(3, vars.find("SYS_I1").getVarValue().dataType);
        assertEquals("1.25", run("[SYS_C1] = 1.25", "SYS_C1"));
        assertEquals(14, vars.find("SYS_C1").getVarValue().dataType);
        assertEquals("5", run("[SYS_S2] = 5", "SYS_S2"));
        assertEquals("2004-01-02", run("[SYS_D1] = DateValue(\"2004-1-2\")", "SYS_D1"));
        assertEquals("13", run("[SYS_N3] = [SYS_N11] & [SYS_N13] + 1", "SYS_N3"));
    }

    @Test
    void indirectItemReadsAReadOnlyVariable() throws Exception {
        Variable name = new Variable("NAME", 2);
        name.setVarValue(AbstractData.valueOf("SYS_N4"));
        name.setIsReadOnly(true);
        vars.add(name);
        vars.findOrCreate("SYS_N4").setVarValue(AbstractData.valueOf(9));
        // [[NAME]] reads the item named by NAME's value, SYS_N4 = 9, which gives 9 + 1 = 10. The
        // same indirection through the writable SYS_S1 fails to parse.
        assertEquals("10", run("[SYS_N5] = [[NAME]] + 1", "SYS_N5"));
        vars.findOrCreate("SYS_S1").setVarValue(AbstractData.valueOf("SYS_N4"));
        assertThrows(ParseException.class, () -> run("[SYS_N5] = [[SYS_S1]]", "SYS_N5"));
    }

    @Test
    void rejectsReadOnlyTargetsAndUnconvertibleValues() throws Exception {
        Variable constant = new Variable("K", 3);
        constant.setIsReadOnly(true);
        vars.add(constant);
        // Assigning to a read-only variable, assigning a string to a numeric variable, and a
        // formula with no assignment are each rejected while parsing.
        assertThrows(ExpressionException.class, () -> parser.parseCalcExpression("[K] = 1"));
        ParseException mismatch = assertThrows(ParseException.class, () -> parser.parseCalcExpression("[SYS_N1] = \"abc\""));
        assertTrue(mismatch.getMessage().contains("操作符与操作数不匹配"), mismatch.getMessage());
        assertThrows(ParseException.class, () -> parser.parseCalcExpression("1+1"));
    }

    @Test
    void faultTolerantModeSkipsMissingItems() throws Exception {
        // The parser starts in fault-tolerant mode, where an unknown target drops the formula and
        // yields an empty list. With the mode off, the same formula is an error.
        assertEquals(0, parser.parseCalcExpression("[NO_SUCH] = 1").size());
        parser.setFaultTolerantMode(false);
        ParseException missing = assertThrows(ParseException.class, () -> parser.parseCalcExpression("[NO_SUCH] = 1"));
        assertTrue(missing.getMessage().contains("找不到匹配的数据项"), missing.getMessage());
    }

    /** A caller's table T of 3 rows and 2 columns, each cell a float variable. */
    private static final class Grid implements DynamicDataFinder {
        final TreeMap<String, Variable> cells = new TreeMap<String, Variable>();

        public DynamicDataNode findItem(String table, String name) {
            return null;
        }

        public DynamicDataNode findItem(String table, int row, int col) {
            // Only table T with rows 1-3 and columns 1-2 exists. A cell's type-1 Variable is made
            // on first lookup and kept in cells, so later lookups share it and the test can read
            // back what was assigned.
            if (!"T".equals(table) || row < 1 || row > 3 || col < 1 || col > 2) {
                return null;
            }
            String key = row + "," + col;
            if (!cells.containsKey(key)) {
                cells.put(key, new Variable(key, 1));
            }
            return new VariableDataNode(cells.get(key));
        }

        private static IntList upTo(int n) {
            IntList list = new IntList();
            for (int i = 1; i <= n; i++) {
                list.add(i);
            }
            return list;
        }

        /**
         * findAllColRows returns the rows then the columns. findMatchRows and findMatchCols give
         * the rows for a column and the columns for a row.
         */
        public IntList[] findAllColRows(String table) {
            return "T".equals(table) ? new IntList[] {upTo(3), upTo(2)} : null;
        }

        public IntList findMatchRows(String table, int col) {
            return "T".equals(table) ? upTo(3) : null;
        }

        public IntList findMatchCols(String table, int row) {
            return "T".equals(table) ? upTo(2) : null;
        }
    }

    @Test
    void loopRangesRepeatTheFormulaOverCells() throws Exception {
        Grid grid = new Grid();
        Parser p = new Parser();
        p.registerDataFinder(grid);
        // {1,2} limits the rows to 1 and 2, so the 2 columns give 4 formulas. Without a list, the
        // 3 rows times 2 columns give 6. {1, 3~5} keeps only rows 1 and 3 of the three rows,
        // giving 2. T[2,*] = T[1,*] gives one formula per column.
        List calcs = p.parseCalcExpression("T[*,*] = 0 {1,2}");
        assertEquals(4, calcs.size());
        for (Object calc : calcs) {
            ((Expression) calc).computeResult(null);
        }
        StringBuilder values = new StringBuilder();
        for (String cell : grid.cells.keySet()) {
            values.append(cell).append('=').append(grid.cells.get(cell).getVarValue()).append(' ');
        }
        assertEquals("1,1=0 1,2=0 2,1=0 2,2=0 ", values.toString());

        assertEquals(6, p.parseCalcExpression("T[*,*] = 1").size());
        assertEquals(2, p.parseCalcExpression("T[*,1] = 5 {1, 3~5}").size());
        assertEquals(2, p.parseCalcExpression("T[2,*] = T[1,*]").size());
        // A non-numeric row list fails, and a * range is refused in an evaluation formula.
        assertThrows(ParseException.class, () -> p.parseCalcExpression("T[*,1] = 1 {x}"));
        assertThrows(ParseException.class, () -> p.parseEvalExpression("T[*,1]"));
    }
}
