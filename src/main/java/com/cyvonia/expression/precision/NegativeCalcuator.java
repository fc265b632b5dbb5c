/*
 * Calculator that ignores nulls for every operator that consults its policy.
 */
package com.cyvonia.expression.precision;

public class NegativeCalcuator
		extends PrecisionCalculator implements ICalculator {

	@Override
	public boolean ignoreNull(boolean advice) {
		return true;
	}

}
