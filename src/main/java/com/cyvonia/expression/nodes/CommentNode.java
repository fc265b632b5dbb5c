/*
 * Stands for a comment within an expression. Its Java code output is a bare "//" line, it writes
 * no SQL, and its text is written only if the translator chooses to write it. It has no children,
 * so a visitor only enters and exits it.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;

import java.io.PrintWriter;

/**
 * 注释节点类。注释节点本身不参与计算，也不生成SQL语句。
 */
public class CommentNode extends Node {

	/**
	 * 构造一个注释节点。
	 * @param token 表述注释的记号
	 */
	public CommentNode(Token token) {
		super(token);
	}

	@Override
	protected void generateJavaCode(PrintWriter writer, String resultID, boolean isAssign) {
		writer.println("//");
	}

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign) {
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		// The translator's answer is ignored, so when it declines nothing is appended and no
		// exception is raised, unlike DynamicDataNode.build.
		translator.translate(buffer, this);
	}

	@Override
	public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
		// 进入节点并获取访问的返回结果，如果返回结果为空（未访问子节点）则不退出本节点
		TResult result = visitor.enterCommentNode(this, parentResult, data);

		// The exit call happens only when enterCommentNode returned a non-null result.
		if (result != null)
			result = visitor.exitCommentNode(this, parentResult, result, data);

		return result;
	}
}
