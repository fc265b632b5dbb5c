/*
 * Shifts a date by years, months and days. callFunction works on a DateData, the static overloads
 * work on epoch milliseconds, and generateSQLExpression writes the matching SQL for Oracle and SQL
 * Server. Both evaluation paths apply the steps in the same order on a Calendar borrowed from
 * CalendarCache and returned after the result is read: years, then months with the carry into the
 * year, then days as fixed 24-hour steps. The shorter static overloads fill an omitted month and
 * day with 0, meaning no change. The isNullResult overloads let only the date decide a null
 * result.
 */
package com.cyvonia.expression.functions.date;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CalendarCache;
import com.cyvonia.expression.data.DateData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.VoidNode;
import com.cyvonia.expression.tosql.DatabaseType;

import java.util.Calendar;

/**
 * 定义指定日期值分别加减年、月、日的函数
 *
 */
public final class DateAdd extends Function {
	public DateAdd() {
		super("DateAdd", "调整日期", "日期函数");
		setDescription("将指定日期调整年、月、日，返回新日期。\n"
				+ "举例：DateAdd('2012-12-20',1,-1,1)。表示将日期2012-12-20的年加1、月减1、日加1，得到2013年11月21日的日期类型值。");
		appendParameter("date", "日期值", 5);
		appendParameter("year", "年", 3);
		// An omitted month or day is seen as VoidData.VOID in callFunction and as a VoidNode in
		// generateSQLExpression, and that step is skipped.
		appendParameter("month", "月", 3, true, false, "0");
		appendParameter("day", "日", 3, true, false, "0");
	}

	@Override
	public int judgeResultType(NodeList parameters) {
		return 5;
	}

