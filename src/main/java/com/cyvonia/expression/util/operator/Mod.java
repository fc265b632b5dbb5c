/*
 * Implements the MOD remainder operator over type codes 1, 3 and 14, with 16 also accepted during
 * type checks. getResultType and checkResultType map each pair of operand types to a result type.
 * getResult computes the remainder and propagates nulls, calling getResultType to choose the null
 * type it returns when a division by zero throws. generateSQLExpression writes either a % operator
 * or a MOD call.
 */
package com.cyvonia.expression.util.operator;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.operators.Operator;
import com.cyvonia.expression.operators.Priority;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.expression.tosql.DatabaseType;

/**
 * 数学取余操作符类
 */
public final class Mod extends Operator {
	/**构造函数*/
	public Mod() {
		sign = "MOD";
		title = "取余";
		priority = Priority.Multiply;
	}

	/**
	 * 计算此操作符的结果类型
	 * @param operand1Type 左操作数的类型
	 * @param operand2Type 右操作数的类型
	 * @return 整型 结果数据的类型
	 */
	@Override
	public int getResultType(int operand1Type, int operand2Type, DataManager dm) {
		// 1 with 1, 3 or 14 gives 1; 3 takes the other operand's type; 14 with 3 gives 14; a pair
		// with 16 gives 16, except that 1 with 16 gives 1 here; anything else gives 15.
		switch (operand1Type) {
		case 1 :
			switch (operand2Type) {
			case 1 :
			case 3 :
			case 14 :
				return 1;
			case 16 :
				return 1;
			default :
				return 15;
			}
		case 3 :
			switch (operand2Type) {
			case 1 :
			case 3 :
			case 14 :
				return operand2Type;
			case 16 :
				return 16;
			default :
				return 15;
			}
		case 14 :
			switch (operand2Type) {
			case 1 :
			case 14 :
				return operand2Type;
			case 3 :
				return 14;
			case 16 :
				return 16;
			default :
				return 15;
			}
		case 16 :
			return 16;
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
		int operand1Type = operand1.getResultType();
		int operand2Type = operand2.getResultType();
		// This is the same table as getResultType, except that 1 with 16 gives 16.
		switch (operand1Type) {
		case 1 :
			switch (operand2Type) {
			case 1 :
			case 3 :
			case 14 :
				return 1;
			case 16 :
				return 16;
			default :
				return 15;
			}
		case 3 :
			switch (operand2Type) {
			case 1 :
			case 3 :
			case 14 :
				return operand2Type;
			case 16 :
				return 16;
			default :
				return 15;
			}
		case 14 :
			switch (operand2Type) {
			case 1 :
			case 14 :
				return operand2Type;
			case 3 :
				return 14;
			case 16 :
				return 16;
			default :
				return 15;
			}
		case 16 :
			return 16;
		}
		return 15;
	}

	/**
	 * 计算此操作符的结果
	 * @param data1 左操作数
	 * @param data2 右操作数
	 * @return AbstractData 运算的结果，除数为零时返回空值
	 */
	@Override
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dm) throws ExpressionException {
		if ((data1 == null) || (data2 == null)) {
			// Java-null operands are rejected outright, while null-valued data is handled in each
			// branch below.
			throw new ExpressionException("除法的两个操作数都不能为空");
		}
		// The try wraps every branch, so any ArithmeticException, such as an integer remainder by
		// zero, returns the null value of getResultType for the operand pair; e.g. 3 MOD 3 with a
		// zero divisor gives getNullValue(3).
		try {
			// Every branch checks nulls first and returns the null operand, converted to the
			// branch's result type when its own type differs; e.g. a null 3 MOD a 14 returns
			// data1.convertTo(14).
			switch (data1.dataType) {
			case 1 :
				switch (data2.dataType) {
				case 1 :
				{
					if (data1.isNull) {
						return data1;
					} else if (data2.isNull) {
						return data2;
					}
					// Every pair that involves code 1 computes a floating remainder from
					// getAsFloat and returns FloatData.
					return new FloatData(data1.getAsFloat() % data2.getAsFloat(), data2.maxDouble);
				}
				case 3 :
				{
					if (data1.isNull) {
						return data1;
					} else if (data2.isNull) {
						return data2.convertTo(1);
					}
					return new FloatData(data1.getAsFloat() % data2.getAsFloat(), data2.maxDouble);
				}
				case 14 :
				{
					if (data1.isNull) {
						return data1;
					} else if (data2.isNull) {
						return data2.convertTo(1);
					}
					return new FloatData(data1.getAsFloat() % data2.getAsFloat(), data2.maxDouble);
				}
				}
				// An unmatched inner type breaks out of the switch and reaches the DataTypeError
				// throw below.
				break;
			case 3 :
				switch (data2.dataType) {
				case 1 :
				{
					if (data2.isNull) {
						return data2;
					} else if (data1.isNull) {
						return data1.convertTo(1);
					}
					return new FloatData(data1.getAsFloat() % data2.getAsFloat(), data2.maxDouble);
				}
				case 3 :
				{
					if (data1.isNull) {
						return data1;
					} else if (data2.isNull) {
						return data2;
					}
					// An integer remainder keeps the dividend's sign, so -7 MOD 3 gives -1; a zero
					// divisor throws ArithmeticException, which is caught below.
					return new IntData(data1.getAsInt() % data2.getAsInt(), data2.maxDouble);
				}
				case 14 :
				{
					if (data1.isNull) {
						return data1.convertTo(14);
					} else if (data2.isNull) {
						return data2;
					}
					// Mixing 3 and 14, or 14 with 14, uses getAsCurrency().remainder and yields
					// CurrencyData.
					return new CurrencyData(data1.getAsCurrency().remainder(data2.getAsCurrency()), data2.maxDouble);
				}
				}
				break;
			case 14 :
				switch (data2.dataType) {
				case 1 :
				{
					if (data2.isNull) {
						return data2;
					} else if (data1.isNull) {
						return data1.convertTo(1);
					}
					return new FloatData(data1.getAsFloat() % data2.getAsFloat(), data2.maxDouble);
				}
				case 3 :
				{
					if (data1.isNull) {
						return data1;
					} else if (data2.isNull) {
						return data2.convertTo(14);
					}
					return new CurrencyData(data1.getAsCurrency().remainder(data2.getAsCurrency()), data2.maxDouble);
				}
				case 14 :
				{
					if (data1.isNull) {
						return data1;
					} else if (data2.isNull) {
						return data2;
					}
					return new CurrencyData(data1.getAsCurrency().remainder(data2.getAsCurrency()), data2.maxDouble);
				}
				}
				break;
			}
		}catch (ArithmeticException e) {
			// 除数为零时返回结果类型的空值
			return DataType.getNullValue(getResultType(data1.dataType, data2.dataType, null));
		}
		// This is reached only when no branch matched the pair of operand types.
		throw new DataTypeError();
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
	 * 把操作符翻译成SQL表达式，SQL Server使用%运算符，其他数据库使用MOD函数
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
		// SQL Server gets a % b; every other code gets MOD(a, b) with a leading and a trailing
		// space around it.
		if (dbType == DatabaseType.SQLServer) {
			operand1.generateSQLExpression(dbType, sqlBuffer, isAssign);
			sqlBuffer.append(" % ");
			operand2.generateSQLExpression(dbType, sqlBuffer, isAssign);
		} else {
			sqlBuffer.append(" MOD(");
			operand1.generateSQLExpression(dbType, sqlBuffer, isAssign);
			sqlBuffer.append(", ");
			operand2.generateSQLExpression(dbType, sqlBuffer, isAssign);
			sqlBuffer.append(") ");
		}
	}
}
