/*
 * Computes the remainder of two operands in the expression engine. judgeResultType and
 * getResultType predict the result type from the operands' type codes. callFunction evaluates both
 * parameter nodes and hands their values to getResult, which picks the arithmetic from the same
 * pair of codes. On a divide-by-zero, getResult returns a null of the type getResultType predicts,
 * so the two methods work together. generateSQLExpression writes the operation as SQL, and the
 * static callFunction and isNullResult overloads do the same remainder on plain Java values.
 */
package com.cyvonia.expression.functions.num;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.operators.Divide;
import com.cyvonia.expression.tosql.DatabaseType;

import java.math.BigDecimal;

/**
 * 求模运算
 */
public final class Mod extends Function {

	/**
	 * 构造函数
	 */
	public Mod() {
		super("Mod", "求模", "数值函数");
		setDescription("返回两数相除的余数\n举例：Mod(12,5)。计算12除以5的余数。");
		appendParameter("dividend", "被除数", 0);
		appendParameter("divisor", "除数", 0);
	}

	/**
	 * 表达式结果类型初步判定，能初步判定则返回其类型，否则返回未知类型
	 * @param parameters 参数列表
	 * @return 结果类型
	 */
	@Override
	public int judgeResultType(NodeList parameters) {
		int data1Type, data2Type;
		data1Type = parameters.get(0).getResultType();
		data2Type = parameters.get(1).getResultType();
		// If either operand is outside types 1, 3, 14 and 16, the whole call is type 15, and
		// getResultType is never consulted.
		if (data1Type != 3 && data1Type != 14
				&& data1Type != 1 && data1Type != 16)
			return 15;
		if (data2Type != 3 && data2Type != 14
				&& data2Type != 1 && data2Type != 16)
			return 15;
        
		return getResultType(data1Type, data2Type);
	}


	@Override
	public AbstractData callFunction(DataContext context, NodeList parameters)
			throws ExpressionException {
		AbstractData data1 = parameters.get(0).computeResult(context);
		AbstractData data2 = parameters.get(1).computeResult(context);
		return getResult(data1, data2);
	}


	/**
     * 求模运算，返回运算结果的数据类型（1 浮点数，3 整数，14 货币）
     * @param data1Type 操作数1的数据类型
     * @param data2Type 操作数2的数据类型
     * @return 返回运算结果的数据类型
     */
    public int getResultType(int data1Type, int data2Type) {
        // A float type 1 on the left gives 1 with every accepted right type, including 16. An
        // integer on the left takes the right type, so (3, 14) gives 14. A currency on the left
        // gives 14 unless the right is float. Any other pairing with type 16 gives 16.
        switch (data1Type) {
            case 1:
                switch (data2Type) {
                    case 1:
                    case 3:
                    case 14:
                    	return 1;
                    case 16:
                    	return 1;
                    default:
                    	return 15;
                }
            case 3:
                switch (data2Type) {
                    case 1:
                    case 3:
                    case 14:
                    	return data2Type;
                    case 16:
                    	return 16;
                    default:
                    	return 15;
                }
            case 14:
                switch (data2Type) {
                    case 1:
                    case 14:
                        return data2Type;
                    case 3:
                    	return 14;
                    case 16:
                    	return 16;
                    default:
                    	return 15;
                }
            case 16:
            	return 16;
        }
        // Any left type not listed falls through to type 15.
        return 15;
    }

	
	/**
	 * 将两个操作数求模并返回运算结果，如果不支持则抛出异常
	 * @param data1 操作数1
	 * @param data2 操作数2	
	 * @return 返回运算结果
	 * @throws DataTypeError 类型不匹配异常
	 */
	public AbstractData getResult(AbstractData data1, AbstractData data2) throws DataTypeError, IllegalArgumentException {
		// Both operands must be objects. A value whose isNull flag is set is a separate case,
		// handled inside each branch.
		if (data1 == null || data2 == null)
			throw new IllegalArgumentException("除法的两个操作数都不能为空");

		try {
	        // Each branch first passes on a null operand as a null of the result type, converting
	        // it where its own type differs: a null integer over a float returns
	        // data1.convertTo(1). Otherwise float pairings use double %, and integer or currency
	        // pairings use BigDecimal.remainder.
	        switch (data1.dataType) {
	            case 1:
	                switch (data2.dataType) {
	                    case 1:
	                    	if (data1.isNull) return data1;
	                    	if (data2.isNull) return data2;
	                    	// Double remainder keeps the dividend's sign: 7.5 % 2.0 is 1.5 and
	                    	// -7.5 % 2.0 is -1.5. A zero divisor yields NaN instead of throwing,
	                    	// so it never reaches the catch.
	                    	return Divide.getFloat(data1.getAsFloat() % data2.getAsFloat(), data2.maxDouble);
	                    case 3:
	                    	if (data1.isNull) return data1;
	                    	if (data2.isNull) return data2.convertTo(1);
	                    	return Divide.getFloat(data1.getAsFloat() % data2.getAsFloat(), data2.maxDouble);
	                    case 14:
	                    	if (data1.isNull) return data1;
	                    	if (data2.isNull) return data2.convertTo(1);
	                    	return Divide.getFloat(data1.getAsFloat() % data2.getAsFloat(), data2.maxDouble);
	                }
	                break;
	            case 3:
	                switch (data2.dataType) {
	                    case 1:
	                    	// The divisor is checked first here because it already has the float
	                    	// result type; a null integer dividend is converted to that type.
	                    	if (data2.isNull) return data2;
	                    	if (data1.isNull) return data1.convertTo(1);
	                    	return Divide.getFloat(data1.getAsFloat() % data2.getAsFloat(), data2.maxDouble);
	                    case 3:
	                    	if (data1.isNull) return data1;
	                    	if (data2.isNull) return data2;
	                    	// Integer remainder: 12 % 5 is 2. A zero divisor throws
	                    	// ArithmeticException, which the catch below handles.
	                    	return new IntData(data1.getAsInt() % data2.getAsInt(), data2.maxDouble);
	                    case 14:
	                    	if (data1.isNull) return data1.convertTo(14);
	                    	if (data2.isNull) return data2;
	                    	// The integer dividend is read as currency so the remainder stays
	                    	// exact: 12 rem 5.50 gives 1.00.
	                    	return new CurrencyData(data1.getAsCurrency().remainder(data2.getAsCurrency()), data2.maxDouble);
	                }
	                break;
	            case 14:
	                switch (data2.dataType) {
	                    case 1:
	                    	if (data2.isNull) return data2;
	                    	if (data1.isNull) return data1.convertTo(1);
	                    	return Divide.getFloat(data1.getAsFloat() % data2.getAsFloat(), data2.maxDouble);
	                    case 3:
	                    	if (data1.isNull) return data1;
	                    	if (data2.isNull) return data2.convertTo(14);
	                        return new CurrencyData(data1.getAsCurrency().remainder(data2.getAsCurrency()), data2.maxDouble);
	                    case 14:
	                    	if (data1.isNull) return data1;
	                    	if (data2.isNull) return data2;
	                        return new CurrencyData(data1.getAsCurrency().remainder(data2.getAsCurrency()), data2.maxDouble);
	
	                }
	                break;
	        }
        } catch (ArithmeticException e) {
			// A divide-by-zero from int % or BigDecimal.remainder becomes a null of the predicted
			// type, for example type 3 for Mod(12, 0).
			return AbstractData.getNullValue(getResultType(data1.dataType, data2.dataType));
		}
        // This is reached by every pairing not handled above, including any operand of type 16.
        throw new DataTypeError();
	}


	
    /**
     * 返回两个整数相除的余数
     * @param d1 被除数
     * @param d2 除数
     * @return 返回余数
     */
	public static final int callFunction(int d1, int d2) {
		// Throws ArithmeticException when d2 is 0. The result takes the sign of d1, so -7 % 3 is
		// -1.
		return d1 % d2;
	}

