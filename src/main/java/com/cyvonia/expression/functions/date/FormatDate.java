/*
 * Formats a date value as text in the expression engine, either by evaluating argument nodes or
 * through static entry points that take epoch milliseconds. The date is read at position 0 and the
 * optional format at position 1, and the formatting itself is handed to DataConvert.dateToString.
 */
package com.cyvonia.expression.functions.date;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.text.DataConvert;

/**
 * 将日期值转化为指定格式的字符串。<br>
 * <i>FormatDate(dt, format)</i>  其中参数：<br>
 * dt：日期表达式<br>
 * format:格式字符串，可省略<br>
 * 例如：  FormatDate('2012-12-20',"yyyy年MM月dd日") 表示将日期2012-12-20<br>
 * 转化成字符串"2012年12月20日"。
 */
public final class FormatDate extends Function{
	
	public FormatDate(){
		super("FormatDate","格式化日期","日期函数");
		//函数绍介
		setDescription("将日期值转化为指定格式的字符串。\n"
				+"举例：FormatDate(['2012-12-20',\"yyyy年MM月dd日\")。"
				+"表示将日期2012-12-20转化成字符串\"2012年12月20\"。");
		//参数个数及类型
		appendParameter("date","日期值",5);
		appendParameter("format","日期格式",
				2,true,false,"null");
	}
	/**
	 * 判断函数的返回值类型
	 */
	@Override
	public int judgeResultType(NodeList param) {
		// Fixed result type code, independent of the argument nodes.
		return 2;
	}
	
	/**
	 * 执行函数计算
	 */
	@Override
	public AbstractData callFunction(DataContext context,NodeList parameters) throws ExpressionException {
		AbstractData date = parameters.get(0).computeResult(context);
		AbstractData format = parameters.get(1).computeResult(context);
		if(date.isNull){
			return StringData.NULL;
		}
		// An omitted format is the VoidData.VOID singleton and becomes null before it reaches
		// DataConvert; a null date has already returned StringData.NULL above without any
		// formatting.
		String sf = (format==VoidData.VOID)?null:format.getAsString();
		//进行转化
		return new StringData(DataConvert.dateToString(date.getAsDateObj(),
				sf));
	}
	/**
	 * 执行函数计算
	 */
	public static final String callFunction(long date,String format) {
		// The long is wrapped in a java.util.Date, so this form has no null path; 0 formats the
		// epoch instant.
		return DataConvert.dateToString(new java.util.Date(date),
				format);
	}
	
	/**
	 * 省略格式时使用缺省格式
	 */
	public static final String callFunction(long date) {
		return callFunction(date, null);
	}

	public static final boolean isNullResult(boolean date){
		return date;
	}

	/**
	 * 根据函数的参数输入，确定函数结果是否为Null
	 */
	public static final boolean isNullResult(boolean date,boolean format){
		return date;
	}
	
}
