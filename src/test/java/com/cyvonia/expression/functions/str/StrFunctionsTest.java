/*
 * Checks the string functions by evaluating formula text through Eval's value, isNull and
 * expression helpers, covering results, alternate names, null arguments and SQL output.
 * Str(DateValue("x")) is the formula used to feed a null string argument, and each such case is
 * asserted to give null or false.
 */
package com.cyvonia.expression.functions.str;

import static com.cyvonia.expression.functions.Eval.expression;
import static com.cyvonia.expression.functions.Eval.isNull;
import static com.cyvonia.expression.functions.Eval.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.expression.tosql.DatabaseType;
import org.junit.jupiter.api.Test;

class StrFunctionsTest {
    @Test
    void left() throws Exception {
        // Left takes the first n characters. A count past the length gives the whole string ("ab"
        // with 6 gives "ab"), and 0 gives the empty string. The L$ and 左串 spellings must give the
        // same results as Left.
        assertEquals("1234", value("Left(\"123456789\",4)"));
        assertEquals("ab", value("Left(\"ab\",6)"));
        assertEquals("", value("Left(\"ab\",0)"));
        assertEquals(value("Left(\"123456789\",4)"), value("L$(\"123456789\",4)"));
        assertEquals("12", value("左串(\"123\",2)"));
        assertTrue(isNull("Left(Str(DateValue(\"x\")),2)"));
        // Oracle gets SUBSTR starting at position 1, while MySQL gets LEFT. The leading space is
        // part of the expected SQL text.
        assertEquals(" SUBSTR('abc', 1, 2)", expression("Left(\"abc\",2)").convertToSQL(DatabaseType.Oracle));
        assertEquals(" LEFT('abc', 2)", expression("L$(\"abc\",2)").convertToSQL(DatabaseType.MySQL));
    }

    @Test
    void existChinese() throws Exception {
        assertEquals("true", value("ExistChinese(\"i love you你\")"));
        assertEquals("false", value("含有中文(\"i love you\")"));
        assertTrue(isNull("ExistChinese(Str(DateValue(\"x\")))"));
    }

    @Test
    void inList() throws Exception {
        assertEquals("true", value("InList(\"888\",\"7777\",\"888\")"));
        assertEquals("false", value("inlist(\"88\",\"7777\",\"888\")"));
        assertEquals("'1' IN ('0', '1')", expression("InList(\"1\",\"0\",\"1\")").convertToSQL(DatabaseType.SQLServer));
    }

    @Test
    void isDigitAndIsVaild() throws Exception {
        assertEquals("true", value("IsDigit(\"000123\")"));
        assertEquals("false", value("IsDigit(\"12a\")"));
        // An empty string does not count as digits. IsVaild is true for " a " with padding, but
        // false for whitespace-only text and for a null argument.
        assertEquals("false", value("IsDigit(\"\")"));
        assertEquals("true", value("IsVaild(\" a \")"));
        assertEquals("false", value("IsVaild(\"  \")"));
        assertEquals("false", value("IsVaild(Str(DateValue(\"x\")))"));
    }

    @Test
    void formatNum() throws Exception {
        assertEquals("1,234.57", value("FormatNum(1234.567,\"#,##0.00\")"));
        assertEquals("0012", value("FormatNum(12,\"0000\")"));
        // Without a pattern, FormatNum gives the same grouped two-decimal text as "#,##0.00".
        assertEquals("1,234.57", value("FormatNum(1234.567)"));
    }

    @Test
    void chineseNumbers() throws Exception {
        assertEquals("二〇〇五年", value("ChineseStr(\"2005年\")"));
        // Zeros inside the number become a single 零 between units: 10203 gives 一万零二百零三 and
        // 100000001 gives 一亿零一. Negatives get the 负 prefix, and 0 alone gives 零.
        assertEquals("一万零二百零三", value("ChineseDigitUnit(10203)"));
        assertEquals("负十五", value("ChineseDigitUnit(-15)"));
        assertEquals("一亿零一", value("ChineseDigitUnit(100000001)"));
        assertEquals("零", value("数值转中文(0)"));
        assertTrue(isNull("ChineseStr(Str(DateValue(\"x\")))"));
    }
}
