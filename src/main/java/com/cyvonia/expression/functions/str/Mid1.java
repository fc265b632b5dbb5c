package com.cyvonia.expression.functions.str;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

/**
 * <b>M$ - 中串</b><br>
 * 从文本字符串中指定的起始位置起返回指定长度的字符。<br>
 * <b>原型：</b>M$(text,start,length)<br>
 * <b>参数：</b><ul>
 * <li>text -[in]- 要读入的字符串</li>
 * <li>start -[in]- 整数，从第几个位置的字符开始取。第一个字符的起始位置为0</li>
 * <li>length -[in]- 要从字符串中返回多少个字符</li></ul><br>
 * <b>备注：</b>本函数已不推荐使用，其功能与Mid一致。<br>
 */
public final class Mid1 extends Function {

	/**
	 * A single Mid instance receives every runtime and SQL call, so M$ follows Mid exactly.
	 */
	private Mid mid;

	public Mid1() {
		super("M$", "中串", "字符函数");
		setDescription("从文本字符串中指定的起始位置起返回指定长度的字符\n举例：M$(\"123456789\",2,5)。将\"123456789\"从第3个字符起，向后取5位，本例返回值为\"34567\"。字符串中，第一个字符的位置记为0，第二个字符记为1，以此类推。");
		appendParameter("text", "字符串", 2);
		appendParameter("start", "开始位置", 3);
		appendParameter("length", "长度", 3, true, false, "1");
		setDeprecated(true);
		this.mid = new Mid();
	}

	/**
	 * 判断根据参数列表，判断返回值类型
	 * @param parameters 参数列表
	 * @return 数据类型
	 * @see #judgeResultType(NodeList)
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
		// Type code 2, the same as Mid.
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
		return this.mid.callFunction(context, parameters);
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
		// Inherits Mid's rules: a start at or past the end gives "", and a non-positive length
		// becomes 1.
		return Mid.callFunction(text, start, length);
	}

	/**
	 * 省略长度时与Mid相同，返回从开始位置到末尾的字符
	 */
	public static final String callFunction(String text, int start) {
		return Mid.callFunction(text, start);
	}

	public static final boolean isNullResult(boolean text, boolean start) {
		return Mid.isNullResult(text, start);
	}

	/**
	 * 根据各参数是否为空，判断返回值是否为空
	 * @param text - 字符串
	 * @param start - 整数，开始位置（第一位是0）
	 * @param length - 整数，从字符串中返回多少个字符。
	 * @see #isNullResult(boolean,boolean,boolean)
	 */
	public static final boolean isNullResult(boolean text, boolean start, boolean length) {
		// The result is null only when the text is null, as in Mid.
		return Mid.isNullResult(text, start, length);
	}

	/**
	 * 判断函数调用本身或者它的某个参数是否可以转换为SQL表达式的一部分
	 * @param databaseType - 数据库类型
	 * @return 可以返回true，不能返回false
	 * @see #canConvertToSQL(int)
	 */
	@Override
	public boolean canConvertToSQL(int databaseType) {
		// Always true, but whether SQL can actually be built depends on Mid. Mid throws for
		// unsupported database types and for an omitted length on SQL Server.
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
		this.mid.generateSQLExpression(databaseType, sqlBuffer, isAssign, parameters);
	}

}
