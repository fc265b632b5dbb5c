/*
 * Drives the parser with a DynamicDataFinder that answers table[field] items with FieldDataNode
 * objects. It checks how the modifiers after the field name are read: period shifts, dimension
 * restrictions and statistics. It also checks the query info gathered per field, master-dimension
 * conflicts, reading values through a DataContext, and SQL conversion. The Finder is registered in
 * the constructor, and JUnit makes a new instance for each test, so master dimensions set in one
 * test do not carry into another.
 */
package com.cyvonia.expression.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.base.DataReader;
import com.cyvonia.expression.base.DataReaderManager;
import com.cyvonia.expression.base.DimensionSet;
import com.cyvonia.expression.base.ExpressionQueryInfo;
import com.cyvonia.expression.base.FieldQueryInfo;
import com.cyvonia.expression.base.NameValueSet;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.executors.StatUnit;
import com.cyvonia.expression.parsing.DynamicDataFinder;
import com.cyvonia.expression.parsing.ParseException;
import com.cyvonia.expression.parsing.Parser;
import com.cyvonia.expression.tosql.DatabaseType;
import com.cyvonia.expression.var.VariableManagerBase;
import com.cyvonia.lists.IntList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Data items answered by a caller's finder with FieldDataNode, as a report engine does. */
class FieldItemsTest {
    /** T has the dimensions DWDM, DATATIME and XM, U only DWDM; D is T with DWDM fixed to "001". */
    private static final class Finder implements DynamicDataFinder {
        /**
         * The dimension type table is rebuilt on each lookup and maps DWDM, DATATIME and XM to 2,
         * 5 and 3. A field whose name starts with S gets result type 2, others 1, and an unknown
         * table gives null.
         */
        public DynamicDataNode findItem(String table, String field) {
            Hashtable<String, Integer> types = new Hashtable<String, Integer>();
            types.put("DWDM", 2);
            types.put("DATATIME", 5);
            types.put("XM", 3);
            int type = field.startsWith("S") ? 2 : 1;
            if ("T".equals(table)) {
                return new FieldDataNode(type, "T", field, new DimensionSet("DWDM", "DATATIME", "XM"), types);
            }
            if ("U".equals(table)) {
                // The table name "1U" is what appears, quoted, in the SQL output as "1U".B.
                return new FieldDataNode(type, "1U", field, new DimensionSet("DWDM"), types);
            }
            if ("D".equals(table)) {
                FieldDataNode node = new FieldDataNode(type, "T", field, new DimensionSet("DWDM", "DATATIME"), types);
                NameValueSet fixed = new NameValueSet();
                fixed.put("DWDM", "001");
                // Fixing DWDM through setNodeSpecification makes D[A] carry the restriction
                // DWDM="001" without the formula writing it.
                node.setNodeSpecification(null, fixed);
                return node;
            }
            return null;
        }

        /**
         * The row and column lookups are not used by these tests and return null.
         */
        public DynamicDataNode findItem(String table, int row, int col) {
            return null;
        }

        public IntList[] findAllColRows(String table) {
            return null;
        }

        public IntList findMatchRows(String table, int col) {
            return null;
        }

        public IntList findMatchCols(String table, int row) {
            return null;
        }
    }

    private final Parser parser = new Parser();

    FieldItemsTest() {
        parser.registerDataFinder(new Finder());
    }

    /**
     * Asserts that the formula yields exactly one query field, naming the formula in the failure
     * message, and returns that field.
     */
    private FieldQueryInfo info(String formula) throws Exception {
        ExpressionQueryInfo fields = parser.parseEvalExpression(formula).getFieldsInfo();
        assertEquals(1, fields.size(), formula);
        return fields.get(0);
    }

    /**
     * Looks up the FieldDataNode inside the parsed tree, so that its statistic and result type can
     * be inspected.
     */
    private FieldDataNode field(String formula) throws Exception {
        return (FieldDataNode) parser.parseEvalExpression(formula).getMainNode().findNode(FieldDataNode.class);
    }

    @Test
    void periodSpecifications() throws Exception {
        // Relative shifts such as +1年 and -2月 keep their sign, 上年 is read as -1年, and 季 is kept as
        // written. With no modifier, the period modifier is null.
        assertEquals("+1年", info("T[A, +1年]").getPeriodModifier().toString());
        assertEquals("-2月", info("T[A, -2月]").getPeriodModifier().toString());
        assertEquals("-1年", info("T[A, 上年]").getPeriodModifier().toString());
        assertEquals("季", info("T[A, 季]").getPeriodModifier().toString());
        assertNull(info("T[A]").getPeriodModifier());
        // U has only DWDM and no DATATIME, so a period shift on it fails at parse time with a
        // message containing the checked text.
        ExpressionException noPeriod = assertThrows(ExpressionException.class, () -> parser.parseEvalExpression("U[A, +1年]"));
        assertTrue(noPeriod.getMessage().contains("没有时期维度"), noPeriod.getMessage());
    }

