/*
 * Returns a date's day of the year. At run time it evaluates its single date argument and reads
 * DAY_OF_YEAR from a pooled Calendar. For SQL it wraps the argument's own SQL in the matching
 * database function.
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
 * 返回日期是一年中的第几天：<br>
 * <i>YearDay(dt)</i>  其中参数：<br>
 * dt:日期型表达式<br>
 * 范例：  YearDay('2004-02-01') 返回32。
 */
public final class YearDay extends Function{

	public YearDay(){
		super("YearDay","取年中日","日期函数");
		//函数绍介
		setDescription("返回日期是一年中的第几天。\n"
				+"举例：YearDay('2004-02-01')。1月1日为第1天，本例返回值为32，"
				+"返回值为整型。");
		//参数个数及类型
		appendParameter("date","日期值",5);
	}
	/**
	 * 判断函数的返回值类型
	 */
	@Override
	public int judgeResultType(NodeList param) {
		// The result is always an integer, whatever the argument.
		return 3;
	}

	/**
	 * 执行函数计算
	 */
	@Override
	public AbstractData callFunction(DataContext context,NodeList parameters) throws ExpressionException {
		AbstractData value0 = parameters.get(0).computeResult(context);
		// A null argument yields a null integer instead of reading a date.
		if(value0.isNull){
			return IntData.NULL;
		}
		// getAsDateTime throws DataTypeError when the argument has no date view.
		return new IntData(callFunction(value0.getAsDateTime()));
	}

	/**
	 * 执行函数计算
	 */
	public static final int callFunction(long date) {
		// Uses the default time zone, e.g. 2004-02-01 gives 31 days of January plus 1, which is
		// 32.
		Calendar cal = CalendarCache.get(date);
		int retValue = cal.get(Calendar.DAY_OF_YEAR);
		CalendarCache.put(cal);
		return retValue;
	}

	/**
	 * 根据函数的参数输入，确定函数结果是否为Null
	 */
	public static final boolean isNullResult(boolean date){
		// The result is null exactly when the date argument is.
		return date;
	}

	@Override
	public boolean canConvertToSQL(int dataBaseType) {
		// Accepts the codes from DatabaseType.Oracle through DatabaseType.MySQL inclusive.
		// generateSQLExpression throws for any code other than the four it names.
		return dataBaseType >= DatabaseType.Oracle && dataBaseType <= DatabaseType.MySQL;
	}

	@Override
	public void generateSQLExpression(int dataBaseType, StringBuffer output,
			boolean isPlain, NodeList parameters) throws ExpressionException {
		Node date = parameters.get(0);
		// Each branch appends the function around the argument's SQL, padded with spaces so it
		// joins neighbouring text.
		switch(dataBaseType){
		case DatabaseType.DB2:
		case DatabaseType.MySQL:
			//[ DAYOFYEAR(<日期>) ]
			output.append(" DAYOFYEAR(");
			date.generateSQLExpression(dataBaseType, output, isPlain);
			output.append(") ");
			break;
		case DatabaseType.SQLServer:
			//[ DATEPART(dayofyear, <日期>) ]
			output.append(" DATEPART(dayofyear, ");
			date.generateSQLExpression(dataBaseType, output, isPlain);
			output.append(") ");
			break;
		case DatabaseType.Oracle:
			//[ TO_NUMBER(TO_CHAR(<日期>, 'DDD')) ]
			output.append(" TO_NUMBER(TO_CHAR(");
			date.generateSQLExpression(dataBaseType, output, isPlain);
			output.append(", 'DDD')) ");
			break;
		// Unsupported codes throw an unchecked exception rather than ExpressionException.
		default:
			throw new UnsupportedOperationException("数据库类型不被支持");
		}
	}
}
