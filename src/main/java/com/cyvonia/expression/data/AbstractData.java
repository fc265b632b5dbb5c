/*
 * Base of every runtime value: each subclass holds one typed value or a null, and answers the
 * getAs conversions it supports. The defaults here either throw DataTypeError or derive one view
 * from another, such as int and currency from float, or date from date-time. convertTo and
 * compareTo pick their behavior from the type codes, and canAutoConvert states which conversions
 * are accepted without a cast.
 */
package com.cyvonia.expression.data;

import com.cyvonia.text.DataConvert;
import com.cyvonia.xlib.IComparator;

import java.math.BigDecimal;

/**
 * 所有数据值的基类。类型代码见{@link com.cyvonia.expression.DataType}：1浮点，2字符串，3整数，4逻辑，
 * 5日期，6日期时间，14货币，0无值，15错误，16未定。
 */
public abstract class AbstractData {
	/** 数据类型代码 */
	public int dataType;
	/** 是否为空值 */
	public boolean isNull;
	/** 数值量级，用于浮点数的容差比较，不小于值的绝对值 */
	public double maxDouble;
	/** 外部提供的比较器，设置后比较运算只使用它 */
	public IComparator<Object> comparator;

	protected AbstractData(int dataType, boolean isNull, double maxDouble, IComparator<Object> comparator) {
		this.dataType = dataType;
		this.isNull = isNull;
		this.maxDouble = maxDouble;
		this.comparator = comparator;
	}

	public double getAsFloat() throws DataTypeError {
		throw new DataTypeError("数据不能转换为数值");
	}

	public int getAsInt() throws DataTypeError {
		// Truncates toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2.
		return (int) getAsFloat();
	}

	public BigDecimal getAsCurrency() throws DataTypeError {
		return BigDecimal.valueOf(getAsFloat());
	}

	public abstract String getAsString();

	public boolean getAsBool() throws DataTypeError {
		throw new DataTypeError("数据不能转换为逻辑值");
	}

	/**
	 * @return 日期（毫秒数，不含时间）
	 */
	public long getAsDate() throws DataTypeError {
		// A subclass with a date-time view gets a date for free, with the time part cut in the
		// local time zone.
		return DateData.toDate(getAsDateTime());
	}

	/**
	 * @return 日期时间（毫秒数）
	 */
	public long getAsDateTime() throws DataTypeError {
		throw new DataTypeError("数据不能转换为日期");
	}

	public java.util.Date getAsDateObj() throws DataTypeError {
		return isNull ? null : new java.util.Date(getAsDateTime());
	}

	/**
	 * @return 值对应的Java对象，空值为null
	 */
	public abstract Object getAsObject();

	/**
	 * 转换为另一种类型的数据，空值转换后仍为空值
	 */
	public AbstractData convertTo(int type) throws DataTypeError {
		// Codes 0 and 16 leave the value unchanged, so void and undecided targets accept anything.
		if (type == dataType || type == 0 || type == 16) {
			return this;
		}
		// A null converts to the target's null, so a null never reaches the getAs calls below.
		if (isNull) {
			return getNullValue(type);
		}
		// Each case reads through the target's getAs method and may throw DataTypeError, e.g.
		// StringData "12.5" converted to 3 gives IntData 12. Date results drop maxDouble and the
		// comparator.
		switch (type) {
		case 1:
			return new FloatData(getAsFloat(), false, maxDouble, comparator);
		case 2:
			return new StringData(getAsString(), maxDouble, comparator);
		case 3:
			return new IntData(getAsInt(), false, maxDouble, comparator);
		case 4:
			return getAsBool() ? BoolData.TRUE : BoolData.FALSE;
		case 5:
			return new DateData(getAsDate());
		case 6:
			return new DateTimeData(getAsDateTime());
		case 14:
			return new CurrencyData(getAsCurrency(), maxDouble, comparator);
		default:
			throw new DataTypeError("数据类型无法转换");
		}
	}

	private static boolean isNumber(int type) {
		return type == 1 || type == 3 || type == 14;
	}

	private static boolean isDate(int type) {
		return type == 5 || type == 6;
	}