    @Test
    void dimensionRestrictions() throws Exception {
        FieldQueryInfo fixed = info("T[A, DWDM=\"001\"]");
        assertEquals("001", fixed.getDimensionRestriction().get("DWDM"));
        // The restricted dimension is removed from the field's dimensions, which leaves DATATIME
        // and XM.
        assertEquals("[DATATIME, XM]", fixed.getDimensions().toString());
        assertEquals("001", info("D[A]").getDimensionRestriction().get("DWDM"));
        // DWDM=* lifts the restriction that the finder fixed on D. The restriction becomes null
        // and DWDM is back in the dimensions. Spaces around = and * are accepted.
        assertNull(info("D[A, DWDM=*]").getDimensionRestriction());
        assertEquals("[DWDM, DATATIME]", info("D[A, DWDM = * ]").getDimensions().toString());
        // Naming a dimension that U lacks fails both with a value (XM=1) and with *.
        ParseException unknown = assertThrows(ParseException.class, () -> parser.parseEvalExpression("U[A, XM=1]"));
        assertTrue(unknown.getMessage().contains("不存在维度“XM”"), unknown.getMessage());
        assertThrows(ParseException.class, () -> parser.parseEvalExpression("U[A, XM=*]"));
    }

    @Test
    void statisticSpecifications() throws Exception {
        StatisticInfo sum = field("T[A, SUM]").getStatisticInfo();
        assertEquals(StatUnit.STAT_KIND_SUM, sum.statKind);
        assertNull(sum.condNode);
        // Counting gives result type 3 regardless of the field's own type. The conditions after
        // the statistic are parsed into an Expression whose main node is an OperatorNode.
        FieldDataNode count = field("T[A, 计数, XM > 3, DWDM <> \"x\"]");
        assertEquals(3, count.getResultType());
        assertEquals(StatUnit.STAT_KIND_COUNT, count.getStatisticInfo().statKind);
        assertTrue(((Expression) count.getStatisticInfo().condNode).getMainNode() instanceof OperatorNode);
        // A field carrying a statistic is left out of getFieldsInfo, so T[A, MAX] + 1 lists no
        // fields.
        assertEquals(0, parser.parseEvalExpression("T[A, MAX] + 1").getFieldsInfo().size());
        // Two statistics in one item cannot be parsed.
        ParseException twice = assertThrows(ParseException.class, () -> parser.parseEvalExpression("T[A, SUM, MAX]"));
        assertTrue(twice.getMessage().contains("限定属性无法解析"), twice.getMessage());
    }

    @Test
    void queryInformationAndMasterDimensions() throws Exception {
        // The range T[N01] & T[N03] expands to N01, N02 and N03, so four fields are listed and the
        // fourth is N02. The first field prints with its -1年 shift.
        ExpressionQueryInfo fields = parser.parseEvalExpression("T[A01,上年] + T[N01] & T[N03]").getFieldsInfo();
        assertEquals(4, fields.size());
        assertEquals("T.A01 -1年", fields.get(0).toString());
        assertEquals("T.N02", fields.get(3).toString());
        // A calculation formula records its assignment target as the write field, here S1.
        Expression calc = (Expression) parser.parseCalcExpression("T[S1] = T[S2] + \"x\"").get(0);
        assertEquals("S1", calc.getWriteField().fieldName);

        // With master dimensions DWDM and DATATIME, T and U combine in one formula. With only
        // DWDM, a period shift on T is rejected. With DWDM and XM, restricting DWDM on T next to U
        // fails with a message containing 笛卡尔积.
        parser.setMasterDimensions(new DimensionSet("DWDM", "DATATIME"));
        assertEquals(2, parser.parseEvalExpression("T[A] + U[B]").getFieldsInfo().size());
        parser.setMasterDimensions(new DimensionSet("DWDM"));
        assertThrows(ExpressionException.class, () -> parser.parseEvalExpression("T[A, +1年]"));
        parser.setMasterDimensions(new DimensionSet("DWDM", "XM"));
        ExpressionException cartesian = assertThrows(ExpressionException.class,
                () -> parser.parseEvalExpression("T[A, DWDM=\"1\"] + U[B]"));
        assertTrue(cartesian.getMessage().contains("笛卡尔积"), cartesian.getMessage());
    }

    @Test
    void statisticsAndReadersReadThroughTheContext() throws Exception {
        FieldDataNode item = field("T[A, SUM]");
        // The readers are keyed by the field's uniqueNumber, and the context's DataReaderManager
        // looks them up by that key. That lets the SUM statistic's value node read 2.5 through the
        // context.
        final Map<Long, DataReader> readers = new HashMap<Long, DataReader>();
        readers.put(item.getFieldQueryInfo().uniqueNumber, new DataReader() {
            public int getDataType() {
                return 1;
            }

            public AbstractData readData() {
                return AbstractData.valueOf(2.5);
            }
        });
        DataContext context = new DataContext() {
            public VariableManagerBase getVariableManager() {
                return null;
            }

            public DataReaderManager getDataReaderManager() {
                return readers::get;
            }
        };
        assertEquals("2.5", item.getStatisticInfo().valueNode.computeResult(context).getAsString());
        // A DataReaderNode wraps the reader directly and takes its type 1, so it computes without
        // a context and null is passed.
        DataReaderNode reader = new DataReaderNode(readers.get(item.getFieldQueryInfo().uniqueNumber));
        assertEquals(1, reader.getResultType());
        assertEquals("2.5", reader.computeResult(null).getAsString());
    }

    @Test
    void plainFieldsConvertToSql() throws Exception {
        // Plain fields become table.field SQL: the "1U" name is quoted and N01 & N03 expands into
        // a sum. A period-shifted field cannot be converted.
        assertEquals("T.A + \"1U\".B", parser.parseEvalExpression("T[A] + U[B]").convertToSQL(DatabaseType.MySQL));
        assertEquals("T.N01 + T.N02 + T.N03", parser.parseEvalExpression("T[N01] & T[N03]").convertToSQL(DatabaseType.Oracle));
        assertFalse(parser.parseEvalExpression("T[A, +1年]").canConvertToSQL(DatabaseType.MySQL));
    }
}
