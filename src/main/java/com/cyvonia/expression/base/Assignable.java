/*
 * Contract for assignment targets: assignTest tells whether assignment is allowed, and assignData
 * stores the value.
 */
package com.cyvonia.expression.base;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;

/**
 * 可以被赋值的节点。
 */
public interface Assignable {
	/**
	 * @return 是否允许赋值
	 */
	boolean assignTest();

	void assignData(DataContext context, AbstractData newValue) throws ExpressionException;
}
