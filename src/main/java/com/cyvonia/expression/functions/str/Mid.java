package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.nodes.VoidNode;
import com.cyvonia.expression.tosql.DatabaseType;

/**
 * <b>Mid - 中串</b><br>
 * 从文本字符串中指定的起始位置起返回指定长度的字符。<br>
 * <b>原型：</b>Mid(text,start,length)<br>
 * <b>参数：</b><ul>
 * <li>text -[in]- 要读入的字符串</li>
 * <li>start -[in]- 整数，从第几个位置的字符开始取。第一个字符的起始位置为0</li>
 * <li>length -[in]- 要从字符串中返回多少个字符</li></ul><br>
 */
public final class Mid extends Function {

	public Mid() {
		super("Mid", "中串", "字符函数");
		setDescription("从文本字符串中指定的起始位置起返回指定长度的字符\n举例：Mid(\"123456789\",2,5)。将\"123456789\"从第3个字符起，向后取5位，本例返回值为\"34567\"。字符串中，第一个字符的位置记为0，第二个字符记为1，以此类推。");
		appendParameter("text", "字符串", 2);
		appendParameter("start", "开始位置", 3);
		appendParameter("length", "长度", 3, true, false, "1");
	}

	/**
	 * 判断根据参数列表，判断返回值类型
	 * @param parameters 参数列表
	 * @return 数据类型
	 * @see #judgeResultType(NodeList)
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
		return 2;
	}

	/**
	 * 执行函数，获得返回值
	 * @param context 计算所需的上下文环境
	 * @param parameters 参数列表
	 * @see #callFunction(DataContext,NodeList)
	 */
	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
		// 首先求出执行函数需要的各个参数
		AbstractData textValue = parameters.get(0).computeResult(context);
		// Start and length are both evaluated before the null check, so they run even when the
		// text is null.
		AbstractData startValue = parameters.get(1).computeResult(context);
		AbstractData lengthValue = parameters.get(2).computeResult(context);
		if (textValue.isNull)
			return StringData.NULL;
		String data = textValue.getAsString();
		int start = startValue.getAsInt();
		// A start at or past the end gives "" rather than throwing. For example, Mid("abc",5,2) is
		// "".
		if (start >= data.length())
			data = "";
		else if (lengthValue == VoidData.VOID)
			data = data.substring(start);
		else {
			// An omitted length arrives as VoidData.VOID and takes everything to the end. A given
			// length is clamped to what remains: Mid("123456789",2,20) keeps 7 characters and
			// returns "3456789".
			int length = lengthValue.getAsInt();
			if (length > data.length() - start)
				length = data.length() - start;
			data = data.substring(start, start + length);
		}
		return new StringData(data);
	}

	/**
	 * 在内存中直接根据参数，计算返回值。与callFunction相对应，
	 * 可以减少不必要的类型转换，加快计算速度。
	 * @param text - 字符串
	 * @param start - 整数，开始位置（第一位是0）
	 * @param length - 整数，从字符串中返回多少个字符。
	 * @see #callFunction(String,int,int)
	 */
	public static final String callFunction(String text, int start, int length) {
		// Same bounds as the runtime form, except that a non-positive length is raised to 1, so
		// callFunction("abc",0,0) returns "a".
		if (start >= text.length())
			text = "";
		else {
			if (length <= 0)
				length = 1;
			if (length > text.length() - start)
				length = text.length() - start;
			text = text.substring(start, start + length);
		}
		return text;
	}

	/**
	 * 省略长度时返回从开始位置到末尾的字符
	 * @param text - 字符串
	 * @param start - 整数，开始位置（第一位是0）
	 */
	public static final String callFunction(String text, int start) {
		return start >= text.length() ? "" : text.substring(start);
	}

	public static final boolean isNullResult(boolean text, boolean start) {
		return text;
	}

	/**
	 * 根据各参数是否为空，判断返回值是否为空
	 * @param text - 字符串
	 * @param start - 整数，开始位置（第一位是0）
	 * @param length - 整数，从字符串中返回多少个字符。
	 * @see #isNullResult(boolean,boolean,boolean)
	 */
	public static final boolean isNullResult(boolean text, boolean start, boolean length) {
		// Only the text decides nullness; start and length are ignored.
		return text;
	}

	/**
	 * 判断函数调用本身或者它的某个参数是否可以转换为SQL表达式的一部分
	 * @param databaseType - 数据库类型
	 * @return 可以返回true，不能返回false
	 * @see #canConvertToSQL(int)
	 */
	@Override
	public boolean canConvertToSQL(int databaseType) {
		return true;
	}

	/**
	 * 生成转换为SQL语句的表达式，这需要函数调用本身和所有的
	 * 参数都是canConvertToSQL，否则出错。
	 * @param databaseType 数据库类型
	 * @param sqlBuffer sql语句的目标缓存区
	 * @param isAssign 表达式是为将其赋值给变量，即出现在赋值号的左边
	 * @param parameters 参数列表
	 * @see #generateSQLExpression(int,StringBuffer,boolean,NodeList)
	 */
	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign,
			NodeList parameters) throws ExpressionException {
		Node textNode = parameters.get(0);
		Node startNode = parameters.get(1);
		Node lengthNode = parameters.get(2);

		// Oracle and DB2 use SUBSTR, and SQL Server and MySQL use SUBSTRING. Any other type throws an
		// unchecked UnsupportedOperationException, not ExpressionException.
		switch (databaseType) {
		case DatabaseType.Oracle:
			sqlBuffer.append(" SUBSTR(");
			break;
		case DatabaseType.SQLServer:
		case DatabaseType.MySQL:
			sqlBuffer.append(" SUBSTRING(");
			break;
		case DatabaseType.DB2:
			sqlBuffer.append(" SUBSTR(");
			break;
		default:
			throw new UnsupportedOperationException("数据库类型不被支持");
		}
		
		textNode.generateSQLExpression(databaseType, sqlBuffer, isAssign);
		sqlBuffer.append(", ");
		// SQL中的起始位置从1开始计数
		if(startNode instanceof StaticDataNode){
			int start = ((StaticDataNode)startNode).getStaticData().getAsInt();
			// A literal start of 2 is written as 3, so Mid(t,2,5) becomes SUBSTR(t, 3, 5) or
			// SUBSTRING(t, 3, 5).
			sqlBuffer.append(start +1);
		}
		else{
			sqlBuffer.append("(");
			startNode.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			sqlBuffer.append(" + 1)");
		}
		
		// An omitted length simply closes the argument list, except on SQL Server, where SUBSTRING
		// needs all three arguments.
		if (lengthNode != VoidNode.VOID) {
			sqlBuffer.append(", ");
			lengthNode.generateSQLExpression(databaseType, sqlBuffer, isAssign);
		} else if (databaseType == DatabaseType.SQLServer)
			throw new ExpressionException("SQL Server数据库不支持省略最后一个参数！");
		sqlBuffer.append(") ");
	}
}
