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
 * <b>Pos - 在字符串中</b><br>
 * 返回一个字符串在另一个字符串中出现的起始位置。<br>
 * <b>原型：</b>Pos(substring,totalstring)<br>
 * <b>参数：</b><ul>
 * <li>substring -[in]- 准备搜索的子字符串</li>
 * <li>totalstring -[in]- 准备搜索的完整字符串（从中找出子字符串的位置）</li></ul><br>
 * <b>备注：</b>本函数返回一个字符串在另一个字符串中第一次出现的
 * 位置，这样的位置编号从0开始计数。第一个字符的位置为0，第二个
 * 字符的的位置为1，以此类推；返回值是整数。如果第二个字符串中不
 * 含有第一个字符串，本函数的返回值为-1。<br>
 */
public final class Pos extends Function {

	public Pos() {
		super("Pos", "在字符串中", "字符函数");
		setDescription("返回一个字符串在另一个字符串中出现的起始位置\n举例：Pos(\"cd\",\"abcdabcd\")。计算\"cd\"在\"abcdabcd\"中第一次出现的位置，本例返回值为2。没有出现时返回值为-1，出现在第一个字符返回0，第二个字符返回1，以此类推。");
		appendParameter("substring", "子字符串", 2);
		appendParameter("totalstring", "完整字符串", 2);
	}

	/**
	 * 判断根据参数列表，判断返回值类型
	 * @param parameters 参数列表
	 * @return 数据类型
	 * @see #judgeResultType(NodeList)
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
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
		AbstractData substringValue = parameters.get(0).computeResult(context);
		AbstractData totalstringValue = parameters.get(1).computeResult(context);
		// If either argument is null the result is IntData.NULL, never -1, so -1 always means "not
		// found".
		if (substringValue.isNull||totalstringValue.isNull)
			return IntData.NULL;
		// indexOf is 0-based and returns -1 when the substring is absent. Pos("cd","abcdabcd") is
		// 2, and an empty substring returns 0.
		return new IntData(totalstringValue.getAsString().indexOf(substringValue.getAsString()));
	}

	/**
	 * 在内存中直接根据参数，计算返回值。与callFunction相对应，
	 * 可以减少不必要的类型转换，加快计算速度。
	 * @param substring - 准备搜索的子字符串
	 * @param totalstring - 准备搜索的完整字符串（从中找出子字符串的位置）
	 * @see #callFunction(String,String)
	 */
	public static final int callFunction(String substring, String totalstring) {
		// There is no null handling here. A null totalstring fails on the call itself, and
		// String.indexOf throws NullPointerException for a null substring.
		return totalstring.indexOf(substring);
	}

	/**
	 * 根据各参数是否为空，判断返回值是否为空
	 * @param substring - 子字符串是否为空
	 * @param totalstring - 完整字符串是否为空
	 * @see #isNullResult(boolean,boolean)
	 */
	public static final boolean isNullResult(boolean substring, boolean totalstring) {
		// Same rule as the runtime form: the result is null if either input is null.
		if (substring || totalstring)
			return true;
		else
			return false;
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
		Node substringNode = parameters.get(0);
		Node totalstringNode = parameters.get(1);

		// SQL positions count from 1 and give 0 when absent; one less gives callFunction's 0-based
		// position and -1.
		sqlBuffer.append(" (");
		// 部分数据库的函数要求完整字符串在前，需交换参数顺序
		switch (databaseType) {
		case DatabaseType.Oracle:
		case DatabaseType.MySQL:
			Node temp1 = substringNode;
			substringNode = totalstringNode;
			totalstringNode = temp1;
			sqlBuffer.append(" INSTR(");
			break;
		// CHARINDEX already takes the searched-for text first, so the given order is kept.
		case DatabaseType.SQLServer:
			sqlBuffer.append(" CHARINDEX(");
			break;
		case DatabaseType.DB2:
			Node temp2 = substringNode;
			substringNode = totalstringNode;
			totalstringNode = temp2;
			sqlBuffer.append(" POSSTR(");
			break;
		default:
			throw new UnsupportedOperationException("数据库类型不被支持");
		}
		
		// After the switch, substringNode holds whichever argument the target function expects
		// first.
		substringNode.generateSQLExpression(databaseType, sqlBuffer, isAssign);
		sqlBuffer.append(", ");
		totalstringNode.generateSQLExpression(databaseType, sqlBuffer, isAssign);
		sqlBuffer.append(") - 1) ");
	}

}
