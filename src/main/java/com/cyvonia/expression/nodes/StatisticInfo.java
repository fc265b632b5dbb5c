/*
 * Describes one statistic in an expression: a kind code, a value node, an optional condition node
 * and an open dimension set, tagged with a unique number from the counter FieldQueryInfo exposes.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.base.DimensionSet;
import com.cyvonia.expression.base.ExpressionQueryInfo;
import com.cyvonia.expression.base.FieldQueryInfo;

/**
 * <p>Title: 统计节点</p>
 */
public class StatisticInfo extends NodeContainer {
	public final Long uniqueNumber;

	/**
	 * <p>统计类型</p>
	 */
	public final int statKind;

	public Node condNode = null;

	public Node valueNode = null;

	public DimensionSet openDimensions = null;

	/**
	 * <p>
	 * 创建<code>StatisticInfo</code>的一个新实例。
	 * </p>
	 */
	public StatisticInfo(int statKind) {
		super();
		// Each instance takes the next value of that shared counter, so numbers differ across
		// instances.
		this.uniqueNumber = FieldQueryInfo.nextUniqueNumber.incrementAndGet();
		this.statKind = statKind;
	}

	@Override
	public int getChildCount() {
		// The value node is child 0, and the condition node becomes child 1 only when set.
		return condNode == null ? 1 : 2;
	}

	@Override
	public Node getChild(int index) {
		return (index == 0) ? valueNode : ((index == 1) ? condNode : null);
	}

	private ExpressionQueryInfo _fieldsInfo = null;
	/* (non-Javadoc)
	 * 将此实例中的所有的字段聚合到一个动态数据查询集合中
	 * @return 动态数据查询集合
	 * @see com.cyvonia.expression.nodes.NodeContainer#getFieldsInfo()
	 */
	@Override
	public ExpressionQueryInfo getFieldsInfo() {
		// Field info is gathered from the children on the first call and then cached, so a node
		// assigned after that call is not included.
		if(_fieldsInfo == null) {
			_fieldsInfo = super.getFieldsInfo();
		}
		return _fieldsInfo;
	}

	/**
	 * 释放资源
	 */
	public void dispose() {
	}

	/**
	 * 是否已经被释放
	 */
	public boolean isDisposed() {
		return false;
	}
}
