package com.cyvonia.expression.data;

/**
 * 数值型数据（浮点、整数、货币）。
 */
public interface INumberData {
	/**
	 * @return 相反数
	 */
	AbstractData negate();
}
