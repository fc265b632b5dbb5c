/*
 * A name-to-value map backed by LinkedHashMap, so iteration and toString follow insertion order.
 */
package com.cyvonia.expression.base;

import java.util.LinkedHashMap;

/**
 * 名称与值的有序集合，用于维度限定（维度名称=值）。
 */
public class NameValueSet {
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public void put(String name, String value) {
		// Putting an existing name replaces its value but keeps its original position.
		values.put(name, value);
	}

	public String get(String name) {
		return values.get(name);
	}

	public void remove(String name) {
		values.remove(name);
	}

	public boolean contains(String name) {
		return values.containsKey(name);
	}

	public int size() {
		return values.size();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
