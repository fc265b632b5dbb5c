/*
 * Compares the Java code emitted by generateJavaCode with what computeResult computes.
 * runGenerated wraps a node's code in a class with a static run method, compiles it with the
 * system compiler into the JUnit temp directory, then loads and invokes it. assertSameValue
 * converts the run result back to AbstractData and compares it with the computed value. The
 * formulas cover operators, string escapes, a call of each function listed by the default syntax,
 * context variables, assignments and a null-ignoring Plus.
 */
package com.cyvonia.expression.nodes;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.operators.Plus;
import com.cyvonia.expression.parsing.ExpressionSyntax;
import com.cyvonia.expression.parsing.Parser;
import com.cyvonia.expression.var.ContextVariableManager;
import com.cyvonia.expression.var.VariableManager;
import com.cyvonia.expression.var.VariableManagerBase;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** Generated Java code compiles and computes what computeResult computes. */
class JavaCodeTest {
    @TempDir
    Path dir;

    /**
     * Numbers the generated classes, so each class written into the same temp directory during one
     * test gets a distinct name.
     */
    private int classes = 0;

    private Object runGenerated(Expression e, VariableManagerBase variableManager) throws Exception {
        // generateID must run before code is emitted, because the variable names v<ID> and n<ID>
        // are built from the node IDs; a main node with ID 3, for example, uses v3 and n3.
        e.generateID();
        Node main = e.getMainNode();
        StringWriter code = new StringWriter();
        PrintWriter writer = new PrintWriter(code);
        main.generateJavaCode(writer, main.getID(), false);
        writer.flush();
        String name = "Gen" + (++classes);
        // The wrapper declares the main value with its raw type and default, and a null flag that
        // starts true, before the emitted code. run returns null if the flag is still set
        // afterwards, and otherwise the boxed value.
        String source = "import com.cyvonia.expression.data.AbstractData;\n"
                + "import com.cyvonia.expression.var.*;\n"
                + "import java.math.BigDecimal;\n"
                + "public class " + name + " {\n"
                + "public static Object run(VariableManagerBase variableManager) throws Exception {\n"
                + DataType.getRawType(main.getResultType()) + " v" + main.getID() + " = "
                + DataType.getRawDefault(main.getResultType()) + "; boolean n" + main.getID() + " = true;\n"
                + code
                + "return n" + main.getID() + " ? null : (Object) v" + main.getID() + ";\n}\n}\n";
        Path file = dir.resolve(name + ".java");
        Files.write(file, source.getBytes(StandardCharsets.UTF_8));
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // compiler.run with null streams uses the standard streams. The test's class path lets the
        // generated source import the library classes. A non-zero status fails with the source as
        // the message.
        int status = compiler.run(null, null, null, "-classpath", System.getProperty("java.class.path"),
                "-d", dir.toString(), file.toString());
        assertEquals(0, status, source);
        // The parent loader is the test's own loader, so the generated class sees the same
        // VariableManagerBase class as the caller.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, getClass().getClassLoader())) {
            Method run = loader.loadClass(name).getMethod("run", VariableManagerBase.class);
            // run is static, so the invoke target is null.
            return run.invoke(null, variableManager);
        }
    }

    private void assertSameValue(String formula) throws Exception {
        Expression e = new Parser().parseEvalExpression(formula);
        // The value from computeResult with a null context is what the generated code must match.
        AbstractData expected = e.computeResult(null);
        Object generated = runGenerated(e, null);
        // A null result becomes the type's null value, and a Long goes to valueOf(Long). Any other
        // boxed type is mapped to its primitive class and valueOf is found by reflection; a Double
        // result, for example, calls valueOf(double).
        AbstractData actual = generated == null ? DataType.getNullValue(e.getResultType())
                : generated instanceof Long ? AbstractData.valueOf((Long) generated)
                : (AbstractData) AbstractData.class.getMethod("valueOf", primitive(generated.getClass()))
                        .invoke(null, generated);
        // Compared with compareTo rather than equals, so the two AbstractData values need only
        // compare equal.
        assertEquals(0, expected.compareTo(actual), formula + " gives " + expected + ", generated " + actual);
    }

    private static Class<?> primitive(Class<?> type) throws Exception {
        // String and BigDecimal are passed as they are, and other boxed classes give their
        // primitive through the static TYPE field.
        return type == String.class || type == BigDecimal.class ? type : (Class<?>) type.getField("TYPE").get(null);
    }

    /** Sample arguments by parameter type; type 0 (any) is tried as int, float and currency. */
    private static String sample(Function f, int index, String any) {
        // Parameter type 0 takes the value tried in this pass, type 1 gets 1234.567, type 3 gets 2
        // and type 5 gets a Date(...) call. Other types use a string chosen by function name plus
        // parameter index, so "DateValue0" is DateValue's first argument, with "abc" for any
        // unlisted one.
        switch (f.getParameter(index).dataType) {
            case 0: return any;
            case 1: return "1234.567";
            case 3: return "2";
            case 5: return "Date(2021,3,4)";
            default:
                switch (f.getName() + index) {
                    case "DateValue0": return "\"2021-3-4\"";
                    case "DateValue1": return "\"yyyy-M-d\"";
                    case "DateDiff2": return "\"月\"";
                    case "FormatDate1": return "\"yyyy/MM/dd\"";
                    case "FormatNum1": return "\"0.0\"";
                    case "Val0": return "\"12.5\"";
                    case "IDC0": return "\"D2143569\"";
                    case "IDCard180": case "IDCardDate0": case "IsIDCard0": return "\"11010519491231002X\"";
                    default: return "\"abc\"";
                }
        }
    }

    @Test
    void generatedCodeComputesTheSameValue() throws Exception {
        assertSameValue("1+2*3");
        assertSameValue("IF 2>1 THEN \"a\" ELSE \"b\"");
        assertSameValue("Left(\"abc\",2)+\"x\"");
        assertSameValue("(7 - 2) * 3 > 14 AND NOT 1 > 2");
        // The string literal holds an escaped quote, a backslash and a newline, so the generated
        // Java literal must keep these escapes to give the same value.
        assertSameValue("\"a\\\"b\\\\c\\n\" + \"x\"");
    }

    @Test
    void functionCallsAndComparisonsComputeTheSameValue() throws Exception {
        List<Function> functions = new ArrayList<>();
        Parser.DEFAULT_SYNTAX.listFunctions(functions);
        Set<String> formulas = new LinkedHashSet<>();
        for (Function f : functions) {
            // Each function is called once for each of the three values tried on type-0
            // parameters. The LinkedHashSet drops identical calls from functions without type-0
            // parameters and keeps the insertion order.
            for (String any : new String[] {"7", "2.75", "Currency(2.5)"}) {
                StringJoiner call = new StringJoiner(",", f.getName() + "(", ")");
                for (int i = 0; i < f.getParameterCount(); i++) {
                    call.add(sample(f, i, any));
                }
                // The clock moves between the two runs, so Now() is compared by its year.
                formulas.add(f.isDynamicResult() ? "Year(" + call + ")" : call.toString());
            }
        }
        // Omitted trailing and middle parameters, then comparisons of two strings or two currency values.
        Collections.addAll(formulas, "DateAdd(Date(2021,3,4),1)", "DateAdd(Date(2021,3,4),1,2)",
                "DateDiff(Date(2021,3,4),Date(2021,2,1))", "DateValue(\"2021-3-4\")", "FormatDate(Date(2021,3,4))",
                "Round(12.345)", "FormatNum(1234.567)", "Mid(\"abcdef\",2)", "M$(\"abcdef\",2)", "MoneyStr(12.5)",
                "MoneyStr(12.5,\"合计：\")", "MoneyStr(12.5,,\"整\")", "DateAdd(DateValue(\"2021-3-4\"),1,,5)",
                "MoneyStr(1,,\"元\") + MoneyStr(2.5,,\"元\")", "Left(\"abc\",2) = \"ab\"", "Currency(1) = Currency(1)",
                "\"b\" >= \"a\"", "\"a\" <> \"a\"", "Currency(2.5) < Currency(3)");
        // assertAll runs every check and reports all failing formulas together instead of stopping
        // at the first.
        List<Executable> checks = new ArrayList<>();
        for (String formula : formulas) {
            checks.add(() -> assertSameValue(formula));
        }
        assertAll(checks);
    }

    @Test
    void contextVariablesAreReadFromTheVariableManager() throws Exception {
        Parser parser = new Parser();
        parser.registerDataFinder(new ContextVariableManager());
        // ContextVariableManager resolves the item while parsing, and the value comes from the
        // VariableManager passed to run. With SYS_N1=20, 20 * 2 + 1 gives a Double 41.0.
        Expression e = parser.parseEvalExpression("[SYS_N1] * 2 + 1");
        VariableManager values = new VariableManager();
        values.findOrCreate("SYS_N1").setVarValue(AbstractData.valueOf(20));
        Object result = runGenerated(e, values);
        assertTrue(result instanceof Double);
        assertEquals(41.0, (Double) result);

        // The generated assignment writes into the manager passed to run, so SYS_N2 becomes 20 + 1
        // = 21.
        runGenerated((Expression) parser.parseCalcExpression("[SYS_N2] = [SYS_N1] + 1").get(0), values);
        assertEquals(21.0, values.find("SYS_N2").getVarValue().getAsFloat());
    }

    @Test
    void ignoreNullPlusIsNullWhenEitherOperandIs() throws Exception {
        ExpressionSyntax syntax = new ExpressionSyntax();
        // Plus(true) is registered on a new syntax before initDefaultSyntax runs on it, and the
        // parser is built on that syntax.
        syntax.registerOperator(new Plus(true));
        Parser.initDefaultSyntax(syntax);
        Parser parser = new Parser(syntax);
        parser.registerDataFinder(new ContextVariableManager());
        VariableManager values = new VariableManager();
        // SYS_N1 is created without a value, so the generated sum reports null.
        values.findOrCreate("SYS_N1");
        assertNull(runGenerated(parser.parseEvalExpression("[SYS_N1] + 1"), values));
    }
}
