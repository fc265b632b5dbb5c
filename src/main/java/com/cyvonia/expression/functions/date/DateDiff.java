/*
 * Computes the signed difference of date1 minus date2 in days, months or years, or in the partial
 * units md, ym and yd. callFunction reads DataContext parameters, the static overloads take epoch
 * milliseconds, and generateSQLExpression writes SQL for Oracle and SQL Server. Day differences
 * come from whole local day counts, while month, year and partial units come from the calendar
 * fields that extractYearMonthDay reads through CalendarCache. The instance method resolves an
 * absent or empty unit to 天, lowercases it and rejects unknown units with an exception; the static
 * method takes the unit as given and returns 0 for unknown ones. SQL generation evaluates the unit
 * once with no context.
 */
package com.cyvonia.expression.functions.date;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CalendarCache;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.tosql.DatabaseType;
import com.cyvonia.text.StringHelper;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 定义计算指定日期值之间相隔年、月或日的函数
 *
 */
public final class DateDiff extends Function {

	public DateDiff() {
		super("DateDiff", "求日期差值", "日期函数");
		setDescription("计算指定的两个日期值的差，返回差异天数、月数、年数。\n"
				+ "举例：DateDiff('2013-11-21','2012-12-20',\"天\")。表示求日期2013-11-21与2012-12-20相差的天数。第三个参数省略时默认为\"天\"，也可使用\"年\"、\"月\"、\"日\"或\"y\"、\"m\"、\"d\"。");
		appendParameter("date1", "日期值1", 5);
		appendParameter("date2", "日期值2", 5);
		// The unit defaults to 天, a day difference.
		appendParameter("unit", "单位，可以为：天、月、年等",
				2, true, true, "天");
	}

	@Override
	public int judgeResultType(NodeList parameters) {
		return 3;
	}

	/**
	 * Zero-based day of the year from a default-zone Calendar, so 1 January gives 0; this backs
	 * the yd unit.
	 */
	public static int getDayInYear(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(date);
		return calendar.get(Calendar.DAY_OF_YEAR) - 1;
	}

	/**
	 * Counts days from year 0 to 1 January 1970. It starts with four 400-year cycles of 146097
	 * days each, then adds 365 or 366 for each year from 1600 to 1969, using the leap test in the
	 * loop.
	 */
	private static int getDaysBefore1970() {
		int days = 146097; // 400年共有的天数
		days *= 4;
		for (int i = 1600; i < 1970; i++) {
			boolean isLeap = (i % 4 == 0) && !(i % 100 == 0);
			days += (isLeap ? 366 : 365);
		}
		return days;
	}

	/**
	 * Acts only as a shared offset: in a difference of two getDaysSince0000 values it cancels,
	 * leaving the same number as the difference of getDaysSince1970 values that the static
	 * callFunction uses.
	 */
	private static int DAYS_BEFORE_1970 = getDaysBefore1970();

	private static int getDaysSince1970(long date) {
		// Whole local days counted from the epoch. The default time zone's offset is added, and the
		// floor division drops the time of day, also before 1970.
		return (int) Math.floorDiv(date + TimeZone.getDefault().getOffset(date), 86400000L);
	}

	public static int getDaysSince0000(long date) {
		return DAYS_BEFORE_1970 + getDaysSince1970(date);
	}

	/**
	 * Holds year, 0-based month and 0-based day of month; the zero bases cancel in the
	 * subtractions callFunction does.
	 */
	public static int[] extractYearMonthDay(long date) {
		int result[] = new int[3];
		Calendar calendar = CalendarCache.get(date);
		result[0] = calendar.get(Calendar.YEAR);
		result[1] = calendar.get(Calendar.MONTH);
		result[2] = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		CalendarCache.put(calendar);
		return result;
	}

