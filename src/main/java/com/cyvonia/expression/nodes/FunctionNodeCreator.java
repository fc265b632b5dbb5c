package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.token.Token;

/**
 * 函数节点生成接口定义
 */
public interface FunctionNodeCreator {
	/**
	 * 生成FunctionNode
	 */
	FunctionNode createFunctionNode(Token token, Function function, NodeList parameters) throws ExpressionException;
}
