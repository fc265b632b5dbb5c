/*
 * Addition under the sign "&" with its own priority, flagged as a sequential operator; its
 * arithmetic and string joining come unchanged from Plus.
 */
package com.cyvonia.expression.precision;

/** 连加 */
public final class LinkPlus extends Plus {
	
	public LinkPlus(ICalculator calculator) {
		super(calculator, "&", "连加", (byte) 61);
	}

	@Override
	public String toString() {
		return "连加";
	}

	@Override
	public boolean isSequentialOperator() {
		return true;
	}

}
