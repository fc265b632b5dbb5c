/*
 * Collects the field query infos of one expression and derives regions from their dimensions.
 * getDataRegion rebuilds the union of every field's dimensions on each call, and createRealRegion
 * narrows that union to the master dimensions and caches the result.
 */
package com.cyvonia.expression.base;

/**
 * 一个表达式的全部取数信息，以及由它们得到的数据区域。
 */
public class ExpressionQueryInfo extends FieldQueryInfoCollection {
	/**
	 * 数据区域：一组维度
	 */
	public static final class Region {
		private final DimensionSet dimensions;

		Region(DimensionSet dimensions) {
			this.dimensions = dimensions;
		}

		public DimensionSet getDimensions() {
			return dimensions;
		}
	}

	/**
	 * Stays null until createRealRegion runs.
	 */
	private Region realRegion = null;

	/**
	 * 生成实际区域：各字段维度的并集中属于主维度的那些
	 */
	public void createRealRegion(DimensionSet masterDimensions) {
		DimensionSet data = getDataRegion().getDimensions();
		DimensionSet real = new DimensionSet();
		// Keeps the data region's order, e.g. fields over [DATATIME, ORG] and [ORG, ITEM] with
		// master [ORG, ITEM] give [ORG, ITEM].
		for (int i = 0; i < data.size(); i++) {
			if (masterDimensions.contains(data.get(i))) {
				real.add(data.get(i));
			}
		}
		realRegion = new Region(real);
	}

	/**
	 * @return createRealRegion生成的实际区域
	 */
	public Region getRealRegion() {
		return realRegion;
	}

	/**
	 * @return 数据区域：各字段维度的并集
	 */
	public Region getDataRegion() {
		DimensionSet dimensions = new DimensionSet();
		for (int i = 0; i < size(); i++) {
			DimensionSet fieldDimensions = get(i).getDimensions();
			for (int j = 0; j < fieldDimensions.size(); j++) {
				dimensions.add(fieldDimensions.get(j));
			}
		}
		return new Region(dimensions);
	}
}
