/*
 * Implements a variadic function that yields its first non-null argument, both when evaluated in
 * memory and when rendered as SQL. judgeResultType reports the type the arguments share.
 * callFunction evaluates the arguments left to right until one is non-null. generateSQLExpression
 * nests the database's two-argument null function once for each extra argument, and
 * canConvertToSQL accepts the same four database codes that it names.
 */
package com.cyvonia.expression.util.function;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.tosql.DatabaseType;

/**
 * 判断函数，返回参数中第一个非空值，
 * 所有参数都为空值时返回最后一个参数的值
 */
public final class IfNull extends Function {
	/**构造函数*/
	public IfNull() {
		super("IfNull", "返回非空值", "逻辑函数");
		setDescription("返回第一个非空的数值，所有数值都为空时返回空值。");
		appendParameter("value", "数值", 0);
		setInfiniteParameter(true);
	}
	
	/**
	 * 判断此函数运算后的返回结果类型
	 * @param parameters 数学运算符或函数的参数
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
		if ((parameters == null) || (parameters.size() == 0)) {
			return 0;
		}
		int dataType = parameters.get(0).getResultType();
		// Every argument must match the first one's type, or 15 is returned; e.g. types 3,3 give
		// 3, while 3,2 give 15.
		for (int i = 1; i < parameters.size(); i++) {
			if (dataType != parameters.get(i).getResultType()) {
				return 15;
			}
		}
		return dataType;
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
		AbstractData value = null;
		// Evaluation stops at the first non-null value, so later arguments are never computed. If
		// all are null, the last computed value is returned; an empty list returns Java null.
		for (int i = 0; i < parameters.size(); i++) {
			value = parameters.get(i).computeResult(context);
			if (!value.isNull) {
				return value;
			}
		}
		return value;
	}

	/**
	 * 判断函数是否能转化成SQL表达式
	 * @param dbType 整型，目标数据库类型，请参考DatabaseType中的常量标志目标数据库类型
	 */
	@Override
	public boolean canConvertToSQL(int dbType) {
		switch (dbType) {
		case DatabaseType.Oracle :
		case DatabaseType.SQLServer :
		case DatabaseType.MySQL :
		case DatabaseType.Sybase :
			return true;
		default :
			return false;
		}
	}

	/**
	 * 把函数翻译成SQL表达式
	 * @param dbType 整型，目标数据库类型，请参考DatabaseType中的常量标志目标数据库类型
	 * @param sqlBuffer StringBuffer对象，用来存储生成的SQL语句
	 * @param isAssign 布尔型，赋值标志
	 * @param parameters NodeList对象，数学运算符或函数的参数
	 * @throws ExpressionException 数据库类型不被支持
	 */
	@Override
	public void generateSQLExpression(int dbType, StringBuffer sqlBuffer, boolean isAssign, NodeList parameters) throws ExpressionException {
		// 多个参数时嵌套生成，如 NVL(NVL(a,b),c)
		for (int i = 0; i < parameters.size() - 1; i++) {
			// One function name and '(' are emitted for each argument after the first, so two
			// arguments give IFNULL(a,b) on MySQL. A single argument emits only itself and never
			// checks dbType.
			switch (dbType) {
			case DatabaseType.Oracle :
				sqlBuffer.append("NVL");
				break;
			case DatabaseType.SQLServer :
				sqlBuffer.append("ISNULL");
				break;
			case DatabaseType.MySQL :
				sqlBuffer.append("IFNULL");
				break;
			case DatabaseType.Sybase :
				sqlBuffer.append("ISNULL");
				break;
			default :
				// The throw comes before any argument has been written by this call.
				throw new ExpressionException("数据库类型不被支持");
			}
			sqlBuffer.append('(');
		}
		parameters.get(0).generateSQLExpression(dbType, sqlBuffer, false);
		// Each later argument closes one of the opened parentheses, which keeps the nesting
		// balanced.
		for (int i = 1; i < parameters.size(); i++) {
			sqlBuffer.append(',');
			parameters.get(i).generateSQLExpression(dbType, sqlBuffer, false);
			sqlBuffer.append(')');
		}
	}
}