	/**
	 * 调整日期，某个参数为待调整的值，第一个参数为空时返回空值
	 *
	 */
	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters)
			throws ExpressionException {
		AbstractData date = parameters.get(0).computeResult(context);
		AbstractData year = parameters.get(1).computeResult(context);
		AbstractData month = parameters.get(2).computeResult(context);
		AbstractData day = parameters.get(3).computeResult(context);
		// Only a null date returns null; a null or absent adjustment is skipped instead.
		if (date.isNull) {
			return date;
		}
		Calendar calendar = CalendarCache.get(date.getAsDate());
		if (!year.isNull && year != VoidData.VOID) {
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
					+ year.getAsInt());
		}
		if (!month.isNull && month != VoidData.VOID) {
			// Calendar.MONTH is 0-based, so the sum is reduced into 0..11, with whole years
			// carried into YEAR. Java's / and % truncate toward zero, so a negative remainder
			// borrows one year. February (1) plus -3 gives -2, which becomes November (10) of the
			// previous year. November (10) plus 14 gives 24, which is January (0) two years on.
			int monthValue = calendar.get(Calendar.MONTH) + month.getAsInt();
			calendar.set(Calendar.YEAR,
					calendar.get(Calendar.YEAR) + (monthValue / 12));
			monthValue = monthValue % 12;
			if (monthValue < 0) {
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
				monthValue += 12;
			}
			calendar.set(Calendar.MONTH, monthValue);
		}
		if (!day.isNull && day != VoidData.VOID) {
			// Days are added as 86400000 ms each rather than through a date field, so the local
			// time of day can move where the calendar's zone changes offset in between.
			long ms = calendar.getTimeInMillis();
			ms += day.getAsInt() * 86400000L;
			calendar.setTimeInMillis(ms);
		}
		DateData result = new DateData(calendar.getTime());
		CalendarCache.put(calendar);
		return result;
	}

	/**
	 * 调整日期，某个参数为待调整的值，年份四位
	 *
	 */
	public static final long callFunction(long date, int year, int month,
										  int day) {
		Calendar calendar = CalendarCache.get(date);
		// Zero stands for no change, which is how the shorter overloads express an omitted part;
		// these int inputs cannot be null.
		if (year != 0) {
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year);
		}
		if (month != 0) {
			// Uses the same month carry as callFunction: the 0-based month sum is split into a
			// year carry and a remainder, and a year is borrowed when the remainder is negative.
			month += calendar.get(Calendar.MONTH);
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + (month / 12));
			month = month % 12;
			if (month < 0) {
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
				month += 12;
			}
			calendar.set(Calendar.MONTH, month);
		}
		if (day != 0) {
			long ms = calendar.getTimeInMillis();
			ms += day * 86400000L;
			calendar.setTimeInMillis(ms);
		}
		long result = calendar.getTimeInMillis();
		CalendarCache.put(calendar);
		return result;
	}

	/**
	 * 省略月、日时只调整年
	 */
	public static final long callFunction(long date, int year) {
		return callFunction(date, year, 0, 0);
	}

	/**
	 * 省略日时只调整年、月
	 */
	public static final long callFunction(long date, int year, int month) {
		return callFunction(date, year, month, 0);
	}

	/**
	 * 只要第一个参数值为null就返回null
	 *
	 */
	public static final boolean isNullResult(boolean date, boolean year,
											 boolean month, boolean day) {
		// Only the date decides; a null year, month or day is simply skipped by callFunction.
		return date;
	}

	public static final boolean isNullResult(boolean date, boolean year) {
		return date;
	}

	public static final boolean isNullResult(boolean date, boolean year,
											 boolean month) {
		return date;
	}

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer,
									  boolean isAssign, NodeList parameters) throws ExpressionException {
		Node date = parameters.get(0);
		Node year = parameters.get(1);
		Node month = parameters.get(2);
		Node day = parameters.get(3);

		// Omitted optional parameters arrive as VoidNode and are left out of the SQL.
		boolean hasMonth = !(month instanceof VoidNode);
		boolean hasDay = !(day instanceof VoidNode);

		switch (databaseType) {
			case DatabaseType.Oracle:
				// Oracle folds years and months into one add_months(date, year*12 + month) and
				// adds days with +; for example, DateAdd(d,1,-1,1) becomes add_months(d, 1*12 +
				// -1) + 1.
				sqlBuffer.append(" add_months(");
				date.generateSQLExpression(databaseType, sqlBuffer, isAssign);
				sqlBuffer.append(", ");
				year.generateSQLExpression(databaseType, sqlBuffer, isAssign);
				sqlBuffer.append("*12 ");
				if (hasMonth) {
					sqlBuffer.append("+ ");
					month.generateSQLExpression(databaseType, sqlBuffer, isAssign);
				}
				sqlBuffer.append(")");
				if (hasDay) {
					sqlBuffer.append(" + ");
					day.generateSQLExpression(databaseType, sqlBuffer, isAssign);
				}
				break;
			case DatabaseType.SQLServer:
				// SQL Server nests calls with years innermost, then months, then days. They are
				// opened outermost first and closed in reverse so the parentheses match, giving
				// DATEADD(day, d, DATEADD(month, m, DATEADD(year, y, date))) when all parts are
				// present.
				if (hasDay) {
					sqlBuffer.append(" DATEADD(day, ");
					day.generateSQLExpression(databaseType, sqlBuffer, isAssign);
					sqlBuffer.append(",");
				}
				if (hasMonth) {
					sqlBuffer.append(" DATEADD(month, ");
					month.generateSQLExpression(databaseType, sqlBuffer, isAssign);
					sqlBuffer.append(",");
				}
				sqlBuffer.append("DATEADD(year, ");
				year.generateSQLExpression(databaseType, sqlBuffer, isAssign);
				sqlBuffer.append(", ");
				date.generateSQLExpression(databaseType, sqlBuffer, isAssign);
				sqlBuffer.append(")");
				if (hasMonth) {
					sqlBuffer.append(")");
				}
				if (hasDay) {
					sqlBuffer.append(")");
				}
				break;
			default:
				// Reached only for a type that canConvertToSQL rejects.
				throw new UnsupportedOperationException("数据库类型不被支持");
		}
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		return databaseType == DatabaseType.SQLServer
				|| databaseType == DatabaseType.Oracle;
	}
}
