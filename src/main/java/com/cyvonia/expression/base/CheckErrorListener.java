package com.cyvonia.expression.base;

/**
 * 审核错误的监听器，由使用本库的程序提供。
 */
public interface CheckErrorListener {
	/**
	 * @param number 审核公式的编号
	 * @param expression 审核公式
	 * @param description 审核公式的描述
	 * @param details 各数据项的值，形如“项=值;项=值”
	 */
	void onCheckError(Object number, String expression, String description, String details);
}
