/*
 * Stores a mutation name as constant string data in a static data node, and getMutation reads that
 * string back.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.token.Token;

/**
 * 变异节点
 */
public class MutationNode extends StaticDataNode {
    public MutationNode(Token token, String mutation) {
        super(token, new StringData(mutation));
    }

    /**
     * @return 变异名称
     */
    public String getMutation() {
        return getStaticData().getAsString();
    }
}
