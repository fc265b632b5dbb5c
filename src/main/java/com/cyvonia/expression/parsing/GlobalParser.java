package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.nodes.Node;

/**
 * 单个表达式的分析器
 * <p>
 * 用于客户定义的分析器检索操作和候选节点列表的重建
 * </p>
 */
public interface GlobalParser {

    /**
     * 将当前位置作为一个值进行分析
     *
     * @return 分析得到的节点
     */
    Node parseAsValue() throws ExpressionException;

    /**
     * 是否为一个符号
     *
     * @param token 文字标记
     * @return true/false
     */
    boolean isSymbol(String token);

    /**
     * 获取这个表达式中使用的语法定义
     * @return 语法定义
     */
    ExpressionSyntax getSyntax();
}
