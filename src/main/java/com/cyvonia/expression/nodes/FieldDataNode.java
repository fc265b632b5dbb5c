/*
 * Represents one field of a table inside an expression, carrying the field's type, a
 * FieldQueryInfo with table, field and dimensions, and a map of dimension types.
 * applySpecification folds period modifiers, dimension cancels and simple dimension equalities
 * into the query info. It turns a statistic kind, plus any leftover conditions, into a
 * StatisticInfo. Once a statistic is set, the node can no longer be assigned, lists no query info
 * of its own, reports the count type for counts and is not converted to SQL; its values are then
 * read through a FieldDataNodeForStat that shares the same query info.
 */
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.base.DimensionSet;
import com.cyvonia.expression.base.FieldQueryInfo;
import com.cyvonia.expression.base.FieldQueryInfoCollection;
import com.cyvonia.expression.base.NameValueSet;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.executors.StatItem;
import com.cyvonia.expression.executors.StatUnit;
import com.cyvonia.expression.operators.And;
import com.cyvonia.expression.parsing.DynamicDataDimensionParser;
import com.cyvonia.expression.parsing.LocalParser;
import com.cyvonia.expression.parsing.PeriodModifierParser;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.tosql.DatabaseType;
import com.cyvonia.period.PeriodModifier;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * @remark
 * 字段数据节点
 */
public class FieldDataNode extends DynamicDataNode {
	/**
	 * 字段的类型
	 */
    protected final int fieldDataType;
    /**
     * 取数信息
     */
    protected final FieldQueryInfo fieldQueryInfo;
    /**
     * 维度的数据类型
     */
    private Hashtable dimensionDataTypes;
    /**
     * Stays null unless applySpecification meets a statistic kind.
     */
    protected StatisticInfo statisticInfo = null;
    
    public FieldDataNode(int dataType, String _tableName, String _fieldName, DimensionSet _tableDimensions, Hashtable dimensionDataTypes) {
        this.fieldDataType = dataType;
        this.fieldQueryInfo = new FieldQueryInfo(_tableName,_fieldName,_tableDimensions);
        this.dimensionDataTypes = dimensionDataTypes;
    }
    
    @Override
	public int getResultType() {
    	// A count has result type 3, not the field's own type.
    	if ((this.statisticInfo != null) && (this.statisticInfo.statKind == StatUnit.STAT_KIND_COUNT)) {
    		return 3;
    	} else {
        	return this.fieldDataType;
    	}
    }
    
	@Override
	public StatisticInfo getStatisticInfo() {
		return this.statisticInfo;
	}

