/*
 * Supplies one value on demand together with its declared type code, for host programs to
 * implement.
 */
package com.cyvonia.expression.base;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;

/**
 * 数据提取器：提供一个数据值及其类型，由使用本库的程序提供。
 */
public interface DataReader {
	int getDataType();

	AbstractData readData() throws ExpressionException;
}
