/*
 * Text value whose getters parse the text on demand and throw DataTypeError when it does not fit.
 * A null or blank string reads as zero for numbers.
 */
package com.cyvonia.expression.data;

import com.cyvonia.text.DataConvert;
import com.cyvonia.xlib.IComparator;

import java.math.BigDecimal;

/**
 * 字符串数据（类型2）。
 */
public class StringData extends AbstractData {
	public static final StringData NULL = new StringData(null);
	public static final StringData EMPTY = new StringData("");

	private final String value;

	public StringData(String value) {
		this(value, 0, null);
	}

	public StringData(String value, double maxDouble) {
		this(value, maxDouble, null);
	}

	public StringData(String value, double maxDouble, IComparator<Object> comparator) {
		super(2, value == null, maxDouble, comparator);
		this.value = value;
	}

	@Override
	public double getAsFloat() throws DataTypeError {
		// Blank means whitespace only, e.g. "  " reads as 0 without being parsed.
		return isNull || value.trim().length() == 0 ? 0 : parseFloat(value);
	}

	@Override
	public int getAsInt() throws DataTypeError {
		return (int) getAsFloat();
	}

	@Override
	public BigDecimal getAsCurrency() throws DataTypeError {
		if (isNull || value.trim().length() == 0) {
			return BigDecimal.ZERO;
		}
		try {
			// Exact decimal parsing comes first, so "0.1" stays exactly 0.1. Text that BigDecimal
			// rejects goes through parseFloat instead.
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.valueOf(parseFloat(value));
		}
	}

	/**
	 * "TRUE"、"真"、"1"为真，"FALSE"、"假"、"0"和空串为假
	 */
	@Override
	public boolean getAsBool() throws DataTypeError {
		if (isNull) {
			return false;
		}
		String s = value.trim();
		// The text is trimmed first, and the English words ignore case, so " true " is true and
		// "yes" throws.
		if (s.equalsIgnoreCase("TRUE") || s.equals("真") || s.equals("1")) {
			return true;
		}
		if (s.equalsIgnoreCase("FALSE") || s.equals("假") || s.equals("0") || s.length() == 0) {
			return false;
		}
		throw new DataTypeError("字符串“" + value + "”不能转换为逻辑值");
	}

	@Override
	public long getAsDateTime() throws DataTypeError {
		if (isNull) {
			return 0;
		}
		// The one-element array passed along is not read afterwards. A null result from the parser
		// means failure.
		java.util.Date date = DataConvert.stringToDateTime(value.trim(), new boolean[1]);
		if (date == null) {
			throw new DataTypeError("字符串“" + value + "”不能转换为日期");
		}
		return date.getTime();
	}

	@Override
	public String getAsString() {
		return isNull ? "" : value;
	}

	@Override
	public Object getAsObject() {
		return value;
	}
}