    @Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
        return null;
    }
    
	@Override
	public int getDimensionType(String dimensionName) {
		Integer result = (Integer) this.dimensionDataTypes.get(dimensionName);
		// A dimension missing from the map falls back to type 15.
		return (result != null) ? result.intValue() : 15;
	}
	
	@Override
	public AbstractData getDimensionValue(DataContext context,String dimension) throws ExpressionException {
		return null;
	}
	
	/**
	 * 返回取数信息
	 * @return
	 */
	public FieldQueryInfo getFieldQueryInfo() {
	    return this.fieldQueryInfo;
	}
	
	@Override
	public void listFieldQueryInfo(FieldQueryInfoCollection fieldsInfo) {
		// While a statistic is set the field is not listed here; the same query info object is
		// held by the statistic's value node.
		if (this.statisticInfo == null) {
			fieldsInfo.append(this.fieldQueryInfo);
		}
	}

	/**
	 * 设置Node的取值规定
	 */
	public void setNodeSpecification(PeriodModifier periodModifier, NameValueSet dimensionRestriction) {
		this.fieldQueryInfo.addPeriodModifier(periodModifier);
		this.fieldQueryInfo.setDimensionRestriction(dimensionRestriction);
	}
	
	/**
	 * 根据限定属性调整或设置数据节点的取值规定
	 * 
	 * @param specifications 限定属性
	 * @throws ExpressionException 
	 */
    @Override
	public void applySpecification(NodeList specifications) throws ExpressionException {
		this.fieldQueryInfo.addPeriodModifier(PeriodModifierParser.parsePeriodModifier(specifications));
		// The period modifier is parsed from the whole list first; having one on a table without a
		// DATATIME dimension is an error.
		if ((this.fieldQueryInfo.getPeriodModifier() != null) && (!this.fieldQueryInfo.isTableDimension("DATATIME"))) {
			throw new ExpressionException(this.getToken(), "没有时期维度，不能设置时期属性");
		}
		int statKind = StatUnit.STAT_KIND_NONE;
		// Walking from the end lets remove(i) drop an item without shifting the ones still to
		// visit. Items that contain dynamic data are skipped and stay in the list.
		for (int i = specifications.size() - 1; i >= 0; i--) {
			Node item = specifications.get(i);
			if (!item.hasDynamicDataNode()) {
				switch (item.getResultType()) {
				case 0 :	// 取消维度限定
					// Only cancel-restriction nodes are consumed in this branch; other items of
					// type 0 stay in the list.
					if ((item instanceof DimensionRestrictNode) && (((DimensionRestrictNode) item).isCancelRestriction())) {
						String dim = ((DimensionRestrictNode) item).getDimension();
						if (!this.fieldQueryInfo.isTableDimension(dim)) {
							throw new ExpressionException(item.getToken(), "不存在维度“" + dim + "”，限定属性设置无效");
						}
						this.fieldQueryInfo.removeDimensionRestriction(dim);
						specifications.remove(i);
					}
					break;
				case 4 :	// 维度限定
					ArrayList drns = new ArrayList();
					item.listDimensionRestrictNodes(drns);
					for (int j = 0; j < drns.size(); j++) {
						if (!this.fieldQueryInfo.isTableDimension(((DimensionRestrictNode) drns.get(j)).getDimension())) {
							throw new ExpressionException(item.getToken(), "不存在维度“" + ((DimensionRestrictNode) drns.get(j)).getDimension() + "”，过滤条件无效");
						}
					}
					// Every dimension named must belong to the table. After that check, only a
					// lone dimension = constant with the dimension on the left is folded into the
					// query info and removed; if computing the constant throws, the item stays as
					// a condition.
					if ((drns.size() == 1) && (item instanceof OperatorNode)) {
						OperatorNode oprNode = (OperatorNode) item;
						if (oprNode.getOperator().isEqual() && (oprNode.getOperand1() == drns.get(0)) && (!oprNode.getOperand2().hasDynamicDataNode())) {
							try {
								String dimValue = oprNode.getOperand2().computeResult(null).getAsString();
								this.fieldQueryInfo.addDimensionRestriction(((DimensionRestrictNode) drns.get(0)).getDimension(), dimValue);
								specifications.remove(i);
							} catch (ExpressionException e) {
							}
						}
					}
					break;
				case 2 :	// 统计类型
					if (statKind != StatUnit.STAT_KIND_NONE) {
						throw new ExpressionException(item.getToken(), "限定属性无法解析");
					}
					// computeResult(null) works because the item holds no dynamic data; a second
					// statistic kind in the same list is rejected just above.
					statKind = StatItem.parseStatKind(item.computeResult(null).getAsString());
					specifications.remove(i);
					break;
				default :
					throw new ExpressionException(item.getToken(), "限定属性无法解析");
				}
			}
		}
		// Without a statistic, any items not consumed remain in specifications for the caller.
		if (statKind != StatUnit.STAT_KIND_NONE) {
			this.statisticInfo = new StatisticInfo(statKind);
			this.statisticInfo.valueNode = new FieldDataNodeForStat(this.fieldDataType, this.fieldQueryInfo);
			this.statisticInfo.openDimensions = new DimensionSet(this.fieldQueryInfo.getDimensions());
			if (specifications.size() > 0) {
				// 剩余的限定条件用 And 连接为统计条件
				int nodesLeft = specifications.size() - 1;
				Node last = specifications.get(nodesLeft);
				while (nodesLeft > 0) {
					nodesLeft--;
					Token token = new Token(specifications.get(nodesLeft).getToken(), last.getToken());
					OperatorNode andNode = new OperatorNode(token, new And());
					andNode.setOperand(specifications.get(nodesLeft), last);
					last = andNode;
				}
				this.statisticInfo.condNode = new Expression(last);
			}
		}
	}
	
	/**
	 * 测试数据是否允许赋值
	 * 
	 * @return true: 允许赋值
	 */
    @Override
	public boolean assignTest() {
		if (this.statisticInfo != null) {
			return false;
		}
		// A true answer also marks the query info writable as a side effect; a node with a
		// statistic can never be assigned.
		this.fieldQueryInfo.isReadOnly = false;
		return true;
	}

	/**
	 * 给引用数据赋值（此方法只供单点赋值使用）
	 * 
	 * @param context 计算环境
	 * @param newValue 要赋入的值
	 */
    @Override
	public void assignData(DataContext context, AbstractData newValue) throws ExpressionException {
	}
    
	/**
	 * 获得向导解析使用的优先解析器
	 * 
	 * @return 解析器
	 */
	@Override
	public LocalParser getPriorityParser() {
		return null;
	}

	/**
	 * 获得向导解析使用的替代解析器
	 * 
	 * @return 解析器
	 */
	@Override
	public LocalParser getSubstituteParser() {
		// A new parser bound to this node is made on every call.
		return new DynamicDataDimensionParser(this);
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		// Only a plain field with no statistic, dimension restriction or period modifier can
		// become SQL.
		if ((this.statisticInfo == null)
			&& (this.fieldQueryInfo.getDimensionRestriction() == null)
			&& (this.fieldQueryInfo.getPeriodModifier() == null)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign) {
		// Produces table.field, with each name written through DatabaseType.appendSQLObject for
		// the given database type.
		DatabaseType.appendSQLObject(databaseType, sqlBuffer, this.fieldQueryInfo.tableName);
		sqlBuffer.append('.');
		DatabaseType.appendSQLObject(databaseType, sqlBuffer, this.fieldQueryInfo.fieldName);
	}
}
