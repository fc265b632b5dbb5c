/*
 * Date value stored as epoch milliseconds at local midnight. DateTimeData reuses the field and the
 * protected constructor to store full timestamps.
 */
package com.cyvonia.expression.data;

import com.cyvonia.text.DataConvert;

import java.util.Calendar;

/**
 * 日期数据（类型5），保存当日零点的毫秒数。
 */
public class DateData extends AbstractData {
	public static final DateData NULL = new DateData((java.util.Date) null);

	protected final long value;

	public DateData(java.util.Date date) {
		// A null Date yields a null value that holds 0.
		this(date == null ? 0 : toDate(date.getTime()), 5, date == null);
	}

	public DateData(long date) {
		this(toDate(date), 5, false);
	}

	protected DateData(long value, int dataType, boolean isNull) {
		super(dataType, isNull, 0, null);
		this.value = value;
	}

	/**
	 * @return 当前日期
	 */
	public static DateData today() {
		return new DateData(System.currentTimeMillis());
	}

	/**
	 * @return 去掉时间部分（本地时区）的毫秒数
	 */
	public static long toDate(long millis) {
		// Zeroes the clock fields of a pooled Calendar in the default time zone, e.g. 14:30 on
		// some day gives 00:00 on that day.
		Calendar cal = CalendarCache.get(millis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long result = cal.getTimeInMillis();
		// The Calendar is returned only after the result is read, because the pool may hand it out
		// again.
		CalendarCache.put(cal);
		return result;
	}

	@Override
	public long getAsDateTime() {
		return value;
	}

	@Override
	public String getAsString() {
		return isNull ? "" : DataConvert.dateToString(new java.util.Date(value), null);
	}

	@Override
	public Object getAsObject() {
		return isNull ? null : new java.util.Date(value);
	}
}
