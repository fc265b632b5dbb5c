/*
 * Shared DataManager that returns 1 exactly when AbstractData.canAutoConvert allows the
 * conversion, and 0 otherwise.
 */
package com.cyvonia.expression.data;

import com.cyvonia.expression.DataManager;

/**
 * 默认的数据管理器，赋值规则与{@link AbstractData#canAutoConvert(int, int)}一致。
 */
public final class DefaultDataManager implements DataManager {
	private static final DefaultDataManager DEFAULT = new DefaultDataManager();

	public static DataManager getDefault() {
		return DEFAULT;
	}

	@Override
	public int isAssignable(int srcType, int dstType) {
		return AbstractData.canAutoConvert(srcType, dstType) ? 1 : 0;
	}
}
