/*
 * Describes how to fetch one field: table and field name, the table's dimensions, an optional
 * period modifier and optional fixed values for some dimensions. getDimensions subtracts the
 * restricted dimensions from the table's. The number drawn at construction is the key used to find
 * the data reader when evaluating.
 */
package com.cyvonia.expression.base;

import com.cyvonia.period.PeriodModifier;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 一个字段的取数信息：表、字段、表的维度、时期修饰和维度限定。
 */
public class FieldQueryInfo {
	/**
	 * 取数信息和统计信息共用的唯一编号计数器
	 */
	public static final AtomicLong nextUniqueNumber = new AtomicLong();

	public final String tableName;
	public final String fieldName;
	/** 是否只读，赋值检查通过时设为false */
	public boolean isReadOnly = true;
	/** 唯一编号，计算时按它找到数据提取器 */
	public final Long uniqueNumber;

	private final DimensionSet tableDimensions;
	private PeriodModifier periodModifier = null;
	private NameValueSet dimensionRestriction = null;

	public FieldQueryInfo(String tableName, String fieldName, DimensionSet tableDimensions) {
		this.tableName = tableName;
		this.fieldName = fieldName;
		// A null dimension set becomes an empty one, so isTableDimension and getDimensions never
		// see null.
		this.tableDimensions = tableDimensions == null ? new DimensionSet() : tableDimensions;
		// Numbers start at 1 and do not repeat within a run, because the shared counter is
		// incremented atomically.
		this.uniqueNumber = nextUniqueNumber.incrementAndGet();
	}

	/**
	 * 设置时期修饰，null不改变已有的修饰
	 */
	public void addPeriodModifier(PeriodModifier modifier) {
		if (modifier != null) {
			this.periodModifier = modifier;
		}
	}

	public PeriodModifier getPeriodModifier() {
		return periodModifier;
	}

	public boolean isTableDimension(String dimension) {
		return tableDimensions.contains(dimension);
	}

	public void addDimensionRestriction(String dimension, String value) {
		// The restriction map is created lazily; null means no dimension is restricted.
		if (dimensionRestriction == null) {
			dimensionRestriction = new NameValueSet();
		}
		dimensionRestriction.put(dimension, value);
	}

	public void removeDimensionRestriction(String dimension) {
		if (dimensionRestriction != null) {
			dimensionRestriction.remove(dimension);
			// Falls back to null when empty, which keeps the rule that a present restriction is
			// never empty.
			if (dimensionRestriction.size() == 0) {
				dimensionRestriction = null;
			}
		}
	}

	public void setDimensionRestriction(NameValueSet restriction) {
		// Stores the given set itself, not a copy; an empty set counts as none.
		this.dimensionRestriction = restriction != null && restriction.size() > 0 ? restriction : null;
	}

	/**
	 * @return 维度限定，没有时为null
	 */
	public NameValueSet getDimensionRestriction() {
		return dimensionRestriction;
	}

	/**
	 * @return 取数的维度：表的维度中没有被限定为固定值的那些
	 */
	public DimensionSet getDimensions() {
		// Example: table dimensions [DATATIME, ORG] with ORG restricted give [DATATIME]. Working
		// on a copy leaves tableDimensions untouched.
		DimensionSet result = new DimensionSet(tableDimensions);
		for (int i = 0; i < tableDimensions.size(); i++) {
			String dimension = tableDimensions.get(i);
			if (dimensionRestriction != null && dimensionRestriction.contains(dimension)) {
				result.remove(dimension);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(tableName).append('.').append(fieldName);
		if (periodModifier != null) {
			buffer.append(' ').append(periodModifier);
		}
		if (dimensionRestriction != null) {
			buffer.append(' ').append(dimensionRestriction);
		}
		return buffer.toString();
	}
}