	/**
	 * 比较两个数据。空值小于任何非空值；数值按数值比较，日期按时间比较，逻辑值false小于true，
	 * 其它按字符串比较。字符串与数值、日期比较时先把字符串转换过去。
	 */
	public int compareTo(AbstractData other) throws DataTypeError {
		// Nulls sort first, and two nulls compare equal.
		if (isNull || other.isNull) {
			return isNull == other.isNull ? 0 : (isNull ? -1 : 1);
		}
		int t1 = dataType;
		int t2 = other.dataType;
		if (isNumber(t1) || isNumber(t2)) {
			// Float or string on either side forces a double compare, e.g. FloatData 1.5 against
			// StringData "2" gives -1. Other pairs compare exactly as BigDecimal, which throws for
			// a side that has no numeric view.
			if (t1 == 1 || t2 == 1 || t1 == 2 || t2 == 2) {
				return Double.compare(getAsFloat(), other.getAsFloat());
			}
			return getAsCurrency().compareTo(other.getAsCurrency());
		}
		if (isDate(t1) || isDate(t2)) {
			// A plain date on either side drops the time part from both sides before comparing.
			if (t1 == 5 || t2 == 5) {
				return Long.compare(getAsDate(), other.getAsDate());
			}
			return Long.compare(getAsDateTime(), other.getAsDateTime());
		}
		if (t1 == 4 || t2 == 4) {
			return Boolean.compare(getAsBool(), other.getAsBool());
		}
		// Remaining pairs compare with String.compareTo, which orders by UTF-16 code unit, not by
		// locale.
		return getAsString().compareTo(other.getAsString());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AbstractData)) {
			return false;
		}
		AbstractData other = (AbstractData) obj;
		// Values with different type codes are never equal, so IntData 1 and FloatData 1.0 differ.
		if (dataType != other.dataType || isNull != other.isNull) {
			return false;
		}
		if (isNull) {
			return true;
		}
		Object o = getAsObject();
		return o == null ? other.getAsObject() == null : o.equals(other.getAsObject());
	}

	@Override
	public int hashCode() {
		Object o = getAsObject();
		return dataType * 31 + (o == null ? 0 : o.hashCode());
	}

	/**
	 * 输出数据的值，空值为空串
	 */
	@Override
	public String toString() {
		return getAsString();
	}

	public static AbstractData valueOf(String value) {
		return new StringData(value);
	}

	public static AbstractData valueOf(int value) {
		return new IntData(value);
	}

	public static AbstractData valueOf(double value) {
		return new FloatData(value);
	}

	public static AbstractData valueOf(BigDecimal value) {
		return new CurrencyData(value);
	}

	public static AbstractData valueOf(boolean value) {
		return value ? BoolData.TRUE : BoolData.FALSE;
	}

	/**
	 * 日期时间值：没有时间部分的毫秒数作为日期，否则作为日期时间
	 */
	public static AbstractData valueOf(long value) {
		// E.g. local midnight yields a DateData; any other millisecond count yields a
		// DateTimeData.
		return DateData.toDate(value) == value ? new DateData(value) : new DateTimeData(value);
	}

	/**
	 * @return 给定类型的空值，0为无值，15为错误值
	 */
	public static AbstractData getNullValue(int dataType) {
		switch (dataType) {
		case 0:
			return VoidData.VOID;
		case 1:
			return FloatData.NULL;
		case 2:
			return StringData.NULL;
		case 3:
			return IntData.NULL;
		case 4:
			return BoolData.NULL;
		case 5:
			return DateData.NULL;
		case 6:
			return DateTimeData.NULL;
		case 14:
			return CurrencyData.NULL;
		case 15:
			return ErrorData.ERROR;
		default:
			// Codes without a dedicated class get a new ObjectData null on each call.
			return new ObjectData(dataType, null);
		}
	}

	/**
	 * 判断一种类型的数据能否自动转换为另一种类型：相同类型、未定类型、数值之间、日期之间、
	 * 以及数值、逻辑和日期转换为字符串。
	 */
	public static boolean canAutoConvert(int from, int to) {
		// The same code, undecided (16) on either side, or a void target always pass.
		if (from == to || from == 16 || to == 16 || to == 0) {
			return true;
		}
		// Void sources and error values on either side are rejected.
		if (from == 0 || from == 15 || to == 15) {
			return false;
		}
		if (isNumber(from) && isNumber(to)) {
			return true;
		}
		if (isDate(from) && isDate(to)) {
			return true;
		}
		// String is the only target that accepts other types, e.g. 3 to 2 passes but 2 to 3 fails.
		return to == 2 && (isNumber(from) || isDate(from) || from == 4);
	}

	/**
	 * @return 两个量级中较大的绝对值
	 */
	public static double getMaxDouble(double max1, double max2) {
		return Math.max(Math.abs(max1), Math.abs(max2));
	}

	/**
	 * 字符串转换为浮点数，无法转换时抛出DataTypeError
	 */
	static double parseFloat(String text) throws DataTypeError {
		// Surrounding whitespace is trimmed, and any runtime exception from the parse becomes a
		// DataTypeError that names the text.
		try {
			return DataConvert.stringToFloat(text.trim());
		} catch (RuntimeException e) {
			throw new DataTypeError("字符串“" + text + "”不能转换为数值");
		}
	}
}
