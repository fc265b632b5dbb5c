/*
 * Builds a date value from year, month and day in three ways. callFunction evaluates the three
 * parameter nodes and returns a DateData. The static callFunction takes plain ints and returns
 * epoch milliseconds. generateSQLExpression writes SQL for a database type. Both evaluation paths
 * borrow a Calendar from CalendarCache, set the month minus one, read the time, then hand the
 * calendar back. The SQL path assembles a 'year-month-day' string through generateDateSQL and
 * wraps it in each database's conversion call, and canConvertToSQL limits callers to the types
 * that switch handles.
 */
package com.cyvonia.expression.functions.date;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CalendarCache;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.DateData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.functions.str.Str;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.operators.Plus;
import com.cyvonia.expression.tosql.DatabaseType;

import java.util.Calendar;

/**
 * 定义日期函数
 *
 */

public final class Date extends Function {
	/**
	 * Registers the name, labels and description, then the three parameters in call order;
	 * callFunction and generateSQLExpression read them back by position 0, 1 and 2.
	 */
	public Date() {
		super("Date", "日期", "日期函数",
				"将指定的年、月、日转化成日期类型。\n"
						+ "举例：Date(2012,12,20)。表示生成日期为2012年12月20日的日期类型值。",
				"日期对象");
		appendParameter("year", "年", 3);
		appendParameter("month", "月", 3);
		appendParameter("day", "日", 3);
	}

	@Override
	public int judgeResultType(NodeList parameters) {
		return 5;
	}

	/**
	 * 以指定的年、月、日来生成日期，月份从1开始
	 *
	 */

	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters)
			throws ExpressionException {
		try {
			AbstractData year = parameters.get(0).computeResult(context);
			AbstractData month = parameters.get(1).computeResult(context);
			AbstractData day = parameters.get(2).computeResult(context);
			// A null in any part yields DateData.NULL before a calendar is borrowed, the same rule
			// isNullResult states.
			if (year.isNull || month.isNull || day.isNull) {
				return DateData.NULL;
			}
			Calendar calendar = CalendarCache.get();
			// Calendar months count from 0, so Date(2012,12,20) sets month 11, which is December.
			calendar.set(year.getAsInt(), month.getAsInt() - 1,
					day.getAsInt());
			DateData result = new DateData(calendar.getTime());
			// The time is already copied into result, so the calendar is not read again after
			// going back to the cache.
			CalendarCache.put(calendar);
			return result;
		} catch (DataTypeError e) {
			// Conversion failures from getAsInt arrive as DataTypeError and are rethrown wrapped
			// in ExpressionException.
			throw new ExpressionException(e);
		}
	}

	/**
	 * 以java默认格式返回<如1399564800000>
	 *
	 * @param year 需要四位数
	 * @param month 从1开始
	 * @param day 从1开始
	 */
	public static final long callFunction(int year, int month, int day) {
		// As in the instance method, month is 1-based; there is no null handling.
		Calendar calendar = CalendarCache.get();
		calendar.set(year, month - 1, day);
		long result = calendar.getTimeInMillis();
		CalendarCache.put(calendar);
		return result;
	}

	/**
	 * 只要有一个值为null则返回null
	 *
	 */
	public static final boolean isNullResult(boolean year, boolean month,
											 boolean day) {
		// Any single null part makes the whole result null.
		if (year || month || day) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		// The types generateSQLExpression has a branch for.
		return databaseType >= DatabaseType.Oracle && databaseType <= DatabaseType.MySQL;
	}

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer,
									  boolean isAssign, NodeList parameters) throws ExpressionException {
		Node year = parameters.get(0);
		Node month = parameters.get(1);
		Node day = parameters.get(2);

		// Every branch wraps the same 'year-month-day' string. MySQL emits it with no conversion
		// call around it.
		switch (databaseType) {
			case DatabaseType.Oracle:
				sqlBuffer.append(" to_date(");
				generateDateSQL(databaseType, sqlBuffer, isAssign, year, month, day);
				sqlBuffer.append(", 'yyyy-mm-dd'" + ") ");
				break;
			case DatabaseType.SQLServer:
				sqlBuffer.append(" convert(datetime, ");
				generateDateSQL(databaseType, sqlBuffer, isAssign, year, month, day);
				sqlBuffer.append(") ");
				break;
			case DatabaseType.DB2:
				sqlBuffer.append(" DATE(");
				generateDateSQL(databaseType, sqlBuffer, isAssign, year, month, day);
				sqlBuffer.append(") ");
				break;
			case DatabaseType.MySQL:
				generateDateSQL(databaseType, sqlBuffer, isAssign, year, month, day);
				break;
			default:
				throw new ExpressionException("数据库类型不被支持");
		}
	}

	/**
	 * Writes one SQL string of the form 'y-m-d'. Static parts are written as literal text inside
	 * the open quote. Other parts close the quote, are converted with Str, and are joined with the
	 * database's string operator before a new quote reopens. For example, static 2012, 12 and 20
	 * give '2012-12-20', while a non-static year with static 12 and 20 gives its string form, the
	 * operator, then '-12-20'.
	 */
	private void generateDateSQL(int databaseType, StringBuffer sqlBuffer,
								 boolean isAssign, Node year, Node month, Node day)
			throws ExpressionException {
		if (year instanceof StaticDataNode) {
			sqlBuffer.append("'");
			year.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			sqlBuffer.append("-");
		} else {
			Str.generateSTRExpression(databaseType, sqlBuffer,
					isAssign, year);
			sqlBuffer.append(Plus.getDBStrOperator(databaseType)).append("'-");
		}
		if (month instanceof StaticDataNode) {
			month.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			sqlBuffer.append("-");
		} else {
			sqlBuffer.append("'").append(Plus.getDBStrOperator(databaseType));
			Str.generateSTRExpression(databaseType, sqlBuffer,
					isAssign, month);
			sqlBuffer.append(Plus.getDBStrOperator(databaseType)).append("'-");
		}
		if (day instanceof StaticDataNode) {
			day.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			sqlBuffer.append("'");
		} else {
			// A non-static day ends the expression with its converted value, so no closing quote
			// is written after it.
			sqlBuffer.append("'").append(Plus.getDBStrOperator(databaseType));
			Str.generateSTRExpression(databaseType, sqlBuffer,
					isAssign, day);
		}
	}
}
