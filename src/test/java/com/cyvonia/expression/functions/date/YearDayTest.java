/*
 * Checks YearDay by value, through its Chinese alias, on an unparseable date and as MySQL SQL.
 * 2004 is a leap year, so 1 February is day 32 and 31 December is day 366. DateValue("x") gives a
 * null that carries through to the result.
 */
package com.cyvonia.expression.functions.date;

import static com.cyvonia.expression.functions.Eval.expression;
import static com.cyvonia.expression.functions.Eval.isNull;
import static com.cyvonia.expression.functions.Eval.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.expression.tosql.DatabaseType;
import org.junit.jupiter.api.Test;

class YearDayTest {
    @Test
    void yearDay() throws Exception {
        assertEquals("32", value("YearDay(DateValue(\"2004-02-01\"))"));
        assertEquals("366", value("取年中日('2004-12-31')"));
        assertTrue(isNull("YearDay(DateValue(\"x\"))"));
        assertEquals(" DAYOFYEAR(CAST('2004-02-01' AS DATE)) ", expression("YearDay('2004-02-01')").convertToSQL(DatabaseType.MySQL));
    }
}
