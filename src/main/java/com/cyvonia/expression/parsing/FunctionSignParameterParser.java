/*
 * Local parser for function parameter placeholders that works only when no node precedes. A token
 * that the global parser counts as a symbol, and whose next non-space token is "," or ")", becomes
 * a string constant node over that token; otherwise it returns null.
 */
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.token.TokenList;

/**
 * 函数参数占位符的局部分析器
 */
public class FunctionSignParameterParser implements LocalParser {
    public static final FunctionSignParameterParser INSTANCE = new FunctionSignParameterParser();

    private FunctionSignParameterParser() {
    }

    @Override
    public Node parseNext(GlobalParser globalParser, TokenList parsingToken, String current, Node previousNode) throws ExpressionException {
        if (previousNode == null) {
            String next = parsingToken.getNextNonSpace();
            if ((",".equals(next) || ")".equals(next)) && globalParser.isSymbol(current)) {
                return new StaticDataNode(parsingToken.getCurrent(), new StringData(current));
            }
        }
        return null;
    }
}
