package com.cyvonia.expression.base;

import com.cyvonia.expression.var.VariableManagerBase;

/**
 * 计算时的数据上下文，由使用本库的程序提供。
 */
public interface DataContext {
	/**
	 * @return 上下文变量的管理器
	 */
	VariableManagerBase getVariableManager();

	/**
	 * @return 按查询唯一编号提供数据提取器的管理器
	 */
	DataReaderManager getDataReaderManager();
}
