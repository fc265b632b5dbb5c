/*
 * Parses a symbol naming a dimension of its owner DynamicDataNode into a DimensionRestrictNode. It
 * acts only when there is no previous node, asks the owner for the symbol's dimension type, and
 * builds a node for any type code other than 15. After the symbol it looks for "=" or "=="
 * followed by "*", which marks the restriction as cancelled; otherwise it returns null.
 */
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.nodes.DimensionRestrictNode;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.token.TokenList;

/**
 * 实现动态数据维度的解析
 *
 */
public class DynamicDataDimensionParser implements LocalParser {
    /**
     * Set once in the constructor; it supplies the dimension types and is passed to every
     * DimensionRestrictNode this parser builds.
     */
    private DynamicDataNode ownerDataNode;

    public DynamicDataDimensionParser(DynamicDataNode ownerNode) {
        this.ownerDataNode = ownerNode;
    }

    /**
     * Accepts only when previousNode is null, i.e. the symbol starts a sub-expression.
     */
    protected boolean accept(TokenList parsingToken, String current,
                             Node previousNode) {
        if (previousNode == null)
            return true;
        else
            return false;
    }

    public Node parseNext(GlobalParser globalParser, TokenList parsingToken, String current, Node previousNode)
            throws ExpressionException {

        if (accept(parsingToken, current, previousNode)) {
            if (globalParser.isSymbol(current)) {
                int dataType = ownerDataNode.getDimensionType(current);
                if (dataType != 15) {
                    // ps starts as a copy of the symbol's token and is widened at the "*" case so
                    // the node's span covers "dim = *".
                    Token ps = new Token(parsingToken.getCurrent());
                    DimensionRestrictNode dimNode = new DimensionRestrictNode(ps, ownerDataNode, current);

                    String next = parsingToken.getNextNonSpace();
                    // In 'dim = *' the restriction on dim is cancelled, all three tokens are
                    // consumed, and the cursor ends on the '*'. In 'dim = 3' the cursor steps
                    // back to dim, so '= 3' is parsed as usual.
                    if ("=".equals(next) || "==".equals(next)) {
                        parsingToken.moveNextAndSkipSpaces();
                        // 支持特殊的写法*
                        if ("*".equals(parsingToken.getNextNonSpace())) {
                            parsingToken.moveNextAndSkipSpaces();
                            ps.union(parsingToken.getCurrent());
                            // In the "*" case the node is flagged to cancel its restriction, and
                            // the cursor stays on the "*" so the caller continues after it.
                            dimNode.setCancelRestriction(true);
                        } else {
                            parsingToken.movePreviousAndSkipSpaces();
                        }
                    }

                    return dimNode;
                }
            }
        }
        // Returned when a previous node exists, current is not a symbol, or the owner reports type
        // code 15 for it.
        return null;
    }
}
