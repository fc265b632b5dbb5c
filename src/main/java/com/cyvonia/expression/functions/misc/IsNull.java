/*
 * Tests whether an evaluated value of any type is null, and can also be written as an SQL IS NULL
 * test. The engine entry always returns a true or false BoolData, never a null one, which matches
 * isNullResult answering false.
 */
package com.cyvonia.expression.functions.misc;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.NodeList;

/**
 * 判断一个值是否为空值。
 */
public final class IsNull extends Function {

	public IsNull() {
		super("IsNull", "是否为空", "逻辑函数");
		setDescription("判断一个值是否为空值（NULL），任何类型的值都可以判断\n"
				+ "举例：IsNull(99.0+7)。本例返回值为false。");
		appendParameter("value", "值", 0);
	}

	@Override
	public int judgeResultType(NodeList parameters) {
		return 4;
	}

	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
		return parameters.get(0).computeResult(context).isNull ? BoolData.TRUE : BoolData.FALSE;
	}

	public static final boolean callFunction(Object value) {
		// The static form only tests a plain Java reference for null.
		return value == null;
	}

	/**
	 * The answer itself is never null.
	 */
	public static final boolean isNullResult(boolean value) {
		return false;
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		return true;
	}

	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer, boolean isAssign, NodeList parameters)
			throws ExpressionException {
		// The argument gets its own parentheses, so IsNull(99.0+7) becomes ((99 + 7) IS NULL) with
		// no precedence clash around IS NULL.
		sqlBuffer.append(" ((");
		parameters.get(0).generateSQLExpression(databaseType, sqlBuffer, isAssign);
		sqlBuffer.append(") IS NULL) ");
	}
}
