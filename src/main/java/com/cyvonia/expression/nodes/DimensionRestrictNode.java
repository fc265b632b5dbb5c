/*
 * Points at one named dimension of an owning DynamicDataNode and takes its result type and value
 * from the owner's getDimensionType and getDimensionValue. A null dimension value becomes a typed
 * null value. When the cancel flag is set, the reported result type becomes 0 instead of the
 * owner's dimension type. Equality depends on the dimension name and the owner.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;

/**
 * 维度限定类。表示对某个数据指示符在指定维度上的限定。
 */
public class DimensionRestrictNode extends Node {
	/**
	 * 构造一个维度限定对象。
	 * @param token 维度限定对应的记号
	 * @param ownerNode 维度限定所属的数据指示符对象
	 * @param dimension 维度名称
	 */
	public DimensionRestrictNode(Token token, DynamicDataNode ownerNode, String dimension) {
		super(token);

		this.ownerDataNode = ownerNode;
		this.dimensionName = dimension;
	}	

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (!(obj instanceof DimensionRestrictNode))
			return false;

		// Two restrictions are equal when their dimension names are equal and their owners are
		// equal; the cancel flag is not compared.
		if (((DimensionRestrictNode)obj).dimensionName.equals(dimensionName)
			&& ((DimensionRestrictNode)obj).ownerDataNode.equals(ownerDataNode))
			return true;

		return false;
	}

	private final DynamicDataNode ownerDataNode; //被修饰节点
	/**
	 * @return 返回当前维度修饰对象所属的表达式节点
	 */
	public DynamicDataNode getOwner() {
		return ownerDataNode;
	}

	private final String dimensionName; 
	/**
	 * @return 返回当前维度的名称
	 */
	public String getDimension() {
		return dimensionName;
	}

	private boolean cancelRestriction = false;  //是否解除之前限定的维度

    /**
	 * 获取是否解除之前限定的维度
     */
	public boolean isCancelRestriction()
	{
		return cancelRestriction;
	}

	/**
	 * 设置是否解除之前的维度
     */
	public void setCancelRestriction(boolean value)
	{
		cancelRestriction = value;
	}

	@Override
	public int getResultType() {
		return cancelRestriction ? 0 : ownerDataNode.getDimensionType(dimensionName);
	}

	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException
	{
		AbstractData result = ownerDataNode.getDimensionValue(context, dimensionName);
		// A null from the owner becomes the null value of the dimension type. The base
		// DynamicDataNode returns ErrorData.ERROR rather than null, so that error value passes
		// through unchanged.
		if (result == null)
			result = DataType.getNullValue(ownerDataNode.getDimensionType(dimensionName));
		return result;
	}

	@Override
	public void generateEvalSQLExpression(int databaseType, StringBuffer sqlBuffer) throws ExpressionException {
		// A result type of 4 is wrapped as CASE WHEN … THEN 1 ELSE 0 END, which turns the
		// condition into a 1 or 0 value in SQL.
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
		if (!translator.translate(buffer, this)) {
			// When the translator declines, the dimension name is written in double quotes, so
			// region becomes "region".
			buffer.append('"').append(dimensionName).append('"');
		}
	}

	@Override
	public <TResult, TData> TResult accept(NodeVisitor<TResult, TData> visitor, TResult parentResult, TData data) {
		// 进入节点并获取访问的返回结果，如果返回结果为空（未访问子节点）则不退出本节点
		TResult result = visitor.enterDimensionRestrictNode(this, parentResult, data);

		if (result != null)
			result = visitor.exitDimensionRestrictNode(this, parentResult, result, data);

		return result;
	}
}
