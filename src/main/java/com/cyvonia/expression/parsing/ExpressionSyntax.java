/*
 * Holds one syntax definition: functions, operators, token delimiters, translations of titles and
 * aliases, and mutation keywords. Registering a function or operator also maps its title in the
 * translation dictionary, to the function name or the operator sign, so translate can turn titles
 * into built-in text. Operators that need no surrounding space also become delimiters, which
 * changes how tokenize splits expressions, so they must be registered before tokenizing. Aliases
 * share that same dictionary with titles.
 */
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.functions.FunctionManager;
import com.cyvonia.expression.operators.CandidateOperators;
import com.cyvonia.expression.operators.Operator;
import com.cyvonia.expression.operators.OperatorManager;
import com.cyvonia.expression.token.TokenDelimiters;
import com.cyvonia.expression.token.TokenList;
import com.cyvonia.expression.token.Tokenizer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表达式的语法范围
 * <p>
 *     表达式语法定义，标签转义等
 * </p>
 */
public class ExpressionSyntax {


    /**
     * Maps a title or alias to its built-in text; because functions, operators and registerAlias
     * all write here, a taken key blocks a conflicting alias.
     */
    private Map transDictionary;

    private TokenDelimiters tokenDelimiters;
    private FunctionManager functionManager;
    private OperatorManager operatorManager;

    /**
     * Set of mutation keywords; adding a keyword twice has no effect, and removing an unknown one
     * does nothing.
     */
    private Set mutationDictionary;


    public ExpressionSyntax() {
        transDictionary = new HashMap();
        tokenDelimiters = new TokenDelimiters();
        functionManager = new FunctionManager();
        operatorManager = new OperatorManager();
        mutationDictionary = new HashSet();
    }

    /**
     * 根据函数名获取一个函数
     *
     * @param funcName 函数名
     * @return 名称匹配的函数（如果定义过的）
     */
    public Function findFunction(String funcName) {
        return functionManager.find(funcName);
    }

    /**
     * 注册一个函数
     *
     * @param function 要注册的函数
     * @return 如果注册成功则为true，否则为false
     */
    public boolean registerFunction(Function function) {
        boolean result = functionManager.register(function);
        if (result) {
            // The title is written only after the manager accepts the function, so a rejected
            // registration leaves the dictionary unchanged; a later item with the same title
            // overwrites the entry.
            transDictionary.put(function.getTitle(), function.getName());
        }
        return result;
    }

    /**
     * 将一个函数注销
     *
     * @param funcName 需要注销的函数名
     * @return 被注销的函数，如果注销失败则为null
     */
    public Function unregisterFunction(String funcName) {
        Function function = functionManager.unregister(funcName);
        if (function != null) {
            // Only the entry keyed by this function's title is removed; other aliases that
            // translate to its name stay.
            transDictionary.remove(function.getTitle());
        }
        return function;
    }


    /**
     * 根据动态数据突变名，查询是否有注册过此突变函数
     *
     * @param mutation 突变关键字
     * @return true/false 是否已经注册
     */
    public boolean hasDynamicDataMutation(String mutation) {
        return mutationDictionary.contains(mutation);
    }

    /**
     * 注册动态数据的突变
     *
     * @param mutation 突变关键字
     */
    public void registerDynamicDataMutation(String mutation) {
        mutationDictionary.add(mutation);
    }


    /**
     * 注销一个动态数据突变关键字
     *
     * @param mutation 突变关键字
     */
    public void unregisterDynamicDataMutation(String mutation) {
        mutationDictionary.remove(mutation);
    }


    /**
     * 根据运算符号获取一个候选运算符
     *
     * @param operator 符号标记
     * @return 符号标记匹配的候选运算符（如果定义过的）
     */
    public CandidateOperators findOperator(String operator) {
        return operatorManager.find(operator);
    }


    /**
     * 注册一个运算符
     *
     * @param operator 要注册的运算符
     * @return 如果注册成功返回true, 否则为false
     */
    public boolean registerOperator(Operator operator) {
        boolean result = operatorManager.register(operator);
        // For such operators, "a+b" splits into three tokens even with no spaces, provided "+" is
        // registered this way.
        if (result && !operator.needSpace()) {
            tokenDelimiters.register(operator.getSign());
        }
        if (result) {
            transDictionary.put(operator.getTitle(), operator.getSign());
        }
        return result;
    }

    /**
     * 注册一个标签别名（用于将文字标签或者别名转换为系统内置的文字）
     * <p>
     * 在字典中不存在，或者已对应相同文字的情况下，注册才会成功
     * </p>
     *
     * @param alias   标签别名
     * @param initial 替代的文字
     * @return true/false 是否已经注册成功
     */
    public boolean registerAlias(String alias, String initial) {
        String registered = (String) transDictionary.get(alias);
        if (registered == null) {
            transDictionary.put(alias, initial);
            return true;
        }
        // An existing key succeeds only if it already maps to the same text: registering ("plus",
        // "+") twice returns true, but then ("plus", "-") returns false and keeps "+".
        return registered.equals(initial);
    }


    /**
     * 将输入的文字标记根据标签转义字典进行转义
     *
     * @param token 原始的文字标记
     * @return 转义后的文字标记
     */
    public String translate(String token) {
        String initial = (String) transDictionary.get(token);
        return initial != null ? initial : token;
    }


    /**
     * 注册一个需要进行分割的标记
     *
     * @param delimiter 分割标志
     */
    public void registerDelimiter(String delimiter) {
        tokenDelimiters.register(delimiter);
    }

    /**
     * 将表达式字符串按照定义的符号进行分割
     *
     * @param expression 原始表达式
     * @return 符号列表
     */
    public TokenList tokenize(String expression) {
        return Tokenizer.tokenize(expression, tokenDelimiters);
    }

    /**
     * 列举注册的运算符
     *
     * @param operators 获取运算符列表
     */
    public void listOperators(List operators) {
        operatorManager.listOperators(operators);
    }

    /**
     * 列举注册的函数
     *
     * @param functions 获取函数列表
     */
    public void listFunctions(List functions) {
        functionManager.listFunctions(functions);
    }
}
