/*
 * Computes the natural logarithm: callFunction reads the operand as a double through getAsFloat
 * and applies Math.log, judgeResultType reports code 1 for accepted types, and
 * generateSQLExpression picks LN or LOG by database type. The static overloads do the same for
 * plain int, double and BigDecimal values.
 */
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
 * 数值函数 Ln
 */
public final class Ln extends Function {

	/**
	 * 构造函数
	 */
	public Ln() {
		super("Ln", "自然对数", "数值函数");
		setDescription("返回给定数值的自然对数\n举例：Ln(10)。求10的自然对数。");
		appendParameter("number", "数值", 0);
	}

	@Override
	public int judgeResultType(NodeList operands) {
		Node firstNode = operands.get(0);
		// Codes 3, 1, 14 and 16 give 1 and any other gives 15.
		int type = firstNode.getResultType();
		switch (type) {
		case 3:
		case 1:
		case 14:
			// 自然对数类型始终返回为浮点型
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
		if (operand.isNull) {
			return FloatData.NULL;
		}
		
		// No dataType check is made here; Math.log gives -Infinity for 0 and NaN for a negative
		// input, while Ln(10) gives about 2.302585.
		return new FloatData (Math.log(operand.getAsFloat ()), operand.maxDouble);
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static double callFunction(int d) {
		return Math.log(d);
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static double callFunction(double d) {
		return Math.log(d);
	}

	/** 数据机算方法 @param d 操作数 @return 运算结果 */
	public final static double callFunction(BigDecimal d) {
		// doubleValue may round the BigDecimal before the logarithm is taken.
		return Math.log(d.doubleValue());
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
		// canConvertToSQL returns true for every dbtype, so any dbtype other than Oracle to MySQL reaches
		// the throw below.
		switch (dbtype) {
		case DatabaseType.Oracle:
		case DatabaseType.DB2:
		case DatabaseType.MySQL:
			sb.append(" LN(");
			operand.generateSQLExpression(dbtype, sb, needbrackets);
			sb.append(") ");
			break;
		case DatabaseType.SQLServer:
			// SQL Server's one-argument LOG is the natural logarithm, so it matches LN on the
			// other databases.
			sb.append(" LOG(");
			operand.generateSQLExpression(dbtype, sb, needbrackets);
			sb.append(") ");
			break;
		default:
			throw new UnsupportedOperationException("数据库类型不被支持");
		}
	}

}
