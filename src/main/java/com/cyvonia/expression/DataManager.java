package com.cyvonia.expression;

/**
 * 数据管理器：判断数据类型之间的赋值关系。
 */
public interface DataManager {
	/**
	 * @param srcType 源数据类型
	 * @param dstType 目标数据类型
	 * @return 位1置位表示可以赋值
	 */
	int isAssignable(int srcType, int dstType);
}
