package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.tosql.DatabaseType;

/**
 * <b>Len - 长度</b><br>
 * 返回文本字符串中的字符个数。<br>
 * <b>原型：</b>Len(text)<br>
 * <b>参数：</b><ul>
 * <li>text -[in]- 字符串</li></ul><br>
 */
public final class Len extends Function {

	public Len() {
		super("Len", "长度", "字符函数");
		setDescription("返回文本字符串中的字符个数\n举例：Len(\"123Abc\")。计算\"123Abc\"的字符个数，本例返回值为6。");
		appendParameter("text", "字符值", 2);
	}

	/**
	 * 判断根据参数列表，判断返回值类型
	 * @param parameters 参数列表
	 * @return 数据类型
	 * @see #judgeResultType(NodeList)
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
		// Type code 3 matches the IntData that callFunction returns.
		return 3;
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
		// A null text yields IntData.NULL rather than 0, so Len of a null value can be told apart
		// from Len("").
		if (textValue.isNull)
			return IntData.NULL;		
		String data = textValue.getAsString();
		// Counts UTF-16 code units. Len("123Abc") is 6, and a character outside the Basic
		// Multilingual Plane counts as 2.
		return new IntData(data.length());
	}

	/**
	 * 在内存中直接根据参数，计算返回值。与callFunction相对应，
	 * 可以减少不必要的类型转换，加快计算速度。
	 * @param text - 字符串
	 * @see #callFunction(String)
	 */
	public static final int callFunction(String text) {
		return text.length();
	}

	/**
	 * 根据参数是否为空，判断返回值是否为空
	 * @param text - 字符串
	 * @see #isNullResult(boolean)
	 */
	public static final boolean isNullResult(boolean text) {
		// The result is null exactly when the text is null.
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
		// Characters are counted, as callFunction counts them. SQL Server counts the UTF-16 bytes of
		// the text as NVARCHAR, two a character, and MySQL uses CHAR_LENGTH, since LENGTH counts
		// bytes there. Every other type, including unknown ones, falls through to LENGTH instead
		// of being rejected.
		if (databaseType == DatabaseType.SQLServer) {
			sqlBuffer.append(" (DATALENGTH(CAST(");
			textNode.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			sqlBuffer.append(" AS NVARCHAR(MAX))) / 2) ");
		} else if (databaseType == DatabaseType.MySQL) {
			sqlBuffer.append(" CHAR_LENGTH(");
			textNode.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			sqlBuffer.append(") ");
		} else {
			sqlBuffer.append(" LENGTH(");
			textNode.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			sqlBuffer.append(") ");
		}
	}

}
