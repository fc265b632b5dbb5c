/*
 * Exercises IDC, the identity-number functions and IsNull through parsed formulas, including their
 * Chinese aliases and the SQL form of IsNull.
 */
package com.cyvonia.expression.functions.misc;

import static com.cyvonia.expression.functions.Eval.expression;
import static com.cyvonia.expression.functions.Eval.isNull;
import static com.cyvonia.expression.functions.Eval.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.expression.tosql.DatabaseType;
import org.junit.jupiter.api.Test;

class MiscFunctionsTest {
    @Test
    void organisationCodeCheckCharacter() throws Exception {
        assertEquals("X", value("IDC(\"D2143569\")"));
        // For 00000001 the sum is 1*2 = 2 and 2 % 11 = 2, so the check is 9, which matches the
        // ninth character of 000000019.
        assertEquals("true", value("IDC(L$(\"000000019\",8))=R$(\"000000019\",1)"));
        assertEquals("", value("IDC(\"123\")"));
        // Str of a null date is null, so IDC returns a null string rather than "".
        assertTrue(isNull("IDC(Str(DateValue(\"x\")))"));
    }

    @Test
    void identityCardNumbers() throws Exception {
        assertEquals("11010519491231002X", value("IDCard18(\"110105491231002\")"));
        assertEquals("123", value("身份证转18位(\"123\")"));
        assertEquals("1949-12-31", value("IDCardDate(\"11010519491231002X\")"));
        assertEquals("1949-12-31", value("IDCardDate(\"110105491231002\")"));
        assertTrue(isNull("IDCardDate(\"110105199913310021\")"));
        assertEquals("true", value("IsIDCard(\"11010519491231002x\")"));
        // This number's 17-digit body has check character X, so a final 1 fails.
        assertEquals("false", value("IsIDCard(\"110105194912310021\")"));
        // Month 13 is not a date, so this 15-digit number fails even though it is all digits.
        assertEquals("false", value("IsIDCard(\"110105491331002\")"));
    }

    @Test
    void isNullFunction() throws Exception {
        assertEquals("false", value("IsNull(99.0+7)"));
        assertEquals("true", value("是否为空(DateValue(\"x\"))"));
        assertEquals(" ((99 + 7) IS NULL) ", expression("isnull(99.0+7)").convertToSQL(DatabaseType.DB2));
    }
}