    /**
     * 返回两个数字相除的余数
     * @param d1 被除数
     * @param d2 除数
     * @return 返回余数
     */
	public static final double callFunction(double d1, double d2) {
		return d1 % d2;
	}

    /**
     * 返回两个数字相除的余数
     * @param d1 被除数
     * @param d2 除数
     * @return 返回余数
     */
	public static final double callFunction(double d1, BigDecimal d2) {
		// The BigDecimal divisor is turned into a double first, so 7.5 with a divisor of 2 gives
		// 1.5.
		return d1 % d2.doubleValue();
	}

    /**
     * 返回两个数字相除的余数
     * @param d1 被除数
     * @param d2 除数
     * @return 返回余数
     */
	public static final double callFunction(BigDecimal d1, double d2) {
		return d1.doubleValue() % d2;
	}

    /**
     * 返回两个数字相除的余数
     * @param d1 被除数
     * @param d2 除数
     * @return 返回余数
     */
	public static final BigDecimal callFunction(BigDecimal d1, BigDecimal d2) {
		// The result stays in BigDecimal, and a zero divisor throws ArithmeticException.
		return d1.remainder(d2);
	}

    /**
     * 判断结果是否为空
     * @param d1 操作数1是否为空
     * @param d2 操作数2是否为空
     * @return 返回结果是否为空
     */
	public static final boolean isNullResult(boolean d1, boolean d2) {
		// The remainder is null as soon as either operand is null.
		if (d1 || d2)
			return true;
		else
			return false;
	}

	@Override
	public boolean canConvertToSQL(int databaseType) {
		// The remainder can be written as SQL for every database type; only the syntax varies
		// below.
		return true;
	}
	
	
	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer,
			boolean isConditionExpression, NodeList parameters) throws ExpressionException {
		// For Mod(a, b) this writes ' ((a) % (b)) ' on SQL Server and ' MOD(a, b) ' elsewhere,
		// with each node appending its own SQL in turn.
		Node data1 = parameters.get(0),
		 data2 = parameters.get(1);
		 
		// SQL Server gets the infix % operator; every other type gets MOD(a, b). The
		// surrounding spaces keep the fragment apart from adjacent SQL tokens.
		if (databaseType == DatabaseType.SQLServer) {
			// Brackets keep the infix % apart from neighbouring operators, as MOD(a, b) is.
			sqlBuffer.append(" ((");
			data1.generateSQLExpression(databaseType, sqlBuffer, isConditionExpression);
			sqlBuffer.append(") % (");
			data2.generateSQLExpression(databaseType, sqlBuffer, isConditionExpression);
			sqlBuffer.append(")) ");
		} else {
			sqlBuffer.append(" MOD(");
			data1.generateSQLExpression(databaseType, sqlBuffer, isConditionExpression);
			sqlBuffer.append(", ");
			data2.generateSQLExpression(databaseType, sqlBuffer, isConditionExpression);
			sqlBuffer.append(") ");
		}
	}
}
