/*
 * Wraps one inner expression and forwards result type, evaluation, ID generation, Java code
 * generation and SQL support checks to it. It adds parentheses only when writing SQL or rebuilt
 * expression text. The inner node is set either by the two-argument constructor or later through
 * setMainNode, and a null is stored as VoidNode.VOID, so the forwarding methods have a node to
 * call until dispose clears it. releaseParsingInfo drops the token and replaces a DynamicDataNode
 * inner node with its running agent.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.types.IntValue;

import java.io.PrintWriter;

/**
 * 括弧节点类。此类用于表示表达式中的括弧，比如：(1+2), (a+b)*(c+d)等等。
 * 括弧节点本身的逻辑非常简单：计算它的主节点表达式（即括弧中的表达式）的操作数，即得到它的计算结果。 
 */
public class BracketNode extends Node {

	/**
	 * 主节点表达式，即括弧内部的表达式。
	 */
	private Node mainNode; // 主节点

	/**
	 * @return 返回主节点，即括弧内部的表达式。
	 */
	public Node getMainNode() {
		return mainNode;
	}

	/**
	 * 构造一个括弧节点。此构造函数用于解析器在识别到(a), (a+b)等括弧结构时，构造此节点。
	 * 该方法不指定主节点，而是在生成以后使用setMainNode函数进行自下而上的设置。
	 * @param token 用于标识括弧的符号（即左括弧）
	 */
	public BracketNode(Token token) {
		super(token);
	}

	/**
	 * 构造一个指定主节点的括弧节点，优化过程中使用此构造函数。
	 * @param token 用于标识括弧的符号（即左括弧）
	 * @param mainNode 主节点表达式，即括弧内的表达式
	 */
	public BracketNode(Token token, Node mainNode) {
		super(token);
		setMainNode(mainNode);
	}

	@Override
	public int getResultType() {
		return mainNode.getResultType();
	}
	
	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException
	{
		return mainNode.computeResult(context);
	}

	@Override
	public int getChildCount() {
		return 1;
	}

	@Override
	public Node getChild(int index) {
		// The index is ignored: the inner node is the only child, which matches getChildCount
		// returning 1.
		return mainNode;
	}

	/**
	 * 设置主节点。由于在解析器识别出括弧结构时，是在主节点已经生成之后，所以括弧节点的生成是自下而上的，此方法即是用于在生成以后设置主节点的。
	 * 如果设置空值，视为使用VoidNode。 
	 */
	public void setMainNode(Node value) {
		mainNode = value;
		// Storing VoidNode.VOID instead of null lets getResultType, computeResult and the other
		// forwarding methods call the inner node without a null check.
		if (value == null) {
			this.mainNode = VoidNode.VOID;
		}
	}
	
	@Override
	protected void generateID(IntValue idSeed)
	{
		mainNode.generateID(idSeed);
		// The bracket takes its inner node's id rather than drawing a new number from the seed, so
		// wrapping an expression in brackets does not shift later ids.
		this.id = mainNode.id;
	}

	@Override
	public void releaseParsingInfo() {
		this.token = null;

		mainNode.releaseParsingInfo();
		
		// The inner node releases its own parsing info first; only then is a dynamic data node
		// swapped for getRunningAgent, which by default returns the node itself.
		if (this.mainNode instanceof DynamicDataNode) {
			this.mainNode = ((DynamicDataNode)this.mainNode).getRunningAgent();
		}
	}

	@Override
	protected void generateJavaCode(PrintWriter writer, String resultID, boolean isAssign) {
		this.mainNode.generateJavaCode(writer, resultID, isAssign);
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		return mainNode.canConvertToSQL(databaseType);
	}

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign) throws ExpressionException {
		// Explicit parentheses keep the inner expression grouped inside the surrounding SQL, so
		// operator precedence is the same as in the source expression.
		sqlBuffer.append('(');
		mainNode.generateSQLExpression(databaseType, sqlBuffer, isAssign);
		sqlBuffer.append(')');
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		// The translator gets the first chance to write this node; only when it returns false is
		// the default "(" + inner text + ")" appended.
		if (!translator.translate(buffer, this)) {
			buffer.append('(');
			mainNode.build(buffer, translator);
			buffer.append(')');
		}
	}

	@Override
	public Node optimize(DataContext context) throws ExpressionException {
		Node next = tryOptimize(this.mainNode, context);
		// An identity comparison decides this: when tryOptimize hands back the same inner
		// instance, the existing bracket is kept and no new node is created.
		if (next == this.mainNode) {
			return this; // 本身不可优化
		}
		// A result with no children, such as a single value from optimizing (1+2), needs no
		// grouping and replaces the bracket; anything with children is wrapped in a new bracket
		// that carries the same token.
		if (next.getChildCount() == 0) {
			return next;
		}
		return new BracketNode(this.getToken(), next);
	}

	@Override
	public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
		// 进入节点并获取访问的返回结果，如果返回结果为空（未访问子节点）则既不进入主节点，也不退出本节点
		TResult result = visitor.enterBracketNode(this, parentResult, data);

		// A null from enterBracketNode skips both the inner node and the exit call;
		// exitBracketNode receives the parent's result and the enter result.
		if (result != null) {
			mainNode.accept(visitor, result, data);

			// 退节点
			result = visitor.exitBracketNode(this, parentResult, result, data);
		}
		return result;
	}
	
	@Override
	public void dispose()
	{
		if (mainNode != null)
			mainNode.dispose();
		mainNode = null;
	}
	
	@Override
	public boolean isDisposed() {
		// setMainNode never stores null, so this reports true only after dispose has cleared the
		// inner node.
		if (mainNode == null)
			return true;
		return false;
	}
}
