/*
 * Base class for nodes bound to external data, and every method here is a default meant to be
 * overridden. By default the result type is 15, evaluation gives ErrorData.ERROR, assignment is
 * refused, extension specifications and mutations are rejected, there are no related nodes or
 * parsers, and the running agent is the node itself. The token is not passed to the constructor;
 * setToken supplies it afterwards. Each node draws its own id from the shared seed, and text
 * output fails unless the translator handles the node.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.Assignable;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.base.FieldQueryInfoCollection;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.ErrorData;
import com.cyvonia.expression.parsing.LocalParser;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.types.IntValue;

/**
 * 动态数据节点。和外部数据挂接的节点类从此类继承。
 * 本类提供默认实现：结果为错误值，不允许赋值，不支持扩展属性设置和变异。
 */
public class DynamicDataNode extends Node implements Assignable {

	/**
	 * 构造一个动态数据节点，记号由setToken另行设置。
	 */
	public DynamicDataNode() {
		super(null);
	}

	/**
	 * 设置节点的记号。
	 */
	public void setToken(Token token) {
		// The constructor passes a null token, so this is how the parser attaches one afterwards.
		this.token = token;
	}

	/**
	 * 应用扩展属性设置。默认不支持任何扩展属性。
	 * @param specifications 扩展属性节点列表
	 */
	public void applySpecification(NodeList specifications) throws ExpressionException {
		// An empty specification list is accepted; otherwise the error points at the first
		// specification's token.
		if (specifications.size() > 0) {
			throw new ExpressionException(specifications.get(0).getToken(), "不支持扩展属性设置");
		}
	}

	/**
	 * 应用变异。默认不支持变异。
	 */
	public void applyMutation(MutationNode mutation) throws ExpressionException {
		throw new ExpressionException(mutation.getToken(), "不支持变异");
	}

	/**
	 * 列出字段查询信息，默认不做任何事。
	 */
	public void listFieldQueryInfo(FieldQueryInfoCollection fieldsInfo) {
	}

	/**
	 * @return 统计信息，默认为空
	 */
	public StatisticInfo getStatisticInfo() {
		return null;
	}

	@Override
	public boolean hasDynamicDataNode() {
		return true;
	}

	@Override
	public int getResultType() {
		// The same type code is returned by getDimensionType, so by default a dimension reports
		// the same type as the node.
		return 15;
	}

	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		return ErrorData.ERROR;
	}

	/**
	 * @return 指定维度的数据类型
	 */
	public int getDimensionType(String dimensionName) {
		return 15;
	}

	/**
	 * @return 指定维度的值
	 */
	public AbstractData getDimensionValue(DataContext context, String dimensionName) throws ExpressionException {
		return ErrorData.ERROR;
	}

	@Override
	public boolean assignTest() {
		return false;
	}

	@Override
	public void assignData(DataContext context, AbstractData newValue) throws ExpressionException {
		throw new ExpressionException("数据项不允许赋值");
	}

	@Override
	protected void generateID(IntValue idSeed) {
		// The seed is incremented before use: a seed of 4 becomes 5 and the id is "5", so each
		// dynamic node gets a distinct number.
		idSeed.value++;
		this.id = Integer.toString(idSeed.value);
	}

	/**
	 * 查找相关的数据节点，默认返回空。
	 */
	public DynamicDataNode findRelated(String itemName) throws ExpressionException {
		return null;
	}

	/**
	 * @return 相关的数据节点，默认为空
	 */
	public DynamicDataNode getRelated() {
		return null;
	}

	/**
	 * 设置相关的数据节点，默认不做任何事。
	 */
	public void setRelated(DynamicDataNode node) {
	}

	/**
	 * @return 优先使用的局部解析器，默认为空
	 */
	public LocalParser getPriorityParser() {
		return null;
	}

	/**
	 * @return 替代使用的局部解析器，默认为空
	 */
	public LocalParser getSubstituteParser() {
		return null;
	}

	/**
	 * @return 运行时实际使用的节点，默认为本节点
	 */
	public Node getRunningAgent() {
		// BracketNode and CheckExpression swap a dynamic node for this value when releasing
		// parsing info; returning this makes that swap leave the node in place.
		return this;
	}

	@Override
	public void generateEvalSQLExpression(int databaseType, StringBuffer sqlBuffer) throws ExpressionException {
		// A result type of 4 is wrapped in CASE WHEN … THEN 1 ELSE 0 END so that SQL yields 1 or 0
		// instead of a bare condition.
		if (getResultType() == 4) {
			sqlBuffer.append("CASE WHEN ");
			super.generateEvalSQLExpression(databaseType, sqlBuffer);
			sqlBuffer.append(" THEN 1 ELSE 0 END");
		}
		else
			super.generateEvalSQLExpression(databaseType, sqlBuffer);
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		// Unlike CommentNode, a declined translation is an error, which CheckExpression.runCheck
		// catches to fall back to stored text.
		if (!translator.translate(buffer, this))
			throw new ExpressionException("无法对动态节点进行输出！");
	}

	@Override
	public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
		// 进入节点并获取访问的返回结果，如果返回结果为空（未访问子节点）则不退出本节点
		TResult result = visitor.enterDynamicDataNode(this, parentResult, data);

		if (result != null)
			result = visitor.exitDynamicDataNode(this, parentResult, result, data);

		return result;
	}
}
