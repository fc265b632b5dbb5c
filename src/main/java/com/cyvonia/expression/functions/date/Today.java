/*
 * Supplies the current date as an expression function. Evaluation returns DateData.today(), the
 * static form passes the clock through DateData.toDate and returns a long, and SQL generation
 * writes a current-date expression for each dialect. No parameters are declared or read.
 */
package com.cyvonia.expression.functions.date;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DateData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.tosql.DatabaseType;

/**
 * 获得当前系统日期：<br>
 * <i>Today()</i>  <br>
 * 例如：  Today() 表示返回当前系统的【日期】。
 */
public final class Today extends Function{

	public Today(){
		super("Today","今天","日期函数");
		//函数绍介
		setDescription("返回当前日期。\n"
				+"举例：Today()。返回当前系统的日期。");
	}
	/**
	 * 该函数的返回值为动态值，即每次获得的返回值都可能不一样（随着时间在变化）
	 */
	@Override
	public boolean isDynamicResult(){
		// Returns true because the value follows the system clock, so repeated evaluations can
		// differ.
		return true;
	}
	/**
	 * 判断函数的返回值类型
	 */
	@Override
	public int judgeResultType(NodeList param) {
		return 5;
	}

	/**
	 * 执行函数计算
	 */
	@Override
	public AbstractData callFunction(DataContext context,NodeList parameters) throws ExpressionException {
		return DateData.today();
	}
	
	/**
	 * 执行函数计算
	 */
	public static final long callFunction() {
		// Uses the same clock source as Now.callFunction, but the milliseconds pass through
		// DateData.toDate before they are returned.
		return DateData.toDate(System.currentTimeMillis());
	}
		
	/**
	 * 根据函数的参数输入，确定函数结果是否为Null
	 */
	public static final boolean isNullResult(){
		return false;
	}
	
	@Override
	public boolean canConvertToSQL(int dataBaseType) {
		return true;
	}

	@Override
	public void generateSQLExpression(int dataBaseType, StringBuffer output,
			boolean isPlain, NodeList parameters){
		
		// SQL Server and Oracle get the same GETDATE() and SYSDATE text as Now, while MySQL and
		// DB2 use their date-only keywords; any other type throws.
		switch(dataBaseType){
		case DatabaseType.SQLServer:
			//[ GETDATE() ]
			output.append(" GETDATE() ");
			break;
		case DatabaseType.MySQL:
			//[ CURDATE() ]
			output.append(" CURDATE() ");
			break;
		case DatabaseType.Oracle:
			//[ SYSDATE ]
			output.append(" SYSDATE ");
			break;
		case DatabaseType.DB2:
			//[ CURRENT DATE ]
			output.append(" CURRENT DATE ");
			break;
		default:
			throw new UnsupportedOperationException("数据库类型不被支持");
		}
		
	}

}
