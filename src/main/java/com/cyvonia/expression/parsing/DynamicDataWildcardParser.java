/*
 * Local parser that, when no node precedes, turns a lone "*" token into a wildcard coordinate node
 * covering the current token; any other input returns null so that other parsers can try.
 */
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.WildcardCoordNode;
import com.cyvonia.expression.token.TokenList;

/**
 * 动态数据坐标通配符的局部分析器
 */
public class DynamicDataWildcardParser implements LocalParser {
    public static final DynamicDataWildcardParser INSTANCE = new DynamicDataWildcardParser();

    private DynamicDataWildcardParser() {
    }

    @Override
    public Node parseNext(GlobalParser globalParser, TokenList parsingToken, String current, Node previousNode) throws ExpressionException {
        if (previousNode == null && "*".equals(current)) {
            return new WildcardCoordNode(parsingToken.getCurrent());
        }
        return null;
    }
}
