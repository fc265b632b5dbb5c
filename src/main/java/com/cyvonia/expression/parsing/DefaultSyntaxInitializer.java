/*
 * Fills an ExpressionSyntax with keyword aliases, delimiters, functions and operators. initSyntax
 * and initSyntaxOfPrecision are the two entry points: both register aliases, delimiters and
 * functions, then differ in operators, the first using the arithmetic classes of the operators
 * package and the second the precision package's classes, which all share one ICalculator chosen
 * by createCalculator. The unqualified Divide, Multiply, Plus, Subtract, Reminder and LinkPlus
 * names refer to the precision package; the operators package versions are written fully
 * qualified. updateSyntaxDeviation can later push a new deviation into comparison operators
 * already registered.
 */
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.operators.And;
import com.cyvonia.expression.operators.And1;
import com.cyvonia.expression.operators.Assign;
import com.cyvonia.expression.operators.Assign1;
import com.cyvonia.expression.operators.CandidateOperators;
import com.cyvonia.expression.operators.Equal;
import com.cyvonia.expression.operators.Equal1;
import com.cyvonia.expression.operators.Greater;
import com.cyvonia.expression.operators.GreaterEqual;
import com.cyvonia.expression.operators.IDeviatable;
import com.cyvonia.expression.operators.Less;
import com.cyvonia.expression.operators.LessEqual;
import com.cyvonia.expression.operators.Negate;
import com.cyvonia.expression.operators.Not;
import com.cyvonia.expression.operators.Not1;
import com.cyvonia.expression.operators.NotEqual;
import com.cyvonia.expression.operators.NotEqual1;
import com.cyvonia.expression.operators.Or;
import com.cyvonia.expression.operators.Or1;
import com.cyvonia.expression.operators.Positizing;
import com.cyvonia.expression.precision.Divide;
import com.cyvonia.expression.precision.ICalculator;
import com.cyvonia.expression.precision.LinkPlus;
import com.cyvonia.expression.precision.Multiply;
import com.cyvonia.expression.precision.NegativeCalcuator;
import com.cyvonia.expression.precision.Plus;
import com.cyvonia.expression.precision.PositiveCalcuator;
import com.cyvonia.expression.precision.PrecisionCalculator;
import com.cyvonia.expression.precision.Reminder;
import com.cyvonia.expression.precision.Subtract;

/**
 * 默认计算语法初始化
 */
public final class DefaultSyntaxInitializer {

    /**
     * Maps each Chinese keyword to its English keyword, e.g. "如果" resolves to "IF" and "真" to
     * "TRUE".
     */
    public static void initAlias(ExpressionSyntax syntax) {

        syntax.registerAlias("如果", "IF");
        syntax.registerAlias("那么", "THEN");
        syntax.registerAlias("否则", "ELSE");
        syntax.registerAlias("真", "TRUE");
        syntax.registerAlias("假", "FALSE");

    }


    public static void initDelimiter(ExpressionSyntax syntax) {
        syntax.registerDelimiter("(");
        syntax.registerDelimiter(")");
        syntax.registerDelimiter("[");
        syntax.registerDelimiter("]");
        syntax.registerDelimiter("{");
        syntax.registerDelimiter("}");
        syntax.registerDelimiter("~");

        syntax.registerDelimiter(",");
        syntax.registerDelimiter(";");
        syntax.registerDelimiter(".");
        syntax.registerDelimiter("\\");
        syntax.registerDelimiter("\"");
        syntax.registerDelimiter("'");

        syntax.registerDelimiter("//");
        syntax.registerDelimiter("///");
        syntax.registerDelimiter("/*");
        syntax.registerDelimiter("*/");
        syntax.registerDelimiter("/**");

    }


