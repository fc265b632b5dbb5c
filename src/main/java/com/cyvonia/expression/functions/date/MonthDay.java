/*
 * Extracts the day of the month from a date, either from an evaluated argument node or from epoch
 * milliseconds, and can write SQL for MySQL, SQL Server and Oracle. Each evaluation borrows a
 * Calendar from CalendarCache, reads DAY_OF_MONTH and returns the calendar with put before handing
 * back the number.
 */
package com.cyvonia.expression.functions.date;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CalendarCache;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.tosql.DatabaseType;

import java.util.Calendar;

/**
 * 返回日期中的日子：<br>
 * <i>MonthDay(dt)</i>  其中参数：<br>
 * dt:日期型表达式<br>
 * 范例：  MonthDay('2012-12-20') 表示取日2012-12-20中的日，返回值为整型。
 */
public final class MonthDay extends Function{
	
	public MonthDay(){
		super("MonthDay","取日","日期函数");
		//函数绍介
		setDescription("返回日期中的日子。\n"
				+"举例：MonthDay('2012-12-20')。表示取日期2012-12-20中的日，"
				+"返回值为整型。");
		//参数个数及类型
		appendParameter("date","日期值",5);
	}
	/**
	 * 判断函数的返回值类型
	 */
	@Override
	public int judgeResultType(NodeList param) {
		// The result type code is fixed, whatever the argument nodes are.
		return 3;
	}
	
	/**
	 * 执行函数计算
	 */
	@Override
	public AbstractData callFunction(DataContext context,NodeList parameters) throws ExpressionException {
		AbstractData value0 = parameters.get(0).computeResult(context);
		// A null date gives IntData.NULL, and no calendar is taken from the cache.
		if(value0.isNull){
			return IntData.NULL;
		}
		Calendar cal = CalendarCache.get(value0.getAsDateTime());
		// DAY_OF_MONTH is already 1-based, so unlike Month no adjustment is needed: 2012-12-20
		// gives 20.
		IntData retValue = new IntData(cal.get(Calendar.DAY_OF_MONTH));
		CalendarCache.put(cal);
		return retValue;
	}

	/**
	 * 执行函数计算
	 */
	public static final int callFunction(long date) {
		// Same extraction for callers that hold raw milliseconds; the calendar goes back to the
		// cache before the method returns.
		Calendar cal = CalendarCache.get(date);
		int retValue = cal.get(Calendar.DAY_OF_MONTH);
		CalendarCache.put(cal);
		return retValue;
	}
	
	/**
	 * 根据函数的参数输入，确定函数结果是否为Null
	 */
	public static final boolean isNullResult(boolean date){
		// The result is null only when the date argument is null.
		return date;
	}


	@Override
	public boolean canConvertToSQL(int dataBaseType) {
		// DB2 is the only dialect reported as unconvertible, and generateSQLExpression writes
		// nothing for it.
		if(dataBaseType==DatabaseType.DB2){
			return false;//不支持
		} else {
			return true;
		}
	}

	@Override
	public void generateSQLExpression(int dataBaseType, StringBuffer output,
			boolean isPlain, NodeList parameters) throws ExpressionException {
		
		Node date = parameters.get(0);
		// Dialects differ: MySQL uses DAYOFMONTH, SQL Server uses DAY and Oracle uses extract.
		// MonthDay1 carries the same switch, so the two should stay in step.
		switch(dataBaseType){
		case DatabaseType.MySQL:
			//[ DAYOFMONTH(<日期字符串>) ]
			output.append(" DAYOFMONTH(");
			date.generateSQLExpression(dataBaseType, output, isPlain);
			output.append(") ");
			break;
		case DatabaseType.SQLServer:
			//[ DAY(<日期字符串>) ]
			output.append(" DAY(");
			date.generateSQLExpression(dataBaseType, output, isPlain);
			output.append(") ");
			break;
		case DatabaseType.Oracle:
			//[ extract(day from <日期字符串>) ]
			output.append(" extract(day from ");
			date.generateSQLExpression(dataBaseType, output, isPlain);
			output.append(") ");
			break;
		case DatabaseType.DB2:
			//不支持
			break;
		// Types outside the four listed constants throw UnsupportedOperationException before
		// anything is appended to output.
		default:
			throw new UnsupportedOperationException("数据库类型不被支持");
		}
	}
	
}
