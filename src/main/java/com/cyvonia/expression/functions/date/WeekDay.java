/*
 * Computes the day of the week of a date as an integer, from an evaluated argument node or from
 * epoch milliseconds. It borrows a Calendar from CalendarCache, reads DAY_OF_WEEK and puts the
 * calendar back before returning.
 */
package com.cyvonia.expression.functions.date;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CalendarCache;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

import java.util.Calendar;

/**
 * 返回日期是周几的整数（数字）：<br>
 * <i>WeekDay(dt)</i>  其中参数：<br>
 * dt:日期型表达式<br>
 * 返回值为<br>
 * 1：表示周日<br>
 * 2：表示周一<br>
 * 3：表示周二<br>
 * 4：表示周三<br>
 * 5：表示周四<br>
 * 6：表示周五<br>
 * 7：表示周六<br>
 * 例如：  WeekDay('2012-12-20') 表示计算2012-12-20是周几，返回值为整型。
 */
public final class WeekDay extends Function{
	
	public WeekDay(){
		super("WeekDay","取周几","日期函数");
		//函数绍介
		setDescription("返回指定日期是周几。\n"
				+"举例：WeekDay('2012-12-20')。计算2012-12-20是周几，"
				+"返回值为整型。");
		//参数个数及类型
		appendParameter("date","日期值",5);
	}
	
	/**
	 * 判断函数的返回值类型
	 */
	@Override
	public int judgeResultType(NodeList param) {
		return 3;
	}
	
	/**
	 * 执行函数计算
	 */
	@Override
	public AbstractData callFunction(DataContext context,NodeList parameters) throws ExpressionException {
		AbstractData value0 = parameters.get(0).computeResult(context);
		if(value0.isNull){
			return IntData.NULL;
		}
		Calendar cal = CalendarCache.get(value0.getAsDateTime());
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is where the class
		// doc's numbering comes from; 2012-12-20 was a Thursday and yields 5.
		IntData retValue = new IntData(cal.get(Calendar.DAY_OF_WEEK));
		CalendarCache.put(cal);
		return retValue;
	}
		
	/**
	 * 执行函数计算
	 */
	public static final int callFunction(long date) {
		// Raw-milliseconds form, with the same field and the same borrow-then-return order on the
		// cache.
		Calendar cal = CalendarCache.get(date);
		int retValue = cal.get(Calendar.DAY_OF_WEEK);
		CalendarCache.put(cal);
		return retValue;
	}

	/**
	 * 根据函数的参数输入，确定函数结果是否为Null
	 */
	public static final boolean isNullResult(boolean date){
		// Null only when the date argument is null.
		return date;
	}

}
