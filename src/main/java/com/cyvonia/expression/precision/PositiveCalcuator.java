/*
 * Calculator that never ignores nulls, so operators use their non-null fallbacks such as returning
 * the other addend.
 */
package com.cyvonia.expression.precision;

public class PositiveCalcuator
		extends PrecisionCalculator implements ICalculator {

	@Override
	public boolean ignoreNull(boolean advice) {
		return false;
	}

}
