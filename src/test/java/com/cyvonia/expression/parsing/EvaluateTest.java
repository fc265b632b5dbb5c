/*
 * Runs formulas through Eval.value and Parser and checks the text of each result. The cases cover
 * arithmetic order, English and Chinese keywords, string escapes and comments, date and text
 * functions at their edges, and the null value of an empty formula. They also cover the positions
 * given in parse errors, comparisons with a type-7 variable, condition formulas, and the static
 * helpers that join condition text.
 */
package com.cyvonia.expression.parsing;

import static com.cyvonia.expression.functions.Eval.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.functions.date.DateDiff;
import com.cyvonia.expression.var.Variable;
import com.cyvonia.expression.var.VariableManager;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

/** Evaluation and condition formulas, and the condition text helpers. */
class EvaluateTest {
    @Test
    void evaluatesArithmeticLogicAndKeywords() throws Exception {
        // Division and multiplication go left to right: 40/-4 is -10, then times 10 gives -100.
        assertEquals("-100", value("40/-4*10"));
        assertEquals("7", value("1+2*3"));
        assertEquals("14", value("1.4e01"));
        assertEquals("1", value("7%3"));
        assertEquals("ab1", value("\"a\"+\"b\"+1"));
        assertEquals("false", value("datevalue(\"2004-04-05\") > '2004-4-14 12:3:4'"));
        // 真 is read as true, so !真 is false and the chain of three true tests joined by && and AND
        // decides the result.
        assertEquals("true", value("1==1 && 1<>2 AND NOT 1!=1 || !真"));
        assertEquals("2", value("如果 1>2 那么 1 否则 2"));
        assertEquals("b", value("IF 1>2 THEN \"a\" ELSE \"b\""));
        // Inside a string \b, \t, \n, \\ and \' are escapes, while \a is kept as a backslash
        // followed by a.
        assertEquals("\\a\b\tavb\\\nrrr'", value("\"\\a\\b\\tavb\\\\\\nrrr\\'\""));
        assertEquals("7", value("1+2 /* note */ *3 // tail"));
        // A trailing NUL character leaves the value unchanged; the preemptive timeout fails the
        // test rather than letting it hang if parsing does not stop there.
        assertEquals("3", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> value("1+2\0")));
    }

    @Test
    void testParseExamplesAfterTheBadLineEvaluate() throws Exception {
        assertEquals("true", value(" existchinese(\"i l''ov\\\"e you你 \") "));
        assertEquals("22", value("R$(\"22\",6)"));
        assertEquals("true", value("inlist(\"888\",\"7777\",\"7777\",\"888\",\"7777\",\"7777\",\"7777\")"));
        // 月 names the month period, and from 2004-01-01 to 2005-02-01 is 12 + 1 = 13 months, with
        // the later date given first.
        assertEquals("13", value("DateDiff(date(2005,2,1),date(2004,1,1),月)"));
        assertEquals("2004-04-05", value("datevalue(\"2004-04-05\")"));
        // Left takes the eight characters 2008-9-1, and the date comes back zero-padded.
        assertEquals("2008-09-01", value("DateValue(Left(\"2008-9-1 ABC\", 8))"));
    }

    @Test
    void functionsKeepTheirValueAtTheEdges() throws Exception {
        // Round takes -2.5 away from zero to -3; the next line checks that Round's result has type
        // code 3.
        assertEquals("-3", value("Round(-2.5)"));
        assertEquals(3, new Parser().parseEvalExpression("Round(2.6)").computeResult(null).dataType);
        // A negative count for Right gives the empty string rather than an error.
        assertEquals("", value("Right(\"abc\",-1)"));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 1970-01-02 and 1970-01-01 at midnight in that zone.
            assertEquals(1, DateDiff.callFunction(57600000L, -28800000L));
        } finally {
            // The default zone is restored in finally so later tests do not run in the changed
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void emptyInputGivesTheNullStringAndMistakesGivePositions() throws Exception {
        // An empty formula yields a null value of type code 2 instead of a parse error.
        AbstractData empty = new Parser().parseEvalExpression("").computeResult(null);
        assertEquals(2, empty.dataType);
        assertTrue(empty.isNull);
        // Positions are 1-based and inclusive: the mismatch covers all six characters of "aa">6,
        // and foo in 1 + foo spans 5 to 7.
        ParseException mismatch = assertThrows(ParseException.class, () -> value("\"aa\">6"));
        assertTrue(mismatch.getMessage().contains("位置(1~6)"), mismatch.getMessage());
        ParseException unknown = assertThrows(ParseException.class, () -> value("1 + foo"));
        assertTrue(unknown.getMessage().contains("位置(5~7)"), unknown.getMessage());
        // An unclosed parenthesis and an operator with no right operand are both rejected while
        // parsing.
        assertThrows(ParseException.class, () -> value("(1+2"));
        assertThrows(ParseException.class, () -> value("1+"));
    }

    @Test
    void sequentialOperatorWithoutLeftItemIsRejected() {
        // The message checked is the one for an operator with no valid data item on its left.
        ParseException ex = assertThrows(ParseException.class, () -> value("& 1"));
        assertTrue(ex.getMessage().contains("操作符匹配的数据项无效"), ex.getMessage());
    }

    @Test
    void objectValuesCompareWithEveryType() throws Exception {
        Parser parser = new Parser();
        VariableManager vars = new VariableManager();
        parser.registerDataFinder(vars);
        // Type code 7 with a null value. Comparing it by != or <> with a number or a string gives
        // true on either side; only comparing it with itself gives false.
        Variable object = new Variable("OBJ", 7);
        object.setVarValue(DataType.getNullValue(7));
        vars.add(object);
        for (String formula : new String[] {"[OBJ] != 1", "1 != [OBJ]", "[OBJ] <> \"a\"", "\"a\" <> [OBJ]"}) {
            assertEquals("true", parser.parseEvalExpression(formula).computeResult(null).getAsString(), formula);
        }
        assertEquals("false", parser.parseEvalExpression("[OBJ] <> [OBJ]").computeResult(null).getAsString());
    }

    @Test
    void conditionsAreBoolean() throws Exception {
        Parser parser = new Parser();
        // parseCondExpression treats an empty condition as true and rejects a formula whose value
        // is not boolean, such as 1+2.
        assertEquals("true", parser.parseCondExpression("").computeResult(null).getAsString());
        assertEquals("false", parser.parseCondExpression("2 > 3").computeResult(null).getAsString());
        assertThrows(ParseException.class, () -> parser.parseCondExpression("1+2"));
    }

    @Test
    void conditionTextHelpers() {
        // notCondition trims the text and wraps it in NOT (...), and gives null for text that is
        // only a comment.
        assertEquals("NOT (a>1)", Parser.notCondition(" a>1 "));
        assertNull(Parser.notCondition("// only a comment"));
        // andCondition and orCondition parenthesise each side and drop an empty side; the list
        // forms skip empty and null entries and give null for an empty list.
        assertEquals("(a) AND (b)", Parser.andCondition("a", "b"));
        assertEquals("b", Parser.andCondition("", "b"));
        assertEquals("(a) OR (b)", Parser.orCondition("a", "b"));
        assertEquals("(a) AND (b)", Parser.andConditions(Arrays.asList("a", "", "b")));
        assertEquals("(a)", Parser.orConditions(Arrays.asList("a", null)));
        assertNull(Parser.orConditions(Arrays.asList()));
    }
}
