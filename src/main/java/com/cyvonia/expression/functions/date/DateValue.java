/*
 * Turns a text value into a date inside the expression engine, either by evaluating argument nodes
 * against a DataContext or through static entry points that return epoch milliseconds, and can
 * also write matching SQL for four database dialects. Evaluation and SQL generation both read the
 * text argument at position 0 and the optional format at position 1.
 */
package com.cyvonia.expression.functions.date;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DateData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.VoidNode;
import com.cyvonia.expression.tosql.DatabaseType;
import com.cyvonia.text.DataConvert;

/**
 * 将字符串转化为日期类型的值。<br>
 * <i>DateValue(text, format)</i>  其中参数：<br>
 * text：字符串表达式<br>
 * format:格式字符串，可省略<br>
 * 设定一个日期字符串的格式后，将其转化为日期类型。<br>
 * 例如：  DateValue("2012年12月20日","y年M月d日") 表示将该字符串按"y年M月d日"的格式转化为日期类型。<br>
 * 该参数省略时，默认按"yyyy-MM-dd"格式转换。
 */
public final class DateValue extends Function{
	
	/**
	 * Registers the name, label, category, description and the two parameters; the later methods
	 * read the parameters by position, so text must stay first and format second.
	 */
	public DateValue(){
		super("DateValue","日期转换","日期函数");
		//函数绍介
		setDescription("将日期值从字符串转化成日期类型。\n"
				+"举例：DateValue(\"2012年12月20日\",\"y年M月d日\")。"
				+"表示将字符串\"2012年12月20日\"按\"y年M月d日\""
				+"的格式转化为日期类型。"
				+"第二个参数省略时，默认按\"yyyy-MM-dd\"格式。");
		//参数个数及类型
		appendParameter("text","字符值",2);
		appendParameter("format","日期格式",
				2,true,false,"null");
	}

	/**
	 * 判断函数的返回值类型
	 */
	@Override
	public int judgeResultType(NodeList param) {
		// The result type code is fixed and does not depend on the argument nodes.
		return 5;
	}
	
	/**
	 * 执行函数计算
	 */
	@Override
	public AbstractData callFunction(DataContext context,
			NodeList parameters) throws ExpressionException {
		AbstractData text = parameters.get(0).computeResult(context);
		AbstractData format = parameters.get(1).computeResult(context);
		// Both arguments are already evaluated at this point; a null text returns DateData.NULL
		// without any parsing.
		if(text.isNull){
			return DateData.NULL;
		}
		// An omitted format arrives as the VoidData.VOID singleton and is passed on as null, which
		// leaves the choice of pattern to DataConvert.
		String sf = (format==VoidData.VOID)?null:format.getAsString();
		//进行转化
		return new DateData(DataConvert.stringToDate(text.getAsString(),sf));
	}
	
	/**
	 * 执行函数计算
	 */
	public static final long callFunction(String text,String format) {
		// Null or empty text returns 0L without parsing, and a null result from DataConvert also
		// becomes 0.
		if(text==null || text.length()==0){
			return 0L;
		}
		java.util.Date dt = DataConvert.stringToDate(text,format);
		return dt==null?0:dt.getTime();
	}
	
	/**
	 * 省略格式时使用缺省格式
	 */
	public static final long callFunction(String text) {
		return callFunction(text, null);
	}

	public static final boolean isNullResult(boolean text){
		return text;
	}

	/**
	 * 根据函数的参数输入，确定函数结果是否为Null
	 */
	public static final boolean isNullResult(boolean text,boolean format){
		// The result is null exactly when text is null; the format flag is ignored, just as
		// callFunction checks only text.
		return text;
	}
	
	@Override
	public boolean canConvertToSQL(int dataBaseType) {
		//支持SQL形式的运算
		return true;
	}

	@Override
	public void generateSQLExpression(int dataBaseType,StringBuffer output,
			boolean isPlain, NodeList parameters) throws ExpressionException {
		
		Node p0 = parameters.get(0);
		Node p1 = parameters.get(1);
		
		// MySQL and SQL Server use a plain CAST, so the format argument is dropped. Oracle passes
		// the format to TO_DATE, or 'yyyy-mm-dd' when it is a VoidNode, so DateValue(x) becomes
		// TO_DATE(<x>, 'yyyy-mm-dd'). DB2 uses DATE(), and any other type throws.
		switch(dataBaseType){
		case DatabaseType.MySQL:
		case DatabaseType.SQLServer:
			//[ CAST(<日期字符串> AS DATE) ]
			output.append(" CAST(");
			p0.generateSQLExpression(dataBaseType, output, isPlain);
			output.append(" AS DATE) ");
			break;
		case DatabaseType.Oracle:
			//[ TO_DATE(<日期字符串>,<格式>) ]
			boolean isVoidFormat = (p1 instanceof VoidNode);
			output.append(" TO_DATE(");
			p0.generateSQLExpression(dataBaseType, output, isPlain);
			output.append(", ");
			if(isVoidFormat){
				output.append("'yyyy-mm-dd'");
			} else {
				p1.generateSQLExpression(dataBaseType, output, isPlain);
			}
			output.append(") ");
			break;
		case DatabaseType.DB2:
			//[ DATE(<日期字符串>) ]
			output.append(" DATE(");
			p0.generateSQLExpression(dataBaseType, output, isPlain);
			output.append(") ");
			break;
		default:
			throw new UnsupportedOperationException("数据库类型不被支持");
		}
	
	}

	
}
