package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

/**
 * <b>L$ - 左串</b><br>
 * 从一个文本字符串的第一个字符开始返回指定个数的字符。<br>
 * <b>原型：</b>L$(text,length)<br>
 * <b>参数：</b><ul>
 * <li>text -[in]- 要读入的字符串</li>
 * <li>length -[in]- 整数，从本字符串返回多少个字符。</li></ul><br>
 * <b>备注：</b>本函数已不推荐使用，其功能与Left一致。
 */
public final class Left1 extends Function {

	/**
	 * One Left instance per L$ function. Runtime evaluation and SQL generation both go through it,
	 * so L$ behaves exactly as Left does.
	 */
	private Left left;

	public Left1() {
		super("L$", "左串", "字符函数");
		setDescription("从一个文本字符串的第一个字符开始返回指定个数的字符\n举例：L$(\"123456789\",4)。取\"123456789\"的前4位，本例返回值为\"1234\"。");
		appendParameter("text", "字符串", 2);
		appendParameter("length", "长度", 3);
		// Deprecated, but every call below is still forwarded unchanged to Left.
		setDeprecated(true);
		this.left = new Left();
	}

	/**
	 * 判断根据参数列表，判断返回值类型
	 * @param parameters 参数列表
	 * @return 数据类型
	 * @see #judgeResultType(NodeList)
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
		// Fixed type code 2, the same code the text parameter is declared with, whatever the
		// arguments are.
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
		return left.callFunction(context, parameters);
	}

	/**
	 * 在内存中直接根据参数，计算返回值。与callFunction相对应，
	 * 可以减少不必要的类型转换，加快计算速度。
	 * @param text - 字符串
	 * @param length - 整数，从本字符串返回多少个字符。
	 * @see #callFunction(String,int)
	 */
	public static final String callFunction(String text, int length) {
		// The static form also delegates to Left, so it handles length values exactly as
		// Left.callFunction does.
		return Left.callFunction(text, length);
	}

	/**
	 * 根据各参数是否为空，判断返回值是否为空
	 * @param text - 字符串
	 * @param length - 整数，从本字符串返回多少个字符。
	 * @see #isNullResult(boolean,boolean)
	 */
	public static final boolean isNullResult(boolean text, boolean length) {
		return Left.isNullResult(text, length);
	}

	/**
	 * 判断函数调用本身或者它的某个参数是否可以转换为SQL表达式的一部分
	 * @param databaseType - 数据库类型
	 * @return 可以返回true，不能返回false
	 * @see #canConvertToSQL(int)
	 */
	@Override
	public boolean canConvertToSQL(int databaseType) {
		// Always true, since SQL generation is handed entirely to Left.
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
		left.generateSQLExpression(databaseType, sqlBuffer, isAssign, parameters);
	}

}
