/*
 * Default calculator: a type-code table gives each pair's result type, and getResult picks one
 * calculation from the pair's codes. A (3, 3) pair reaches calculateInt, a pair of 1 with 1 or 3
 * reaches calculateDouble, and any handled pair with 14 reaches calculateCurrency. Code 0 on one
 * side only consults calculateNull. An ArithmeticException becomes the null value of the table's
 * result type, and an unhandled pair raises DataTypeError.
 */
package com.cyvonia.expression.precision;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.VoidData;

public class PrecisionCalculator
		implements ICalculator {

	@Override
	public int getResultType(int data1Type, int data2Type, DataManager dm) {
		// With a left code of 1, 3 or 14, a right 16 gives 16 and an unlisted right code gives 15;
		// a left 16 always gives 16 and any other left code gives 15.
		switch (data1Type) {
		case 1:
			switch (data2Type) {
			case 1:
			case 3:
				// (1, 1) and (1, 3) both give 1.
				return data1Type;
			case 14:
				return data2Type;
			case 16:
				return 16;
			default:
				return 15;
			}
		case 3:
			switch (data2Type) {
			case 1:
			case 3:
			case 14:
				// (3, 1) gives 1, (3, 3) gives 3 and (3, 14) gives 14.
				return data2Type;
			case 16:
				return 16;
			default:
				return 15;
			}
		case 14:
			switch (data2Type) {
			case 1:
			case 3:
			case 14:
				// (14, 1) and (14, 3) stay 14, matching the currency dispatch in getResult.
				return data1Type;
			case 16:
				return 16;
			default:
				return 15;
			}
		case 16:
			return 16;
		default:
			break;
		}
		return 15;
	}

	@Override
	public FloatData getFloat(double value, double maxDouble) {
		// NaN and both infinities mark the value as null; for example, wrapping the result of 1.0
		// / 0.0 gives a null FloatData.
		boolean isNull = (Double.isNaN(value) || (value == Double.POSITIVE_INFINITY) || (value == Double.NEGATIVE_INFINITY));
		return new FloatData(value, isNull, maxDouble);
	}

	@Override
	public FloatData getFloat(double value) {
		boolean isNull = (Double.isNaN(value) || (value == Double.POSITIVE_INFINITY) || (value == Double.NEGATIVE_INFINITY));
		return new FloatData(value, isNull);
	}

	@Override
	public AbstractData getResult(AbstractData data1, AbstractData data2, ICalculateUnit unit) throws ExpressionException {
		// Substituting VoidData.VOID lets the switches read dataType without a
		// NullPointerException.
		if (data1 == null)
			data1 = VoidData.VOID;
		if (data2 == null)
			data2 = VoidData.VOID;
		try {
			switch (data1.dataType) {
			case 0: {
				// With a left code of 0, destType comes from the right operand; if calculateNull
				// returns null, the pair falls through to DataTypeError.
				AbstractData result = unit.calculateNull(data1, data2, data2.dataType);
				if (result != null)
					return result;
				break;
			}
			case 1:
				switch (data2.dataType) {
				case 0: {
					AbstractData result = unit.calculateNull(data1, data2, data1.dataType);
					if (result != null)
						return result;
					break;
				}
				case 1:
				case 3: {
					// calculateNull runs before any arithmetic, so a numeric operand flagged as
					// null is handled by the operator's policy.
					AbstractData result = unit.calculateNull(data1, data2, data1.dataType);
					if (result == null)
						result = unit.calculateDouble(data1, data2);
					return result;
				}
				case 14: {
					AbstractData result = unit.calculateNull(data1, data2, data2.dataType);
					if (result == null)
						result = unit.calculateCurrency(data1, data2);
					return result;
				}
				default:
					break;
				}
				break;
			case 3:
				switch (data2.dataType) {
				case 0: {
					AbstractData result = unit.calculateNull(data1, data2, data1.dataType);
					if (result != null)
						return result;
					break;
				}
				case 1: {
					AbstractData result = unit.calculateNull(data1, data2, data2.dataType);
					if (result == null)
						result = unit.calculateDouble(data1, data2);
					return result;
				}
				case 3: {
					AbstractData result = unit.calculateNull(data1, data2, data2.dataType);
					// (3, 3) is the only pair that reaches calculateInt.
					if (result == null)
						result = unit.calculateInt(data1, data2);
					return result;
				}
				case 14: {
					AbstractData result = unit.calculateNull(data1, data2, data2.dataType);
					if (result == null)
						result = unit.calculateCurrency(data1, data2);
					return result;
				}
				default:
					break;
				}
				break;
			case 14:
				switch (data2.dataType) {
				case 0: {
					AbstractData result = unit.calculateNull(data1, data2, data1.dataType);
					if (result != null)
						return result;
					break;
				}
				case 1:
				case 3:
				case 14: {
					AbstractData result = unit.calculateNull(data1, data2, data1.dataType);
					if (result == null)
						result = unit.calculateCurrency(data1, data2);
					return result;
				}
				default:
					break;
				}
				break;
			default:
				break;
			}
		} catch (ArithmeticException e) {
			// Catches, for example, integer or BigDecimal division by zero inside a unit; the
			// returned null value has the type the table predicts for the pair.
			return DataType.getNullValue(getResultType(data1.dataType, data2.dataType, null));
		}
		// Reached for every code the switches do not handle, code 2 among them.
		throw new DataTypeError("无法对指定类型的操作数进行[" + unit.getTitle() + "]运算：[" + (data1 != null ? data1.dataType : "null") + "][" + (data2 != null ? data2.dataType : "null") + "]");
	}

	@Override
	public boolean ignoreNull(boolean advice) {
		// Passes the operator's advice through: true for Multiply and Divide, false for Plus and
		// Subtract.
		return advice;
	}
	
	

}
