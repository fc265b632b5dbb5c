/*
 * Exercises the output paths of parsed formulas: convertToSQL for Oracle, SQL Server, DB2 and
 * MySQL, the SQL forms of functions, and Parser.testSQL's printed output. It also covers text made
 * through a Translator callback, constant folding by optimize, and a NodeVisitor walk. The sql
 * helper asserts that a formula can be converted before converting it.
 */
package com.cyvonia.expression.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.parsing.Parser;
import com.cyvonia.expression.tosql.DatabaseType;
import com.cyvonia.expression.var.VariableManager;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** SQL, text through a Translator, optimize and the visitor on parsed formulas. */
class TranslationTest {
    private final Parser parser = new Parser();

    private String sql(String formula, int db) throws Exception {
        Expression e = parser.parseEvalExpression(formula);
        assertTrue(e.canConvertToSQL(db), formula);
        return e.convertToSQL(db);
    }

    @Test
    void convertsToSqlForEachDatabase() throws Exception {
        // Unary minus is written as " - 2", and the operators keep the order they were written in.
        assertEquals("14 /  - 2 * 3", sql("14/-2*3", DatabaseType.MySQL));
        // Trailing whitespace is stripped from the Oracle output before comparing.
        assertEquals(" NOT(1 = 2)", sql("NOT 1=2", DatabaseType.Oracle).replaceAll("\\s+$", ""));
        // A single quote inside a string literal is doubled.
        assertEquals("'I''m' = 'x'", sql("\"I'm\"=\"x\"", DatabaseType.DB2));
        assertEquals(" (CASE WHEN 2 > 1 THEN 'a' ELSE 'b' END) ", sql("IF 2>1 THEN \"a\" ELSE \"b\"", DatabaseType.SQLServer));
        // A comparison used as an IF branch value becomes CASE WHEN ... THEN 1 ELSE 0 END.
        assertEquals(" (CASE WHEN 1 > 2 THEN CASE WHEN 1 < 2 THEN 1 ELSE 0 END ELSE CASE WHEN 2 < 3 THEN 1 ELSE 0 END END) ",
                sql("IF 1>2 THEN 1<2 ELSE 2<3", DatabaseType.MySQL));
        // String concatenation differs by database: CONCAT in MySQL, || in Oracle and + in SQL
        // Server. A number added to a string is CAST to a character type first.
        assertEquals(" CONCAT( LEFT('abc', 2), 'x') ", sql("Left(\"abc\",2)+\"x\"", DatabaseType.MySQL));
        assertEquals(" SUBSTR('abc', 1, 2) || 'x'", sql("Left(\"abc\",2)+\"x\"", DatabaseType.Oracle));
        assertEquals(" CONCAT('a', CAST(1 AS CHAR)) ", sql("\"a\"+1", DatabaseType.MySQL));
        assertEquals("'a'+CAST(1 AS NVARCHAR(1024))", sql("\"a\"+1", DatabaseType.SQLServer));
        // convertToEvalSQL wraps a top-level comparison in the same CASE form, so it yields a
        // value.
        assertEquals("CASE WHEN 1 < 2 THEN 1 ELSE 0 END",
                parser.parseEvalExpression("1<2").convertToEvalSQL(DatabaseType.MySQL));
        assertFalse(parser.parseEvalExpression("DateValue(\"2004-04-05\")").canConvertToSQL(DatabaseType.MySQL));
    }

    @Test
    void functionSqlGivesTheEvaluatedValue() throws Exception {
        assertEquals(" CURRENT DATE ", sql("Today()", DatabaseType.DB2));
        assertEquals(" CURRENT TIMESTAMP ", sql("Now()", DatabaseType.DB2));
        assertEquals(" (2.5) ", sql("Float(2.5)", DatabaseType.Oracle));
        assertEquals(" (2.5) ", sql("Currency(2.5)", DatabaseType.MySQL));
        // Int truncates toward zero by taking FLOOR of the absolute value times SIGN, so -2.7
        // gives -2.
        assertEquals(" (FLOOR(ABS( - 2.7)) * SIGN( - 2.7)) ", sql("Int(-2.7)", DatabaseType.Oracle));
        // Mid's start gets one added, so 1+1 becomes (1 + 1 + 1). Pos subtracts 1 from INSTR, so
        // "b" in "abc" gives 2 - 1 = 1.
        assertEquals(" SUBSTRING('abcdef', (1 + 1 + 1), 2) ", sql("Mid(\"abcdef\",1+1,2)", DatabaseType.MySQL));
        assertEquals(" ( INSTR('abc', 'b') - 1) ", sql("Pos(\"b\",\"abc\")", DatabaseType.Oracle));
        assertEquals(" ((7) % (3))  * 2", sql("Mod(7,3)*2", DatabaseType.SQLServer));
        // SQL Server counts characters as the DATALENGTH of an NVARCHAR divided by 2, while MySQL
        // uses CHAR_LENGTH.
        assertEquals(" (DATALENGTH(CAST('abc' AS NVARCHAR(MAX))) / 2) ", sql("Len(\"abc\")", DatabaseType.SQLServer));
        assertEquals(" CHAR_LENGTH('abc') ", sql("Len(\"abc\")", DatabaseType.MySQL));
    }

