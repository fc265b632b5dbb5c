/*
 * Implements the In$ membership function, which compares the first argument against each later
 * one. The instance callFunction evaluates nodes and compares them with AbstractData.compareTo.
 * The static overload does the same over plain Comparable values, and generateSQLExpression writes
 * a SQL IN list.
 */
package com.cyvonia.expression.util.function;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

/**
 * 判断某值在列表中存在，返回Boolean数值。
 */
public final class InList extends Function {

	/**构造函数*/
	public InList() {
		super("In$", "在列表中", "逻辑函数");
		setDescription(
				"判断指定的值是否在列表中存在。\n"
				+ "（不建议使用该函数来比较浮点数，因为出于性能考虑，不进行精确的浮点比较）\n"
				+ "举例：In$(\"19\",\"20\",\"21\",\"22\")。"
				+ "判断字符串\"19\"是否在列表中，本例返回false。"
				+ "函数中，第二个参数起，不限字符串，可以是指标。");
		appendParameter("value", "数值", 0);
		appendParameter("list", "列表", 0);
		setInfiniteParameter(true);
	}

	/**
	 * 判断此函数运算后的返回结果类型
	 * @param parameters 数学运算符或函数的参数
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
		// A null list gives 4, fewer than two parameters give 15, and any type that differs from
		// the first gives 15; e.g. types 2,2,2 give 4, while 2,2,3 give 15.
		if (parameters == null) {
			return 4;
		}
		if (parameters.size() < 2) {
			return 15;
		}
		int valType = parameters.get(0).getResultType();
		for (int i = 1; i < parameters.size(); i++) {
			if (valType != parameters.get(i).getResultType()) {
				return 15;
			}
		}
		return 4;
	}

	/**
	 * 计算此函数的结果
	 * @param context 数据上下文对象
	 * @param parameters 数学运算符或函数的参数
	 */
	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
		AbstractData val = parameters.get(0).computeResult(context);
		// A Java-null first value yields false. Otherwise list items are computed one at a time,
		// and the scan stops at the first compareTo result of 0, so items after a match are never
		// evaluated.
		if (val == null) {
			return new BoolData(false);
		}
		for (int i = 1; i < parameters.size(); i++) {
			if (val.compareTo(parameters.get(i).computeResult(context)) == 0) {
				return new BoolData(true);
			}
		}
		return new BoolData(false);
	}
	
	/**
	 * 在内存中直接根据参数计算结果。值与列表各项同为一种原始类型，都可以用compareTo比较。
	 * @param value 要查找的值
	 * @param list 列表
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static final boolean callFunction(Comparable value, Comparable... list) {
		// An empty list returns false; value must be non-null, since compareTo is called on it.
		for (Comparable item : list) {
			if (value.compareTo(item) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * callFunction总是返回true或false，结果从不为空
	 */
	public static final boolean isNullResult(boolean value, boolean... list) {
		return false;
	}

	/**
	 * 判断函数是否能转化成SQL表达式
	 * @param dbType 数据库类型
	 */
	@Override
	public boolean canConvertToSQL(int dbType) {
		return true;
	}

	/**
	 * 把函数翻译成SQL表达式
	 * @param dbType 数据库类型
	 * @param sqlBuffer 存储生成的SQL语句
	 * @param isAssign 赋值标志
	 * @param parameters 参数列表
	 */
	@Override
	public void generateSQLExpression(int dbType, StringBuffer sqlBuffer, boolean isAssign, NodeList parameters) throws ExpressionException {
		// At least two parameters are needed, because get(1) is read unconditionally; v, a, b
		// produce v IN (a, b).
		parameters.get(0).generateSQLExpression(dbType, sqlBuffer, false);
		sqlBuffer.append(" IN (");
		parameters.get(1).generateSQLExpression(dbType, sqlBuffer, false);
		for (int i = 2; i < parameters.size(); i++) {
			sqlBuffer.append(", ");
			parameters.get(i).generateSQLExpression(dbType, sqlBuffer, isAssign);
		}
		sqlBuffer.append(")");
	}
}
