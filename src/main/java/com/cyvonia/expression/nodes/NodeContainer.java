/*
 * Base for expression nodes that fixes a child-access contract and walks the child tree for query
 * analysis. getFieldsInfo collects field query info from every DynamicDataNode depth-first;
 * checkDimensionConsistency builds on it to validate period modifiers and loop dimensions, then
 * checks statistic nodes in each child's subtree against the data region. Disposal and adaptor
 * lookup do nothing here, leaving subclasses to override them.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DimensionSet;
import com.cyvonia.expression.base.ExpressionQueryInfo;
import com.cyvonia.expression.base.FieldQueryInfo;
import com.cyvonia.expression.base.FieldQueryInfoCollection;
import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.utils.FlagSupport;

/**
 * 本系列类是可以被Disposal处理的，本基类对此进行了统一的规范化
 */
public abstract class NodeContainer extends FlagSupport implements IDisposable, IAdaptable {
	/**
	 * 返回子节点的数量
	 * @return 子节点的数量
	 */
	public abstract int getChildCount();

	/**
	 * 返回相应的子节点
	 * @param index 子节点的索引值
	 * @return 子节点
	 */
	public abstract Node getChild(int index);

	/**
	 * 描述：本表达式所对应的数据项信息关联
	 * @return 返回本表达式所对应的数据项查询条件
	 */
	public ExpressionQueryInfo getFieldsInfo() {
		ExpressionQueryInfo fieldsInfo = new ExpressionQueryInfo();
		doGetFieldsInfo(this, fieldsInfo);
		return fieldsInfo;
	}

	/**
	 * 填充本节点的数据项信息关联
	 * @param content 公式容器
	 * @param fieldsInfo 数据项查询条件信息持有引用
	 */
	protected static void doGetFieldsInfo(NodeContainer content, FieldQueryInfoCollection fieldsInfo) {
		// A DynamicDataNode adds its own entries and its children are still visited, so nested
		// dynamic nodes add theirs as well.
		if (content instanceof DynamicDataNode) {
			((DynamicDataNode) content).listFieldQueryInfo(fieldsInfo);
		}

		int count = content.getChildCount();
		for (int index = 0; index < count; ++index) {
			Node n = content.getChild(index);
			doGetFieldsInfo(n, fieldsInfo);
		}
	}

	/**
	 * 判断公式的维度一致性具有唯一性
	 * @param masterDimensions 主维度
	 * @exception ExpressionException 维度一致性错误消息
	 */
	public void checkDimensionConsistency(DimensionSet masterDimensions) throws ExpressionException {
		ExpressionQueryInfo fieldsInfo = getFieldsInfo();
		// 实际上需要执行这个操作，因为后面使用
		fieldsInfo.createRealRegion(masterDimensions);

		DimensionSet loopDimensions = fieldsInfo.getRealRegion().getDimensions();
		// Set when some field's dimensions cover every loop dimension; with fields over {A} and
		// {A,B} and a real region of {A,B}, the second field qualifies.
		boolean hasLoopLeader = false;

		// A period modifier is allowed only when the master dimensions include DATATIME; the first
		// field having one without it aborts the check.
		boolean hasPeriod = masterDimensions.contains("DATATIME");

		for (int index = 0; index < fieldsInfo.size(); ++index) {
			FieldQueryInfo fqi = fieldsInfo.get(index);
			if (!hasPeriod && fqi.getPeriodModifier() != null) {
				// 时期维度没有确切值，不能设置时期属性
				throw new ExpressionException("时期维度没有确切值，不能设置时期属性");
			}
			// 是否包含了本表达式运算后的维度
			if (fqi.getDimensions().containsAll(loopDimensions)) {
				hasLoopLeader = true;
			}
		}
		if (!hasLoopLeader && (fieldsInfo.size() > 0)) // 有数据项时才需要检查
		{
			throw new ExpressionException("数据项访问范围不一致，不允许笛卡尔积");
		}

		// 得到数据空间维度
		loopDimensions = fieldsInfo.getDataRegion().getDimensions();
		// Statistic checks use the data region's dimensions rather than the real region's used
		// above.
		int count = getChildCount();
		for (int index = 0; index < count; ++index) {
			Node n = getChild(index);
			doCheckStatisticConsistency(n, masterDimensions, loopDimensions);
		}
	}

	/**
	 * 判断子节点树中是否存在不一致的统计维度
	 * @param content 公式容器
	 * @param masterDimensions 主维度
	 * @param loopDimensions 本公式所在循环的维度
	 * @exception ExpressionException 整个表达式不合法时的统计维度消息
	 */
	private static void doCheckStatisticConsistency(Node content, DimensionSet masterDimensions, DimensionSet loopDimensions) throws ExpressionException {
		int count = content.getChildCount();
		for (int index = 0; index < count; ++index) {
			Node n = content.getChild(index);
			// A statistic node whose open dimensions all lie within the loop dimensions passes as
			// same-level, any other runs its own check, and either way the walk does not descend
			// below it.
			if ((n instanceof DynamicDataNode) && (((DynamicDataNode)n).getStatisticInfo() != null)) {
				StatisticInfo statInfo = ((DynamicDataNode)n).getStatisticInfo();
				if (!loopDimensions.containsAll(statInfo.openDimensions)) {
					// 如果不是本层统计，做检查
					statInfo.checkDimensionConsistency(masterDimensions);
				}
				continue;
			}
			doCheckStatisticConsistency(n, masterDimensions, loopDimensions);
		}
	}

	/**
	 * Returns null for every requested class.
	 */
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		return null;
	}

	@Override
	public void dispose() {
	}

	public boolean isDisposed() {
		return false;
	}
}