    /**
     * Registers the built-in functions grouped by the date, misc, num and str packages. Two InList
     * classes from different packages are both registered, str.InList first; how ExpressionSyntax
     * treats the pair is up to registerFunction.
     */
    public static void initFunction(ExpressionSyntax syntax, Double deviation) {
        syntax.registerFunction(new com.cyvonia.expression.functions.date.Date());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.DateAdd());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.DateDiff());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.DateValue());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.FormatDate());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.Month());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.MonthDay());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.MonthDay1());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.Now());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.Today());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.WeekDay());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.Year());
        syntax.registerFunction(new com.cyvonia.expression.functions.date.YearDay());

        syntax.registerFunction(new com.cyvonia.expression.functions.misc.IDC());
        syntax.registerFunction(new com.cyvonia.expression.functions.misc.IDCard18());
        syntax.registerFunction(new com.cyvonia.expression.functions.misc.IDCardDate());
        syntax.registerFunction(new com.cyvonia.expression.functions.misc.IsIDCard());
        syntax.registerFunction(new com.cyvonia.expression.functions.misc.IsNull());

        syntax.registerFunction(new com.cyvonia.expression.functions.num.Abs());
        syntax.registerFunction(new com.cyvonia.expression.functions.num.Currency());
        syntax.registerFunction(new com.cyvonia.expression.functions.num.Float());
        syntax.registerFunction(new com.cyvonia.expression.functions.num.Int());
        syntax.registerFunction(new com.cyvonia.expression.functions.num.Ln());
        syntax.registerFunction(new com.cyvonia.expression.functions.num.Log());
        syntax.registerFunction(new com.cyvonia.expression.functions.num.Log10());
        syntax.registerFunction(new com.cyvonia.expression.functions.num.Mod());
        syntax.registerFunction(new com.cyvonia.expression.functions.num.Power());
        syntax.registerFunction(new com.cyvonia.expression.functions.num.Round());

        syntax.registerFunction(new com.cyvonia.expression.functions.str.ChineseDigitUnit());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.ChineseStr());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.ExistChinese());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.FormatNum());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.InList());
        syntax.registerFunction(new com.cyvonia.expression.util.function.InList());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.IsDigit());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.IsVaild());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.Left());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.Left1());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.Len());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.LowerCase());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.Mid());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.Mid1());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.MoneyStr());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.Pos());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.Right());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.Right1());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.Str());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.Trim());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.UpperCase());
        syntax.registerFunction(new com.cyvonia.expression.functions.str.Val());

    }


    /**
     * Registers the standard operator set and then Equal and Equal1, each built with false and the
     * given deviation; a caller wanting other equality operators can call initOperatorWithoutEqual
     * directly instead.
     */
    public static void initOperator(ExpressionSyntax syntax, Double deviation) {
        initOperatorWithoutEqual(syntax, deviation);
        syntax.registerOperator(new Equal(false, deviation));
        syntax.registerOperator(new Equal1(false, deviation));

    }


    /**
     * Policy 1 gives PositiveCalcuator, 2 gives NegativeCalcuator, and any other value, e.g. 0, -1
     * or 5, gives PrecisionCalculator.
     */
    public static ICalculator createCalculator(int policy) {
        switch (policy) {
            case 1 :
                return new PositiveCalcuator();
            case 2 :
                return new NegativeCalcuator();
            default :
                return new PrecisionCalculator();
        }
    }


    /**
     * The six arithmetic operators receive the same caltor instance, so they all share its
     * calculation policy; logic and comparison operators come from the operators package, and only
     * Equal and Equal1 receive the deviation.
     */
    public static void initOperatorOfPrecision(ExpressionSyntax syntax, Double deviation, ICalculator caltor) {

        syntax.registerOperator(new Divide(caltor));
        syntax.registerOperator(new Multiply(caltor));
        syntax.registerOperator(new Plus(caltor));
        syntax.registerOperator(new Subtract(caltor));
        syntax.registerOperator(new Reminder(caltor));
        syntax.registerOperator(new LinkPlus(caltor));
        syntax.registerOperator(new And());
        syntax.registerOperator(new And1());
        syntax.registerOperator(new Assign());
        syntax.registerOperator(new Assign1());
        syntax.registerOperator(new Greater());
        syntax.registerOperator(new GreaterEqual());
        syntax.registerOperator(new Less());
        syntax.registerOperator(new LessEqual());
        syntax.registerOperator(new Negate());
        syntax.registerOperator(new Not());
        syntax.registerOperator(new Not1());
        syntax.registerOperator(new NotEqual());
        syntax.registerOperator(new NotEqual1());
        syntax.registerOperator(new Or());
        syntax.registerOperator(new Or1());
        syntax.registerOperator(new Positizing());
        syntax.registerOperator(new Equal(false, deviation));
        syntax.registerOperator(new Equal1(false, deviation));

    }


    /**
     * Registers every default operator except the Equal pair; arithmetic here comes from the
     * operators package, written fully qualified so the names don't resolve to the precision
     * imports.
     */
    public static void initOperatorWithoutEqual(ExpressionSyntax syntax, Double deviation) {

        syntax.registerOperator(new And());
        syntax.registerOperator(new And1());
        syntax.registerOperator(new Assign());
        syntax.registerOperator(new Assign1());
        syntax.registerOperator(new com.cyvonia.expression.operators.Divide());
        syntax.registerOperator(new Greater());
        syntax.registerOperator(new GreaterEqual());
        syntax.registerOperator(new Less());
        syntax.registerOperator(new LessEqual());
        syntax.registerOperator(new com.cyvonia.expression.operators.LinkPlus());
        syntax.registerOperator(new com.cyvonia.expression.operators.Multiply());
        syntax.registerOperator(new Negate());
        syntax.registerOperator(new Not());
        syntax.registerOperator(new Not1());
        syntax.registerOperator(new NotEqual());
        syntax.registerOperator(new NotEqual1());
        syntax.registerOperator(new Or());
        syntax.registerOperator(new Or1());
        syntax.registerOperator(new com.cyvonia.expression.operators.Plus());
        syntax.registerOperator(new Positizing());
        syntax.registerOperator(new com.cyvonia.expression.operators.Reminder());
        syntax.registerOperator(new com.cyvonia.expression.operators.Subtract());

    }


    /**
     * Registration runs aliases, delimiters, functions, then operators.
     */
    public static void initSyntax(ExpressionSyntax syntax, Double deviation) {

        initAlias(syntax);
        initDelimiter(syntax);
        initFunction(syntax, deviation);
        initOperator(syntax, deviation);

    }


    /**
     * operatorStyle goes through createCalculator, so each call builds one fresh calculator shared
     * by all its arithmetic operators.
     */
    public static void initSyntaxOfPrecision(ExpressionSyntax syntax, Double deviation, int operatorStyle) {

        initAlias(syntax);
        initDelimiter(syntax);
        initFunction(syntax, deviation);
        initOperatorOfPrecision(syntax, deviation, createCalculator(operatorStyle));

    }


    /**
     * Updates functions first, then operators, on a syntax already built by one of the init
     * methods.
     */
    public static void updateSyntaxDeviation(ExpressionSyntax syntax, Double deviation) {

        updateFunctionDeviation(syntax, deviation);
        updateOperatorDeviation(syntax, deviation);

    }


    public static void updateFunctionDeviation(ExpressionSyntax syntax, Double deviation) {
    }


    /**
     * Looks up the eight comparison signs in turn; findOperator returning null means the sign is
     * not registered and it is skipped. Only IDeviatable entries change, so other operators
     * sharing a sign, such as whatever is registered under "=", are left alone.
     */
    public static void updateOperatorDeviation(ExpressionSyntax syntax, Double deviation) {

        CandidateOperators op = syntax.findOperator("==");
        if (op != null) {
            updateOperatorDeviation(op, deviation);
        }

        op = syntax.findOperator("=");
        if (op != null) {
            updateOperatorDeviation(op, deviation);
        }

        op = syntax.findOperator("!=");
        if (op != null) {
            updateOperatorDeviation(op, deviation);
        }

        op = syntax.findOperator("<>");
        if (op != null) {
            updateOperatorDeviation(op, deviation);
        }

        op = syntax.findOperator("<");
        if (op != null) {
            updateOperatorDeviation(op, deviation);
        }

        op = syntax.findOperator("<=");
        if (op != null) {
            updateOperatorDeviation(op, deviation);
        }

        op = syntax.findOperator(">");
        if (op != null) {
            updateOperatorDeviation(op, deviation);
        }

        op = syntax.findOperator(">=");
        if (op != null) {
            updateOperatorDeviation(op, deviation);
        }

    }


    /**
     * Walks every candidate under one sign by index and sets the deviation on each that implements
     * IDeviatable.
     */
    private static void updateOperatorDeviation(CandidateOperators op, Double deviation) {
        for (int i = 0; i < op.size(); i++) {
            if (op.get(i) instanceof IDeviatable) {
                ((IDeviatable) op.get(i)).setDeviation(deviation);
            }
        }
    }

}
