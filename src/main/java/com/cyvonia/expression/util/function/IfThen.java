/*
 * Implements a conditional function that reads the first argument as a boolean and picks either
 * the second argument or the optional third. callFunction evaluates only the chosen branch, and
 * generateSQLExpression renders the same choice as a SQL CASE expression. VoidNode.VOID at index 2
 * marks an omitted false value, and both methods check for it.
 */
package com.cyvonia.expression.util.function;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.VoidNode;

/**
 * 判断函数，如果第一个参数为真，返回第二个参数，
 * 如果第一个参数为假，返回第三个参数（如果没有第三个参数，返回空值）。
 */
public final class IfThen extends Function {
	/**构造函数*/
	public IfThen() {
		super("IfThen", "判断取值", "逻辑函数");
		setDescription("根据条件判断返回不同的取值。");
		appendParameter("value", "条件判断值", 4);
		appendParameter("trueValue", "真值结果", 0);
		appendParameter("falseValue", "假值结果", 0, true, false, null);
	}

	/**
	 * 判断此函数运算后的返回结果类型
	 * @param parameters 数学运算符或函数的参数
	 * @throws IllegalArgumentException 参数少于两个
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
		// Both a condition and a true value are required; with fewer, IllegalArgumentException is
		// thrown.
		if ((parameters == null) || (parameters.size() < 2)) {
			throw new IllegalArgumentException();
		}
		int result = parameters.get(1).getResultType();
		// A missing false value, or one of type 0, counts as matching; two different non-zero
		// branch types give 15.
		int elseType = parameters.size() > 2 ? parameters.get(2).getResultType() : 0;
		if ((elseType != 0) && (elseType != result)) {
			return 15;
		}
		return result;
	}

	/**
	 * 计算此函数的结果
	 * @param context 数据上下文对象
	 * @param parameters 数学运算符或函数的参数
	 * @return AbstractData 表达式的计算结果
	 * @throws ExpressionException 表达式执行异常
	 */
	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
		AbstractData value = parameters.get(0).computeResult(context);
		if (value.getAsBool()) {
			return parameters.get(1).computeResult(context);
		} else {
			// With no false value, the result is the null value of the true branch's type, so both
			// outcomes share one type.
			if (parameters.get(2) == VoidNode.VOID) {
				return DataType.getNullValue(parameters.get(1).getResultType());
			} else {
				return parameters.get(2).computeResult(context);
			}
		}
	}
	
	/**
	 * 判断函数是否能转化成SQL表达式
	 * @param dbType 整型，目标数据库类型，请参考DatabaseType中的
	 * 	常量标志目标数据库类型
	 */
	@Override
	public boolean canConvertToSQL(int dbType) {
		return true;
	}

	/**
	 * 把函数翻译成SQL表达式
	 * @param dbType 整型，目标数据库类型，请参考DatabaseType中的
	 * 	常量标志目标数据库类型
	 * @param sqlBuffer StringBuffer对象，用来存储生成的SQL语句
	 * @param isAssign 布尔型，赋值标志
	 * @param parameters NodeList对象，数学运算符或函数的参数
	 * @throws ExpressionException 表达式执行异常
	 */
	@Override
	public void generateSQLExpression(int dbType, StringBuffer sqlBuffer, boolean isAssign, NodeList parameters) throws ExpressionException {
		sqlBuffer.append("CASE WHEN ");
		parameters.get(0).generateSQLExpression(dbType, sqlBuffer, false);
		// A condition node with no children gets ' = 1' appended so it can stand as a predicate,
		// e.g. CASE WHEN flag = 1 THEN x END.
		if (parameters.get(0).getChildCount() == 0) {
			sqlBuffer.append(" = 1");
		}
		sqlBuffer.append(" THEN ");
		parameters.get(1).generateSQLExpression(dbType, sqlBuffer, false);
		// Without ELSE, a SQL CASE yields NULL when the condition fails, which matches
		// callFunction.
		if (parameters.get(2) != VoidNode.VOID) {
			sqlBuffer.append(" ELSE ");
			parameters.get(2).generateSQLExpression(dbType, sqlBuffer, false);
		}
		sqlBuffer.append(" END");
	}
}
