/*
 * Date-time value with the same storage as DateData, but the milliseconds keep their time part and
 * the text includes the time.
 */
package com.cyvonia.expression.data;

import com.cyvonia.text.DataConvert;

/**
 * 日期时间数据（类型6），保存毫秒数。
 */
public class DateTimeData extends DateData {
	public static final DateTimeData NULL = new DateTimeData((java.util.Date) null);

	public DateTimeData(java.util.Date date) {
		super(date == null ? 0 : date.getTime(), 6, date == null);
	}

	public DateTimeData(long dateTime) {
		super(dateTime, 6, false);
	}

	@Override
	public String getAsString() {
		return isNull ? "" : DataConvert.timeToString(new java.util.Date(value), null);
	}
}
