package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.token.TokenList;

/**
 * 本地语法的分析器
 * <p>
 * 用于客户定义的分析器检索操作和候选节点列表的重建
 * </p>
 */
public interface LocalParser {

    /**
     * 识别表达式中的下一个合法语法片段
     *
     * @param globalParser 全局分析器
     * @param parsingToken 分析中的符号
     * @param current      当前符号的文字
     * @param previousNode 前一个分析成功的节点
     * @return 新识别的节点，无法识别时为null
     * @throws ExpressionException 解析过程中发生的异常
     */
    Node parseNext(GlobalParser globalParser, TokenList parsingToken, String current, Node previousNode) throws ExpressionException;
}