	/**
	 * 计算两个日期的差值，第三个参数为单位，其中：
	 * "y"、"年" 年份之差；"m"、"月" 月份之差（含年份差）；"d"、"日"、"天" 相差的天数；
	 * "md" 日之差（忽略月与年）；"ym" 月之差（忽略年）；"yd" 一年中天数之差（忽略年）
	 *
	 */
	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters)
			throws ExpressionException {
		AbstractData date1 = parameters.get(0).computeResult(context);
		AbstractData date2 = parameters.get(1).computeResult(context);
		AbstractData unitData = parameters.get(2).computeResult(context);
		// An omitted unit is VoidData.VOID and falls back to 天. Lowercasing lets Y, M, D, MD, YM
		// and YD match and leaves the Chinese units unchanged.
		String unit = unitData == VoidData.VOID ? "天" : unitData.getAsString();
		if (StringHelper.isEmpty(unit)) {
			unit = "天";
		} else {
			unit = unit.toLowerCase();
		}
		int result;
		// Take date1 2013-11-21 and date2 2012-12-20. 月 gives (10-11)+12*(2013-2012) = 11, 年 gives
		// 1, md gives 20-19 = 1 and ym gives -1. Each result is date1 minus date2, so swapping the
		// dates flips the sign.
		if (unit.equals("yd") || unit.equals("天") || unit.equals("日")
				|| unit.equals("d")) {
			if (unit.equals("yd")) {
				result = getDayInYear(date1.getAsDate())
						- getDayInYear(date2.getAsDate());
			} else {
				result = getDaysSince0000(date1.getAsDate())
						- getDaysSince0000(date2.getAsDate());
			}
		} else {
			int[] ymd0, ymd1;
			ymd0 = extractYearMonthDay(date1.getAsDate());
			ymd1 = extractYearMonthDay(date2.getAsDate());
			if (unit.equals("月") || unit.equals("m")) {
				result = (ymd0[1] - ymd1[1]) + 12 * (ymd0[0] - ymd1[0]);
			} else if (unit.equals("年") || unit.equals("y")) {
				result = ymd0[0] - ymd1[0];
			} else if (unit.equals("md")) {
				result = ymd0[2] - ymd1[2];
			} else if (unit.equals("ym")) {
				result = ymd0[1] - ymd1[1];
			} else {
				// Unknown units fail here, while the static callFunction returns 0 for them.
				throw new ExpressionException("DATEDIF最后一个参数unit值无效");
			}
		}
		return new IntData(result);
	}

	/**
	 * 返回两个日期相差的天数，月数，年数等，如果单位无效则返回0
	 *
	 * @param unit
	 *            天[日、d]，月[m]，年[y]
	 */
	public static final int callFunction(long date1, long date2, String unit) {
		// There is no lowercasing or empty check here, so the unit must already be one of the
		// exact strings; an uppercase form such as "Y" falls through to 0.
		int result;
		if (unit.equals("yd") || unit.equals("天") || unit.equals("日")
				|| unit.equals("d")) {
			if (unit.equals("yd")) {
				result = getDayInYear(date1) - getDayInYear(date2);
			} else {
				// 按1970年以来的天数计算，直接去掉小时的差别
				result = getDaysSince1970(date1) - getDaysSince1970(date2);
			}
		} else {
			int[] ymd0, ymd1;
			ymd0 = extractYearMonthDay(date1);
			ymd1 = extractYearMonthDay(date2);
			if (unit.equals("月") || unit.equals("m")) {
				result = (ymd0[1] - ymd1[1]) + 12 * (ymd0[0] - ymd1[0]);
			} else if (unit.equals("年") || unit.equals("y")) {
				result = ymd0[0] - ymd1[0];
			} else if (unit.equals("md")) {
				result = ymd0[2] - ymd1[2];
			} else if (unit.equals("ym")) {
				result = ymd0[1] - ymd1[1];
			} else {
				return 0;
			}
		}
		return result;
	}

	/**
	 * 省略单位时按天计算
	 */
	public static final int callFunction(long date1, long date2) {
		return callFunction(date1, date2, "天");
	}

	public static final boolean isNullResult(boolean date1, boolean date2) {
		return isNullResult(date1, date2, false);
	}

	/**
	 * 两个日期参数都为null时返回null
	 *
	 */
	public static final boolean isNullResult(boolean date1, boolean date2,
											 boolean unit) {
		// Null only when both dates are null; a single null date does not make the result null
		// here.
		if (date1 && date2) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		return databaseType == DatabaseType.SQLServer
				|| databaseType == DatabaseType.Oracle;
	}

	/**
	 * Only the Chinese units map to SQL Server datepart names; anything else, including y, m and
	 * d, keeps the day default.
	 */
	private static final String[][] UNIT_MAPS = { { "年", "year" },
			{ "月", "month" }, { "日", "day" }, { "天", "day" } };

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer,
									  boolean isAssign, NodeList parameters) throws ExpressionException {
		// The unit is evaluated with a null context while generating SQL, so it must be computable
		// without context data.
		AbstractData unitData = parameters.get(2).computeResult(null);

		switch (databaseType) {
			case DatabaseType.Oracle:
				String unit;
				if (unitData == VoidData.VOID || unitData.isNull) {
					unit = "天";
				} else {
					unit = unitData.getAsString();
				}
				// Only the exact strings 月 and 年 choose months_between, and every other unit falls
				// to a plain date subtraction. Every Oracle form is wrapped in abs, so these
				// results are unsigned, while callFunction keeps the sign.
				if (unit.equals("月")) {
					sqlBuffer.append(" abs(months_between(");
					parameters.get(1).generateSQLExpression(databaseType,
							sqlBuffer, false);
					sqlBuffer.append(", ");
					parameters.get(0).generateSQLExpression(databaseType,
							sqlBuffer, false);
					sqlBuffer.append("))");
				} else if (unit.equals("年")) {
					sqlBuffer.append(" abs(months_between(");
					parameters.get(1).generateSQLExpression(databaseType,
							sqlBuffer, false);
					sqlBuffer.append(", ");
					parameters.get(0).generateSQLExpression(databaseType,
							sqlBuffer, false);
					sqlBuffer.append(") / 12)");
				} else {
					sqlBuffer.append(" abs(");
					parameters.get(1).generateSQLExpression(databaseType,
							sqlBuffer, false);
					sqlBuffer.append(" - (");
					parameters.get(0).generateSQLExpression(databaseType,
							sqlBuffer, false);
					sqlBuffer.append("))");
				}
				break;
			case DatabaseType.SQLServer:
				String sqlUnit = "day";
				if (unitData != VoidData.VOID && !unitData.isNull) {
					for (int i = 0; i < UNIT_MAPS.length; i++) {
						if (UNIT_MAPS[i][0].equals(unitData.getAsString())) {
							sqlUnit = UNIT_MAPS[i][1];
							break;
						}
					}
				}
				// DATEDIFF(unit, date2, date1) counts from date2 to date1, so its sign matches
				// callFunction's date1 minus date2.
				sqlBuffer.append(" DATEDIFF(").append(sqlUnit).append(", ");
				parameters.get(1).generateSQLExpression(databaseType,
						sqlBuffer, false);
				sqlBuffer.append(", ");
				parameters.get(0).generateSQLExpression(databaseType,
						sqlBuffer, false);
				sqlBuffer.append(')');
				break;
			default:
				throw new UnsupportedOperationException("数据库类型不被支持");
		}
	}
}
