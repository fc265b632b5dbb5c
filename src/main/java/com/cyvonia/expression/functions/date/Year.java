/*
 * Extracts the year from a date, from an evaluated argument node or from epoch milliseconds, and
 * can write SQL for MySQL, SQL Server and Oracle. Both evaluation paths borrow a Calendar from
 * CalendarCache, read Calendar.YEAR and return the calendar with put before the value leaves the
 * method.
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
 * 返回日期中的年份：<br>
 * <i>Year(dt)</i>  其中参数：<br>
 * dt:日期型表达式<br>
 * 范例：  Year('2012-12-20') 表示取日2012-12-20中的年份，返回值为整型。
 */
public final class Year extends Function{
	
	public Year(){
		super("Year","取年","日期函数");
		//函数绍介
		setDescription("返回日期中的年份。\n"
				+"举例：Year('2012-12-20')。表示取日期2012-12-20中的年份，"
				+"返回值为整型。");
		//参数个数及类型
		appendParameter("date","日期值",5);
	}
	/**
	 * 判断函数的返回值类型
	 */
	@Override
	public int judgeResultType(NodeList param) {
		// Fixed result type code, independent of the argument nodes.
		return 3;
	}
	
	/**
	 * 执行函数计算
	 */
	@Override
	public AbstractData callFunction(DataContext context,NodeList parameters) throws ExpressionException {
		AbstractData value0 = parameters.get(0).computeResult(context);
		// A null date yields IntData.NULL without touching the calendar cache.
		if(value0.isNull){
			return IntData.NULL;
		}
		Calendar cal = CalendarCache.get(value0.getAsDateTime());
		// YEAR needs no offset, unlike MONTH: 2012-12-20 gives 2012. The value is stored in
		// retValue before put, so cal is not used afterwards.
		IntData retValue = new IntData(cal.get(Calendar.YEAR));
		CalendarCache.put(cal);
		return retValue;
	}
	
	/**
	 * 执行函数计算
	 */
	public static final int callFunction(long date) {
		Calendar cal = CalendarCache.get(date);
		int retValue = cal.get(Calendar.YEAR);
		CalendarCache.put(cal);
		return retValue;
	}
	
	/**
	 * 根据函数的参数输入，确定函数结果是否为Null
	 */
	public static final boolean isNullResult(boolean date){
		// Null exactly when the date argument is null.
		return date;
	}
	
	@Override
	public boolean canConvertToSQL(int dataBaseType) {
		// Only DB2 is refused, and generateSQLExpression appends nothing in that branch.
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
		switch(dataBaseType){
		// SQL Server and MySQL share the YEAR function, while Oracle uses extract.
		case DatabaseType.SQLServer:
		case DatabaseType.MySQL:
			//[ YEAR(<日期字符串>) ]
			output.append(" YEAR(");
			date.generateSQLExpression(dataBaseType, output, isPlain);
			output.append(") ");
			break;
		// For Oracle, the argument's SQL is wrapped in extract(year from ...) and closed with a
		// trailing space, matching the spacing of the other branches.
		case DatabaseType.Oracle:
			//[ extract(year from <日期字符串>) ]
			output.append(" extract(year from ");
			date.generateSQLExpression(dataBaseType, output, isPlain);
			output.append(") ");
			break;
		case DatabaseType.DB2:
			//不支持
			break;
		default:
			throw new UnsupportedOperationException("数据库类型不被支持");
		}
	}
	
}
