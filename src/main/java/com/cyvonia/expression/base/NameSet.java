/*
 * An insertion-ordered list of names where add skips duplicates. Lookups scan the list, so each
 * add and contains takes time linear in the size.
 */
package com.cyvonia.expression.base;

import java.util.ArrayList;

/**
 * 名称的有序集合，名称不重复（可以含null）。
 */
public class NameSet {
	protected final ArrayList<String> names = new ArrayList<String>();

	public NameSet() {
	}

	/**
	 * 添加名称，已存在时不重复添加
	 */
	public void add(String name) {
		if (!names.contains(name)) {
			names.add(name);
		}
	}

	public int size() {
		return names.size();
	}

	public String get(int index) {
		return names.get(index);
	}

	public boolean contains(String name) {
		return names.contains(name);
	}

	@Override
	public String toString() {
		return names.toString();
	}
}
