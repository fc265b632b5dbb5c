/*
 * Pins down the data-type rules the operators rely on: which type codes convert automatically, how
 * values convert, what typed null values look like, how float equality rounds, how currency
 * arithmetic stays exact and how values print. Expressions are evaluated with a null context, so
 * they use only literals and functions.
 */
package com.cyvonia.expression.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.parsing.Parser;
import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

/** The data-type rules that the operators rest on. */
class DataTypeRulesTest {
    private static AbstractData eval(String expression) throws Exception {
        return new Parser().parseEvalExpression(expression).computeResult(null);
    }

    @Test
    void conversionsBetweenTypeCodes() throws Exception {
        assertTrue(AbstractData.canAutoConvert(3, 1));
        assertTrue(AbstractData.canAutoConvert(1, 14));
        assertTrue(AbstractData.canAutoConvert(5, 2));
        assertTrue(AbstractData.canAutoConvert(16, 4));
        assertFalse(AbstractData.canAutoConvert(2, 1));
        assertFalse(AbstractData.canAutoConvert(4, 3));
        // isAssignable returns a bit set and only bit 0 is checked; it is set for 3 to 14 and
        // clear for 2 to 5.
        assertEquals(1, DefaultDataManager.getDefault().isAssignable(3, 14) & 1);
        assertEquals(0, DefaultDataManager.getDefault().isAssignable(2, 5) & 1);

        AbstractData f = new IntData(7).convertTo(1);
        assertEquals(1, f.dataType);
        assertEquals(7.0, f.getAsFloat());
        assertEquals(new BigDecimal("2.5"), new StringData("2.5").convertTo(14).getAsCurrency());
        // A date string with a one-digit month and day converts and then prints zero-padded.
        assertEquals("2004-04-05", new StringData("2004-4-5").convertTo(5).getAsString());
        // A string that is not a number fails conversion with DataTypeError instead of giving a
        // null.
        assertThrows(DataTypeError.class, () -> new StringData("abc").convertTo(1));
    }

    @Test
    void nullValuesKeepTheirTypeAndReadAsZero() throws Exception {
        for (int type : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 14, 16}) {
            AbstractData nv = DataType.getNullValue(type);
            assertEquals(type, nv.dataType);
            assertTrue(nv.isNull);
        }
        // Code 15 is the exception: it gives the shared ErrorData.ERROR instance rather than a
        // typed null.
        assertSame(ErrorData.ERROR, DataType.getNullValue(15));
        assertEquals("", IntData.NULL.getAsString());
        assertEquals(0, IntData.NULL.getAsInt());
        // Converting a null keeps it null while its type code changes to the target.
        AbstractData converted = IntData.NULL.convertTo(2);
        assertEquals(2, converted.dataType);
        assertTrue(converted.isNull);
        assertEquals("0", DataType.getZeroValue(3).toString());
    }

    @Test
    void floatEqualityToleratesRoundingThroughEqualsSign() throws Exception {
        // The first case misses 0 by about 2e-15 and still counts as equal, while 1.00001=1 is
        // false, so the tolerance lies between those gaps.
        assertTrue(eval("1.000000000000001-0.999999999999999=0").getAsBool());
        assertTrue(eval("0.1+0.2=0.3").getAsBool());
        assertFalse(eval("0.1+0.2=0.31").getAsBool());
        assertFalse(eval("1.00001=1").getAsBool());
    }

    @Test
    void currencyArithmeticIsExact() throws Exception {
        AbstractData sum = eval("Currency(0.1)+Currency(0.2)");
        assertEquals(14, sum.dataType);
        // compareTo ignores BigDecimal scale, so 0.3 and 0.30 both pass.
        assertEquals(0, new BigDecimal("0.3").compareTo(sum.getAsCurrency()));
        AbstractData mixed = eval("Currency(1.5)+2");
        assertEquals(14, mixed.dataType);
        assertEquals("3.5", mixed.toString());
        // Currency plus an integer stays type 14, but currency plus a fractional float gives type
        // 1.
        assertEquals(1, eval("Currency(1.5)+0.25").dataType);
    }

    @Test
    void valuesPrintAsTheirValue() throws Exception {
        // Whole floats print without a trailing .0.
        assertEquals("1024", new FloatData(1024.0).toString());
        assertEquals("2.5", new FloatData(2.5).toString());
        assertEquals("true", BoolData.TRUE.toString());
        assertEquals("abc", eval("\"ab\"+\"c\"").toString());
    }
}
