/*
 * Pulls the birth date out of a 15- or 18-character identity number. The static callFunction cuts
 * out the date digits, parses them as yyyyMMdd through DataConvert and returns epoch milliseconds,
 * with 0 meaning no date. The engine entry turns that 0, or a null argument, into a null date.
 */
package com.cyvonia.expression.functions.misc;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DateData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.text.DataConvert;

/**
 * 取身份证号码中的出生日期。
 */
public final class IDCardDate extends Function {

	public IDCardDate() {
		super("IDCardDate", "身份证出生日期", "其它函数");
		setDescription("返回15位或18位身份证号码中的出生日期，号码中没有有效日期时返回空值\n"
				+ "举例：IDCardDate(\"11010519491231002X\")。本例返回值为日期1949-12-31。");
		appendParameter("id", "身份证号码", 2);
	}

	@Override
	public int judgeResultType(NodeList parameters) {
		return 5;
	}

	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
		AbstractData id = parameters.get(0).computeResult(context);
		if (id.isNull)
			return DateData.NULL;
		long date = callFunction(id.getAsString());
		return date == 0 ? DateData.NULL : new DateData(date);
	}

	/**
	 * @return the birth date, or 0 when the number holds no valid date
	 */
	public static final long callFunction(String id) {
		String text;
		if (id.length() == 15) {
			// In a 15-digit number, characters 6 to 11 hold a two-digit year, month and day, so
			// 491231 becomes 19491231.
			text = "19" + id.substring(6, 12);
		} else if (id.length() == 18) {
			// Only the date slice is read; the other characters are not checked here, which
			// IsIDCard does itself.
			text = id.substring(6, 14);
		} else {
			return 0;
		}
		java.util.Date date = DataConvert.stringToDate(text, "yyyyMMdd");
		return date == null ? 0 : date.getTime();
	}

	public static final boolean isNullResult(boolean id) {
		return id;
	}
}
