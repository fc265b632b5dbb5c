/*
 * Strategy shared by precision operators: it supplies the result-type table, decides the null
 * policy, wraps doubles as FloatData and dispatches an operand pair to an ICalculateUnit.
 */
package com.cyvonia.expression.precision;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.FloatData;

/** 各种过算行为 */
public interface ICalculator {

	public static final int POLICY_NORMAL = 0, POLICY_POSITIVE = 1, POLICY_NEGATIVE = 2;

	public int getResultType(int data1Type, int data2Type, DataManager dm);

	/**
	 * advice is the operator's own default, which an implementation may follow or override.
	 */
	public boolean ignoreNull(boolean advice);

	public FloatData getFloat(double value, double maxDouble);

	public FloatData getFloat(double value);

	public AbstractData getResult(AbstractData data1,
			AbstractData data2, ICalculateUnit unit) throws ExpressionException;

}
