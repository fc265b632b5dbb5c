package com.cyvonia.expression.util.operator;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.operators.Operator;
import com.cyvonia.expression.operators.Priority;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.util.patterns.Wildcard;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串相似比较操作符。
 */
public final class Like extends Operator {
	// 按匹配模式缓存已编译的通配符对象
	private Map<String, Wildcard> wildcards;
	
	/**构造函数*/
	public Like() {
		sign = "LIKE";
		title = "字符串相似比较";
		priority = Priority.Compare;
		// Only patterns containing '%' enter this map, one entry per distinct pattern string, kept
		// as long as the operator lives.
		wildcards = new HashMap<String, Wildcard>();
	}

	/**
	 * 计算此操作符的结果类型
	 * @param operand1Type 左操作数的类型
	 * @param operand2Type 右操作数的类型
	 * @return 整型 结果数据的类型
	 */
	@Override
	public int getResultType(int operand1Type, int operand2Type, DataManager dm) {
		// A 2 or 16 on both sides gives 4; any other pair gives 15.
		if ((operand1Type == 2) || (operand1Type == 16)) {
			if ((operand2Type == 2) || (operand2Type == 16)) {
				return 4;
			}
		}
		return 15;
	}

	/**
	 * 检查并计算此操作符的结果类型
	 * @param operand1 Node对象，左操作数
	 * @param operand2 Node对象，右操作数
	 * @param context ParseContext对象，解析上下文对象
	 * @return 整型 结果数据的类型
	 */
	@Override
	public int checkResultType(Node operand1, Node operand2, ParseContext context) {
		final int operand1Type = operand1.getResultType();
		final int operand2Type = operand2.getResultType();
		// 2 LIKE 2 gives 4, but a 16 operand paired with 2 or 16 gives 16.
		if (operand1Type == 2) {
			if (operand2Type == 2) {
				return 4;
			} else if (operand2Type == 16) {
				return 16;
			}
		} else if (operand1Type == 16) {
			if ((operand2Type == 2) || (operand2Type == 16)) {
				return 16;
			}
		}
		return 15;
	}
	
	/**
	 * 计算此操作符的结果
	 * @param data1 左操作数
	 * @param data2 右操作数
	 * @return AbstractData 运算的结果
	 */
	@Override
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dm) throws ExpressionException {
		if ((data1 == null) || (data2 == null)) {
			throw new IllegalArgumentException("相似比较的两个操作数都不能为空");
		}
		// At run time only type 2 is accepted on both sides. Anything else throws
		// IllegalArgumentException, not ExpressionException.
		if ((data1.dataType != 2) || (data2.dataType != 2)) {
			throw new IllegalArgumentException("相似比较的两个操作数必须是字符类型");
		}
		// Null values are checked after the type check, so a null of the wrong type still throws.
		if (data1.isNull || data2.isNull) {
			return BoolData.NULL;
		}
		String s1 = data1.getAsString();
		String s2 = data2.getAsString();
		Wildcard wildcard = wildcards.get(s2);
		if (wildcard == null) {
			// A pattern without '%' is an exact, case-insensitive comparison and is not cached, so
			// 'abc' matches "ABC".
			if (s2.indexOf('%') == -1) {
				return s2.equalsIgnoreCase(s1) ? BoolData.TRUE : BoolData.FALSE;
			}
			wildcard = new Wildcard(s2);
			wildcards.put(s2, wildcard);
		}
		return wildcard.match(s1) ? BoolData.TRUE : BoolData.FALSE;
	}

	/**
	 * 获取非空运算符的java符号表示
	 * @return 字符串，java中非空运算符的符号
	 */
	@Override
	public String getJavaIsNullSign() {
		return "||";
	}

	/**
	 * 判断操作符是否能转化成SQL表达式
	 * @param dbType 整型，目标数据库类型，请参考DatabaseType中的
	 * 	常量标志目标数据库类型
	 * @return 总是返回真
	 */
	@Override
	public boolean canConvertToSQL(int dbType) {
		return true;
	}

	/**
	 * 把操作符翻译成SQL表达式
	 * @param dbType 整型，目标数据库类型，请参考DatabaseType中的
	 * 	常量标志目标数据库类型
	 * @param sqlBuffer StringBuffer对象，用来存储生成的SQL语句
	 * @param isAssign 布尔型，赋值标志
	 * @param operand1 Node对象，左操作数
	 * @param operand2 Node对象，右操作数
	 * @throws ExpressionException 表达式执行异常
	 */
	@Override
	public void generateSQLExpression(int dbType, StringBuffer sqlBuffer, boolean isAssign, Node operand1, Node operand2) throws ExpressionException {
		operand1.generateSQLExpression(dbType, sqlBuffer, isAssign);
		// Both operands are written unchanged, so the pattern reaches SQL as written, with its '%'
		// wildcards.
		sqlBuffer.append(" LIKE ");
		operand2.generateSQLExpression(dbType, sqlBuffer, isAssign);
	}
}
