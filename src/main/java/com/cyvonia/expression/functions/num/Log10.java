package com.cyvonia.expression.functions.num;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.tosql.DatabaseType;

import java.math.BigDecimal;

/**
 * 数值函数 Log10
 */
public final class Log10 extends Function {

	/**
	 * 构造函数
	 */
	public Log10() {
		super("Log10", "10为底的对数", "数值函数");
		setDescription("返回给定数值的10为底的对数\n举例：Log10(10)。求以10为底，10的对数。");
		appendParameter("number", "数值", 0);
	}

	@Override
	public int judgeResultType(NodeList operands) {
		// Every accepted operand type yields type 1.
		Node firstNode = operands.get(0);
		int type = firstNode.getResultType();
		switch (type) {
		case 3:
		case 1:
		case 14:
			// 对数类型始终返回为浮点型
			return 1;
		case 16:
			return 1;
		default:
			return 15;
		}
	}

	@Override
	public AbstractData callFunction(DataContext context, NodeList paraNodes) throws ExpressionException {
		AbstractData operand = paraNodes.get(0).computeResult(context);
		// The null check runs before getAsFloat is called.
		if (operand.isNull) {
			return FloatData.NULL;
		}
		
		// This computes ln(x)/ln(10): Log10(1000) = 6.9078/2.3026, which is about 3 up to
		// rounding. Unlike Ln, maxDouble is not passed on.
		return new FloatData (Math.log(operand.getAsFloat ()) / Math.log(10));
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static double callFunction(int d) {
		return Math.log(d) / Math.log(10);
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static double callFunction(double d) {
		return Math.log(d) / Math.log(10);
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static double callFunction(BigDecimal d) {
		return Math.log(d.doubleValue()) / Math.log(10);
	}

	/** 数据机算方法 @return 运算结果 */
	public final static boolean isNullResult(boolean v1) {
		return v1;
	}
	
	@Override
	public boolean canConvertToSQL(int dbtype) {
		return true;
	}
	
	@Override
	public void generateSQLExpression(int dbtype, StringBuffer sb, boolean needbrackets, NodeList paramNodes) 
			throws ExpressionException {
		Node operand = paramNodes.get(0);
		switch (dbtype) {
		case DatabaseType.Oracle:
			// Oracle uses two-argument LOG with the base first, while the others use LOG10.
			// canConvertToSQL returns true for all types, so any other type throws here.
			sb.append(" LOG(10, ");
			operand.generateSQLExpression(dbtype, sb, needbrackets);
			sb.append(") ");
			break;
		case DatabaseType.SQLServer:
		case DatabaseType.DB2:
		case DatabaseType.MySQL:
			sb.append(" LOG10(");
			operand.generateSQLExpression(dbtype, sb, needbrackets);
			sb.append(") ");
			break;
		default:
			throw new UnsupportedOperationException("数据库类型不被支持");
		}
	}
	
}
