package com.cyvonia.expression.base;

/**
 * 数据提取器的管理器，由使用本库的程序提供。
 */
public interface DataReaderManager {
	/**
	 * @param uniqueNumber 字段查询信息的唯一编号
	 * @return 该查询的数据提取器
	 */
	DataReader getDataReader(Long uniqueNumber);
}
