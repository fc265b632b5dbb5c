package com.cyvonia.expression.translate;

import com.cyvonia.expression.ExpressionException;

/**
 * 函数翻译器接口，实现 translate 方法，
 * 可以实现完全自定义的函数翻译机制
 */
public interface Translator {
	/**
	 * 把参数翻译成文本并写入输出
	 * @param dest 字符串类型的输出目的
	 * @param parameter 需要被翻译的参数
	 * @throws ExpressionException 翻译失败
	 */
	public boolean translate(StringBuffer dest, Object parameter) throws ExpressionException;
}
