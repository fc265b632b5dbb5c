/*
 * Local parser that works only when no node precedes. It accepts a token that the global parser
 * counts as a symbol when the next non-space token is "," or "]", and returns it as a string
 * constant node over the current token; otherwise it returns null.
 */
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.token.TokenList;

/**
 * 动态数据代码片段的局部分析器
 */
public class DynamicDataSignParser implements LocalParser {
    public static final DynamicDataSignParser INSTANCE = new DynamicDataSignParser();

    private DynamicDataSignParser() {
    }

    @Override
    public Node parseNext(GlobalParser globalParser, TokenList parsingToken, String current, Node previousNode) throws ExpressionException {
        if (previousNode == null) {
            String next = parsingToken.getNextNonSpace();
            if ((",".equals(next) || "]".equals(next)) && globalParser.isSymbol(current)) {
                return new StaticDataNode(parsingToken.getCurrent(), new StringData(current));
            }
        }
        return null;
    }
}
