/*
 * Remainder operator that extends the generic Reminder but evaluates through an ICalculator,
 * acting as its own ICalculateUnit. Each result takes the divisor's maxDouble. A null operand
 * becomes the result, converted to the destination type, and no ignore policy is consulted. A zero
 * divisor makes integer or currency remainders throw ArithmeticException, which the calculator
 * turns into a null value.
 */
package com.cyvonia.expression.precision;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;

/** 取余运算 */
public final class Reminder extends com.cyvonia.expression.operators.Reminder implements ICalculateUnit {

	/**
	 * Set once by the constructor, and every evaluation and type query goes through it.
	 */
	private ICalculator calculator;
	
	public Reminder(ICalculator calculator) {
		super();
		this.calculator = calculator;
	}

	@Override
	public String toString() {
		return "取余";
	}

	@Override
	public int getResultType(int data1Type, int data2Type, DataManager dm) {
		return calculator.getResultType(data1Type, data2Type, dm);
	}

	@Override
	public int checkResultType(Node operand1, Node operand2, ParseContext context) {
		return calculator.getResultType(operand1.getResultType(), operand2.getResultType(), null);
	}

	@Override
	public AbstractData getResult(AbstractData data1,
			AbstractData data2, DataManager dm) throws ExpressionException {
		return calculator.getResult(data1, data2, this);
    }

	@Override
	public CurrencyData calculateCurrency(AbstractData one,
			AbstractData other) throws DataTypeError {
		// BigDecimal.remainder takes the dividend's sign, so -7 rem 3 gives -1; a zero divisor
		// throws.
		return new CurrencyData(one.getAsCurrency().remainder(other.getAsCurrency()), other.maxDouble, getCommonComparator(one.comparator, other.comparator));
	}

	@Override
	public FloatData calculateDouble(AbstractData one,
			AbstractData other) throws DataTypeError {
		// Double % never throws: x % 0.0 gives NaN.
		return new FloatData(one.getAsFloat() % other.getAsFloat(), false, other.maxDouble, getCommonComparator(one.comparator, other.comparator));
	}

	@Override
	public IntData calculateInt(AbstractData one,
			AbstractData other) throws DataTypeError {
		// Java's integer % also follows the dividend's sign, so 7 % -3 gives 1; a zero divisor
		// throws ArithmeticException.
		return new IntData(one.getAsInt() % other.getAsInt(), false, other.maxDouble, getCommonComparator(one.comparator, other.comparator));
	}

	@Override
	public AbstractData calculateNull(AbstractData one,
			AbstractData other, int destType) throws DataTypeError {
		// The dividend is checked first, so when both operands are null the dividend's value is
		// returned.
		if (one.isNull)//被除数是null值，返回被除数的空值
			return one.dataType == destType ? one : one.convertTo(destType);
		else if (other.isNull)//除数是null值，返回除数的空值
			return other.dataType == destType ? other : other.convertTo(destType);
		else
			return null;
	}

}
