/*
 * Supplies the current system date and time as an expression function: a DateTimeData when
 * evaluated, raw milliseconds from the static form, or a dialect-specific SQL expression. It
 * declares no parameters, and none of its methods reads the parameters list.
 */
package com.cyvonia.expression.functions.date;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DateTimeData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.tosql.DatabaseType;

/**
 * 获得当前系统日期和时间：<br>
 * <i>Now()</i>  <br>
 * 例如：  Now() 表示返回当前系统的【日期】和【时间】。
 */
public final class Now extends Function{

	public Now(){
		super("Now","当前时间","日期函数");
		//函数绍介
		setDescription("获得当前系统时间。\n"
				+"举例：Now()。返回当前系统的日期和时间。");
	}
	/**
	 * 该函数的返回值为动态值，即每次获得的返回值都可能不一样（随着时间在变化）
	 */
	@Override
	public boolean isDynamicResult(){
		// Returns true because every evaluation reads System.currentTimeMillis afresh, so two
		// calls can differ.
		return true;
	}
	/**
	 * 判断函数的返回值类型
	 */
	@Override
	public int judgeResultType(NodeList param) {
		return 6;
	}
	
	/**
	 * 执行函数计算
	 */
	@Override
	public AbstractData callFunction(DataContext context,NodeList parameters) throws ExpressionException {
		return new DateTimeData(System.currentTimeMillis());
	}
		
	/**
	 * 执行函数计算
	 */
	public static final long callFunction() {
		return System.currentTimeMillis();
	}
		
	/**
	 * 根据函数的参数输入，确定函数结果是否为Null
	 */
	public static final boolean isNullResult(){
		// Never null, since the clock always gives a value.
		return false;
	}
	
	@Override
	public boolean canConvertToSQL(int dataBaseType) {
		return true;
	}

	@Override
	public void generateSQLExpression(int dataBaseType, StringBuffer output,
			boolean isPlain, NodeList parameters){
		
		// Unlike the date-part functions, all four dialects are handled here, which matches
		// canConvertToSQL always returning true; any other type throws
		// UnsupportedOperationException.
		switch(dataBaseType){
		case DatabaseType.SQLServer:
			//[ GETDATE() ]
			output.append(" GETDATE() ");
			break;
		case DatabaseType.MySQL:
			//[ NOW() ]
			output.append(" NOW() ");
			break;
		case DatabaseType.Oracle:
			//[ SYSDATE ]
			output.append(" SYSDATE ");
			break;
		case DatabaseType.DB2:
			//[ CURRENT TIMESTAMP ]
			output.append(" CURRENT TIMESTAMP ");
			break;
		default:
			throw new UnsupportedOperationException("数据库类型不被支持");
		}
		
	}

}
