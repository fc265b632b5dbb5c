/*
 * An append-only list of field query infos kept in insertion order and indexed from 0. get throws
 * on an out-of-range index.
 */
package com.cyvonia.expression.base;

import java.util.ArrayList;

/**
 * 取数信息的列表。
 */
public class FieldQueryInfoCollection {
	private final ArrayList<FieldQueryInfo> items = new ArrayList<FieldQueryInfo>();

	public void append(FieldQueryInfo info) {
		items.add(info);
	}

	public int size() {
		return items.size();
	}

	public FieldQueryInfo get(int index) {
		return items.get(index);
	}
}
