/*
 * A NameSet of dimension names that adds a copy constructor, a subset test and removal.
 */
package com.cyvonia.expression.base;

/**
 * 维度名称的集合。时期维度的名称为"DATATIME"。
 */
public class DimensionSet extends NameSet {
	public DimensionSet() {
	}

	public DimensionSet(String... dimensions) {
		for (String dimension : dimensions) {
			add(dimension);
		}
	}

	public DimensionSet(DimensionSet source) {
		// Copies the source's names, so later changes to either set stay separate.
		names.addAll(source.names);
	}

	public boolean containsAll(DimensionSet other) {
		return names.containsAll(other.names);
	}

	public void remove(String dimension) {
		names.remove(dimension);
	}
}
