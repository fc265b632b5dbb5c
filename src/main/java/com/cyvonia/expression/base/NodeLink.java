/*
 * A relation between nodes recorded during parsing and validated later against the parse context.
 */
package com.cyvonia.expression.base;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.parsing.ParseContext;

/**
 * 分析过程中记录的节点间关系。
 */
public interface NodeLink {
	void check(ParseContext context) throws ExpressionException;
}