    @Test
    void testSqlRunsForTheFourDatabases() throws Exception {
        // testSQL prints to System.out, so its output is captured in a UTF-8 buffer. The original
        // stream is restored in finally even if one database throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            for (int db : new int[] {DatabaseType.Oracle, DatabaseType.SQLServer, DatabaseType.DB2, DatabaseType.MySQL}) {
                Parser.testSQL(db);
            }
        } finally {
            System.setOut(out);
        }
        assertTrue(buffer.toString("UTF-8").contains("(CASE WHEN 123 > 12 * 3 * 4 THEN 1 ELSE 0 END)"));
    }

    @Test
    void textComesBackThroughATranslator() throws Exception {
        String formula = "IF 1 > 2 THEN Left(\"abc\", 2) ELSE Str((1 + 2) * -3)";
        Expression e = parser.parseEvalExpression(formula);
        // A translator that returns false for every node keeps the default text, which puts IF on
        // several lines with four-space indents.
        assertEquals("if 1 > 2 then\n    Left(\"abc\", 2)\nelse\n    Str((1 + 2) * - 3)", e.toString((buffer, node) -> false));
        // Returning true after appending replaces that node's text; here constants of dataType 3
        // get a # prefix.
        String upper = e.toString((buffer, node) -> {
            if (node instanceof AbstractData && ((AbstractData) node).dataType == 3) {
                buffer.append('#').append(((AbstractData) node).getAsString());
                return true;
            }
            return false;
        });
        assertTrue(upper.startsWith("if #1 > #2 then"), upper);

        VariableManager vars = new VariableManager();
        Parser p = new Parser();
        p.registerDataFinder(vars);
        Expression items = p.parseEvalExpression("[SYS_N1] + 1");
        // A variable item's default text throws, so the callback has to supply the text, here
        // "N1".
        assertThrows(ExpressionException.class, () -> items.toString((buffer, node) -> false));
        assertEquals("N1 + 1", items.toString((buffer, node) -> {
            if (node instanceof VariableDataNode) {
                buffer.append("N1");
                return true;
            }
            return false;
        }));
    }

    @Test
    void optimizeFoldsConstants() throws Exception {
        // optimize folds 1+2*3 into a single StaticDataNode 7, and Left("abc",2) into "ab".
        Node folded = parser.parseEvalExpression("1+2*3").optimize(null);
        assertEquals("7", ((Expression) folded).getMainNode().toString((b, n) -> false));
        assertTrue(((Expression) folded).getMainNode() instanceof StaticDataNode);
        Node left = parser.parseEvalExpression("Left(\"abc\",2)").optimize(null);
        assertEquals("\"ab\"", left.toString((b, n) -> false));
        // A formula built only from Now() and Today() comes back as the same object. In the mixed
        // formula only 1 < 2 folds, into TRUE.
        Expression now = parser.parseEvalExpression("Now() > Today()");
        assertSame(now, now.optimize(null));
        Node mixed = parser.parseEvalExpression("Now() > Today() AND 1 < 2").optimize(null);
        assertEquals("Now() > Today() AND TRUE", mixed.toString((b, n) -> false));
    }

    @Test
    void visitorWalksTheTreeInOrder() throws Exception {
        Expression e = parser.parseEvalExpression("Left(\"abc\", 2) + (1)");
        StringBuilder trace = new StringBuilder();
        // enter appends '<' and the class name, and exit appends '>'. Returning null for the
        // FunctionNode skips its arguments and its exit, which is why the trace has five '<' but
        // four '>'.
        NodeVisitor<String, StringBuilder> visitor = new NodeVisitor<String, StringBuilder>() {
            public String enterGenaral(Node node, String parent, StringBuilder t) {
                t.append('<').append(node.getClass().getSimpleName());
                return node instanceof FunctionNode ? null : "x";
            }

            public String exitGenaral(Node node, String parent, String result, StringBuilder t) {
                t.append('>');
                return result;
            }
        };
        e.accept(visitor, "root", trace);
        assertEquals("<Expression<OperatorNode<FunctionNode<BracketNode<StaticDataNode>>>>", trace.toString());
    }
}
