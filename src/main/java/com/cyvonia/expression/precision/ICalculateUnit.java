/*
 * Callback set an operator exposes to ICalculator.getResult, which chooses one method by the pair
 * of operand type codes; calculateNull runs first, and a non-null return short-circuits the typed
 * method.
 */
package com.cyvonia.expression.precision;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DataTypeError;

public interface ICalculateUnit {

	public String getTitle();

	public AbstractData calculateInt(AbstractData one, AbstractData other) throws DataTypeError;

	public AbstractData calculateDouble(AbstractData one, AbstractData other) throws DataTypeError;

	public AbstractData calculateCurrency(AbstractData one, AbstractData other) throws DataTypeError;

	/**
	 * destType is the type code the null, zero or converted result must take.
	 */
	public AbstractData calculateNull(AbstractData one, AbstractData other, int destType) throws ExpressionException;

}
