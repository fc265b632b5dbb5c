/*
 * Turns a 15-digit identity number into the 18-digit form. After the null check, the static
 * callFunction inserts the century digits after the first six and appends the check character from
 * IsIDCard.checkCode.
 */
package com.cyvonia.expression.functions.misc;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.text.StringHelper;

/**
 * 把15位身份证号码转换为18位：年份前补"19"，末尾加校验码。
 */
public final class IDCard18 extends Function {

	public IDCard18() {
		super("IDCard18", "身份证转18位", "其它函数");
		setDescription("把15位身份证号码转换为18位号码，其它号码原样返回\n"
				+ "举例：IDCard18(\"110105491231002\")。本例返回值为\"110105194912310021\"。");
		appendParameter("id", "身份证号码", 2);
	}

	@Override
	public int judgeResultType(NodeList parameters) {
		return 2;
	}

	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
		AbstractData id = parameters.get(0).computeResult(context);
		if (id.isNull)
			return StringData.NULL;
		return new StringData(callFunction(id.getAsString()));
	}

	public static final String callFunction(String id) {
		// Anything other than exactly 15 digits, such as "123", comes back unchanged rather than
		// failing.
		if (id.length() != 15 || !StringHelper.isNumberString(id))
			return id;
		// 110105491231002 becomes the 17-digit body 11010519491231002, whose check character is X;
		// the body is always 17 digits, as checkCode needs.
		String body = id.substring(0, 6) + "19" + id.substring(6);
		return body + IsIDCard.checkCode(body);
	}

	public static final boolean isNullResult(boolean id) {
		return id;
	}
}
