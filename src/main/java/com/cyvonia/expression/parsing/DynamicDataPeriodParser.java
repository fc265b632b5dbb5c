/*
 * Local parser that works only when no node precedes. It turns a symbol directly followed
 * (ignoring spaces) by "," or "]" into a string constant node. It also joins a "+" or "-" with a
 * following non-numeric symbol into one string constant, and otherwise returns null so that other
 * parsers can try.
 */
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.token.TokenList;
import com.cyvonia.text.StringHelper;

/**
 * 动态数据周期字符串的局部分析器
 */
public class DynamicDataPeriodParser implements LocalParser {
    public static final DynamicDataPeriodParser INSTANCE = new DynamicDataPeriodParser();

    private DynamicDataPeriodParser() {
    }

    @Override
    public Node parseNext(GlobalParser globalParser, TokenList parsingToken, String current, Node previousNode) throws ExpressionException {
        if (previousNode == null) {
            String next = parsingToken.getNextNonSpace();
            if ((",".equals(next) || "]".equals(next)) && globalParser.isSymbol(current)) {
                return new StaticDataNode(parsingToken.getCurrent(), new StringData(current));
            }
            if (("+".equals(current) || "-".equals(current))
                    && globalParser.isSymbol(next) && !StringHelper.isNumberString(next)) {
                Token ps = new Token(parsingToken.getCurrent());
                parsingToken.moveNextAndSkipSpaces();
                // Moving forward consumes the second token, and union widens the token range to
                // cover both tokens, so "-" followed by a symbol "abc" yields one node holding
                // "-abc".
                ps.union(parsingToken.getCurrent());
                return new StaticDataNode(ps, new StringData(current + next));
            }
        }
        return null;
    }
}
