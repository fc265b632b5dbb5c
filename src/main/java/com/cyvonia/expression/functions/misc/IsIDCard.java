/*
 * Validates an identity number. A 15-character number must be all digits with a parseable birth
 * date. An 18-character one needs 17 leading digits, a parseable date and a matching final check
 * character. IDCard18 reuses checkCode to build the last character of the numbers it converts.
 */
package com.cyvonia.expression.functions.misc;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.text.StringHelper;

/**
 * 判断身份证号码是否有效：15位全为数字，或18位的前17位为数字且校验码正确，出生日期有效。
 */
public final class IsIDCard extends Function {

	/**
	 * One weight for each of the 17 body digits, left to right.
	 */
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	public IsIDCard() {
		super("IsIDCard", "是否身份证号", "其它函数");
		setDescription("判断一个15位或18位身份证号码是否有效（数字、出生日期和18位号码的校验码）\n"
				+ "举例：IsIDCard(\"11010519491231002X\")。本例返回值为true。");
		appendParameter("id", "身份证号码", 2);
	}

	@Override
	public int judgeResultType(NodeList parameters) {
		return 4;
	}

	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
		AbstractData id = parameters.get(0).computeResult(context);
		if (id.isNull)
			return BoolData.NULL;
		return callFunction(id.getAsString()) ? BoolData.TRUE : BoolData.FALSE;
	}

	public static final boolean callFunction(String id) {
		if (id.length() == 15) {
			return StringHelper.isNumberString(id) && IDCardDate.callFunction(id) != 0;
		}
		if (id.length() == 18) {
			String body = id.substring(0, 17);
			// The last character is upper-cased first, so a trailing x is accepted as X.
			return StringHelper.isNumberString(body) && IDCardDate.callFunction(id) != 0
					&& Character.toUpperCase(id.charAt(17)) == checkCode(body);
		}
		return false;
	}

	public static final boolean isNullResult(boolean id) {
		return id;
	}

	/**
	 * @param body the first 17 digits of an 18-digit number
	 * @return its check character (GB 11643)
	 */
	static char checkCode(String body) {
		int sum = 0;
		for (int i = 0; i < WEIGHTS.length; i++) {
			// Both callers pass 17 digits, either checked with isNumberString or built from a
			// checked digit string, so each char minus '0' is 0-9.
			sum += (body.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum modulo 11 picks the character: remainder 0 gives '1', 2 gives 'X' and
		// 10 gives '2'.
		return CHECK_CODES.charAt(sum % 11);
	}
}
