/*
 * Adds operand pairs, or joins them as text when either side has type code 2. Text pairs go to
 * getStringResult before the calculator sees them, because the calculator's dispatch has no case
 * for code 2. Every other pair goes through the calculator, which calls back into calculateInt,
 * calculateDouble or calculateCurrency. The result-type table is widened here for code 2 and
 * otherwise falls back to the calculator's. With one null operand, the other is returned unless
 * the calculator ignores nulls.
 */
package com.cyvonia.expression.precision;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.operators.Priority;
import com.cyvonia.expression.parsing.ParseContext;

import java.math.BigDecimal;

/** 加法 */
public class Plus extends PrecisionOperator {
	
	public Plus(ICalculator calculator) {
		super(calculator, "+", "加上", Priority.Plus);
	}
	
	/**
	 * Lets subclasses such as LinkPlus reuse addition under another sign, title and priority.
	 */
	protected Plus(ICalculator calculator, String sign, String title, byte priority) {
		super(calculator, sign, title, priority);
	}

	@Override
	public String toString() {
		return "加法";
	}

	@Override
	public int getResultType(int data1Type, int data2Type, DataManager dm) {
		// A left code of 2 with a right code of 1, 2, 3, 5, 6 or 14 gives 2; with 16 it gives 16.
		switch (data1Type) {
		case 2:
			switch (data2Type) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 14:
				return 2;
			case 16:
				return 16;
			default:
				break;
			}
			break;
		// Codes 5 and 6 become 2 only with a code-2 partner; other partners fall through to the
		// calculator's table.
		case 5:
		case 6:
			switch (data2Type) {
			case 2:
				return 2;
			case 16:
				return 16;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Handles code 2 on the right only: (3, 2) misses the first switch and returns 2 here.
		if (data2Type == 2) {
			switch (data1Type) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 14:
				return 2;
			case 16:
				return 16;
			default:
				break;
			}
		}
		// The remaining pairs use the calculator's table: (3, 3) gives 3, and (2, 0) gives 15 with
		// the shown calculators.
		return super.getResultType(data1Type, data2Type, dm);
	}
	
	@Override
	public int checkResultType(Node operand1, Node operand2, ParseContext context) {
		// No DataManager is passed, and the shown type tables never read it.
		return getResultType(operand1.getResultType(), operand2.getResultType(), null);
	}

	@Override
	public AbstractData getResult(AbstractData data1,
			AbstractData data2, DataManager dm) throws ExpressionException {
		//有字符串操作数时按字符串连接
		if ((data1 != null && data1.dataType == 2)
				|| (data2 != null && data2.dataType == 2)) {
			// A null reference does not count as text here; it reaches the calculator, which
			// substitutes VoidData.VOID.
			return getStringResult(data1, data2, dm);
		} else
			return super.getResult(data1, data2, dm);
    }

	protected AbstractData getStringResult(AbstractData data1,
			AbstractData data2, DataManager dm) throws ExpressionException {
		// Missing operands become VoidData.VOID so calculateNull and getAsString can read them.
		if (data1 == null)
			data1 = VoidData.VOID;
		if (data2 == null)
			data2 = VoidData.VOID;
		AbstractData result;
		//包含空值时，返回不为null的操作数或空值
		result = calculateNull(data1, data2, 2);
		if (result != null)
			return result;
		return calculateString(data1, data2);
	}

	public StringData calculateString(AbstractData one, AbstractData other) throws DataTypeError {
		// Joins the left string form before the right one and merges maxDouble and comparator from
		// both operands.
		return new StringData(one.getAsString() + other.getAsString(), AbstractData.getMaxDouble(one.maxDouble, other.maxDouble), getCommonComparator(one.comparator, other.comparator));
	}

	@Override
	public CurrencyData calculateCurrency(AbstractData one,
			AbstractData other) throws DataTypeError {
		BigDecimal oneBD = one.getAsCurrency();
		// Throws with the operand in the message rather than failing inside add.
		if (oneBD == null)
			throw new NullPointerException("加法的被加数不能为null:" + one);
		BigDecimal otherBD = other.getAsCurrency();
		if (otherBD == null)
			throw new NullPointerException("加法的加数不能为null" + other);
		// add keeps the larger scale: 1.5 + 2.25 gives 3.75.
		return new CurrencyData(oneBD.add(otherBD), AbstractData.getMaxDouble(one.maxDouble, other.maxDouble), getCommonComparator(one.comparator, other.comparator));
	}

	@Override
	public FloatData calculateDouble(AbstractData one,
			AbstractData other) throws DataTypeError {
		return new FloatData(one.getAsFloat() + other.getAsFloat(), false, AbstractData.getMaxDouble(one.maxDouble, other.maxDouble), getCommonComparator(one.comparator, other.comparator));
	}

	@Override
	public IntData calculateInt(AbstractData one,
			AbstractData other) throws DataTypeError {
		// Integers add to an integer, the type the calculator's table gives.
		return new IntData(one.getAsInt() + other.getAsInt(), false, AbstractData.getMaxDouble(one.maxDouble, other.maxDouble), getCommonComparator(one.comparator, other.comparator));
	}

	@Override
	public AbstractData calculateNull(AbstractData one,
			AbstractData other, int destType) throws DataTypeError {
		if (one.isNull) {
			if (other.isNull)//两个都是null值
				return getNull(destType);
			else if (ignoreNull())
				return getNull(destType);//忽略null值，返回null
			else
				return getData(other, destType);//只被加数是null值，返回加数
		} else if (other.isNull) {
			// 5 + null returns 5, converted to destType, unless the calculator ignores nulls.
			if (ignoreNull())
				return getNull(destType);//忽略null值，返回null
			else
				return getData(one, destType);//只加数是null值，返回被加数
		} else
			return null;
	}

	@Override
	protected boolean ignoreNull() {
		// Passing false makes the default calculator keep nulls for addition, so the non-null
		// operand is returned.
		return calculator.ignoreNull(false);
	}

}
