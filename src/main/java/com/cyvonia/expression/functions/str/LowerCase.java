package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;

/**
 * <b>LowerCase - 字符转小写</b><br>
 * 将给定字符值中的所有大写字母转为小写字母。<br>
 * <b>原型：</b>LowerCase(text)<br>
 * <b>参数：</b><ul>
 * <li>text -[in]- 需要转换的字符值</li></ul><br>
 */
public final class LowerCase extends Function {

	public LowerCase() {
		super("LowerCase", "字符转小写", "字符函数");
		setDescription("将给定字符值中的所有大写字母转为小写字母\n举例：LowerCase(\"abcABC\")。将\"abcABC\"中的大写字母转为小写字母，本例返回值为\"abcabc\"。");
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
		// Type code 2, the same code the text parameter is declared with.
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
		
		// Returns the evaluated null value itself instead of a new StringData, so the caller gets
		// the same object the argument produced.
		if (textValue.isNull)
			return textValue;
		// String.toLowerCase() follows the JVM default locale, so some letters can lower
		// differently on other machines. For example, "abcABC" becomes "abcabc".
		return new StringData(textValue.getAsString().toLowerCase());
	}

	/**
	 * 在内存中直接根据参数，计算返回值。与callFunction相对应，
	 * 可以减少不必要的类型转换，加快计算速度。
	 * @param text - 需要转换的字符串
	 * @see #callFunction(String)
	 */
	public static final String callFunction(String text) {
		// Null in gives null out, which matches isNullResult.
		if (text == null)
			return null;
		else
			return text.toLowerCase();
	}

	/**
	 * 根据参数是否为空，判断返回值是否为空
	 * @param text - 字符串
	 * @see #isNullResult(boolean)
	 */
	public static final boolean isNullResult(boolean text) {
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
		// LOWER is emitted for every database type, so no type is rejected here.
		sqlBuffer.append(" LOWER(");
		textNode.generateSQLExpression(databaseType, sqlBuffer, isAssign);
		sqlBuffer.append(") ");
	}

}
