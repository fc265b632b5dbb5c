package com.cyvonia.expression.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.parsing.Parser;
import com.cyvonia.expression.var.ContextVariableManager;
import com.cyvonia.expression.var.VariableManager;
import com.cyvonia.expression.var.VariableManagerBase;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Generated Java code compiles and computes what computeResult computes. */
class JavaCodeTest {
    @TempDir
    Path dir;

    private int classes = 0;

    private Object runGenerated(Expression e, VariableManagerBase variableManager) throws Exception {
        e.generateID();
        Node main = e.getMainNode();
        StringWriter code = new StringWriter();
        PrintWriter writer = new PrintWriter(code);
        main.generateJavaCode(writer, main.getID(), false);
        writer.flush();
        String name = "Gen" + (++classes);
        String source = "import com.cyvonia.expression.data.AbstractData;\n"
                + "import com.cyvonia.expression.var.*;\n"
                + "import java.math.BigDecimal;\n"
                + "public class " + name + " {\n"
                + "public static Object run(VariableManagerBase variableManager) throws Exception {\n"
                + DataType.getRawType(main.getResultType()) + " v" + main.getID() + "; boolean n" + main.getID() + ";\n"
                + code
                + "return n" + main.getID() + " ? null : (Object) v" + main.getID() + ";\n}\n}\n";
        Path file = dir.resolve(name + ".java");
        Files.write(file, source.getBytes(StandardCharsets.UTF_8));
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        int status = compiler.run(null, null, null, "-classpath", System.getProperty("java.class.path"),
                "-d", dir.toString(), file.toString());
        assertEquals(0, status, source);
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, getClass().getClassLoader())) {
            Method run = loader.loadClass(name).getMethod("run", VariableManagerBase.class);
            return run.invoke(null, variableManager);
        }
    }

    private void assertSameValue(String formula) throws Exception {
        Expression e = new Parser().parseEvalExpression(formula);
        assertEquals(e.computeResult(null).getAsString(), String.valueOf(runGenerated(e, null)), formula);
    }

    @Test
    void generatedCodeComputesTheSameValue() throws Exception {
        assertSameValue("1+2*3");
        assertSameValue("IF 2>1 THEN \"a\" ELSE \"b\"");
        assertSameValue("Left(\"abc\",2)+\"x\"");
        assertSameValue("(7 - 2) * 3 > 14 AND NOT 1 > 2");
    }

    @Test
    void contextVariablesAreReadFromTheVariableManager() throws Exception {
        Parser parser = new Parser();
        parser.registerDataFinder(new ContextVariableManager());
        Expression e = parser.parseEvalExpression("[SYS_N1] * 2 + 1");
        VariableManager values = new VariableManager();
        values.findOrCreate("SYS_N1").setVarValue(AbstractData.valueOf(20));
        Object result = runGenerated(e, values);
        assertTrue(result instanceof Double);
        assertEquals(41.0, (Double) result);
    }
}
