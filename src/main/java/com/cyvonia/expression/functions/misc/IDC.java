/*
 * Computes the check character that follows an eight-character code. The engine entry evaluates
 * the single argument and returns a null string when that argument is null. Otherwise it hands the
 * text to the static callFunction, which returns the digit or X, or an empty string when the text
 * cannot be scored.
 */
package com.cyvonia.expression.functions.misc;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

/**
 * 计算组织机构代码的校验码：由前8位本体代码算出第9位校验字符。
 */
public final class IDC extends Function {

	private static final int[] WEIGHTS = {3, 7, 9, 10, 5, 8, 4, 2};

	public IDC() {
		super("IDC", "组织机构代码校验码", "其它函数");
		setDescription("由组织机构代码的前8位（数字或大写字母）计算第9位校验码，无法计算时返回空串\n"
				+ "举例：IDC(\"D2143569\")。本例返回值为\"X\"；IDC(L$(code,8))=R$(code,1)判断代码code是否正确。");
		appendParameter("code", "本体代码", 2);
	}

	@Override
	public int judgeResultType(NodeList parameters) {
		return 2;
	}

	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
		AbstractData code = parameters.get(0).computeResult(context);
		if (code.isNull)
			return StringData.NULL;
		return new StringData(callFunction(code.getAsString()));
	}

	/**
	 * Digits count 0-9 and letters A-Z count 10-35; the check value is 11 minus the weighted sum
	 * modulo 11, written 0 for 11 and X for 10.
	 */
	public static final String callFunction(String code) {
		if (code.length() != WEIGHTS.length)
			return "";
		int sum = 0;
		for (int i = 0; i < WEIGHTS.length; i++) {
			int value = Character.digit(code.charAt(i), 36);
			// Character.digit with radix 36 also maps a-z, so lowercase letters are rejected here;
			// any other character already gives -1.
			if (value < 0 || Character.isLowerCase(code.charAt(i)))
				return "";
			sum += value * WEIGHTS[i];
		}
		// Example D2143569: 13*3+2*7+1*9+4*10+3*5+5*8+6*4+9*2 = 199 and 199 % 11 = 1, so check is
		// 10, written X.
		int check = 11 - sum % 11;
		return check == 11 ? "0" : (check == 10 ? "X" : Integer.toString(check));
	}

	public static final boolean isNullResult(boolean code) {
		return code;
	}
}
