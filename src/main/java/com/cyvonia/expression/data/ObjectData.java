/*
 * Wraps an arbitrary object under any type code. A null object makes a null value whose text is
 * empty.
 */
package com.cyvonia.expression.data;

/**
 * 不透明的Java对象值（类型7），以及其它没有专门值类的类型代码的空值。
 */
final class ObjectData extends AbstractData {
	private final Object value;

	ObjectData(int dataType, Object value) {
		super(dataType, value == null, 0, null);
		this.value = value;
	}

	@Override
	public String getAsString() {
		return value == null ? "" : value.toString();
	}

	@Override
	public Object getAsObject() {
		return value;
	}
}
