/*
 * Implements the "%" remainder operator in three stages: typing from parsed nodes, evaluation over
 * runtime values, and SQL output. Floating results go through Divide.getFloat, while integer and
 * type-14 results are built directly. A NULL operand makes the result NULL, which
 * getJavaIsNullSign reports as "||". A zero divisor that throws ArithmeticException becomes a
 * typed NULL instead of an error.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.expression.tosql.DatabaseType;

/**
 * 取余操作符，求两个操作数相除的余数
 */
public class Reminder extends Operator
{
	public Reminder(){
		sign = "%";
		title = "取余";
		priority = Priority.Multiply;
	}
	
	/**
	 * getResult uses this type table to type the NULL it returns after an ArithmeticException.
	 * Unlike checkResultType, type 1 with type 16 gives 1 here, and any type-2 operand gives 15.
	 */
	public int getResultType(int data1Type, int data2Type, DataManager dm){		
		switch(data1Type){
		case 1:
			switch(data2Type){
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
			switch(data2Type){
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
			switch(data2Type){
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
		return 15;
	}
	
	/**
	 * 获取一个取余表达式的结果类型
	 */
	public int checkResultType(Node operand1, Node operand2, ParseContext context) {
		// 首先确定两个操作数的类型
		int data1Type = operand1.getResultType();
		int data2Type = operand2.getResultType();
		switch(data1Type){
		case 1:
			switch(data2Type){
			case 1:
			case 3:
			case 14:
				return 1;
			case 16:
				return 16;
			default:
				return 15;
			}
		case 3:
			switch(data2Type){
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
			switch(data2Type){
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
		return 15;
	}
	
	/**
	 * 计算取余表达式的结果
	 */
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dataManager)
			throws ExpressionException{
		// 检查是否操作数为空
		if(data1 == null || data2 == null){
			throw new IllegalArgumentException("除法的两个操作数都不能为空");
		}
		
		// A zero divisor throws here from the integer and type-14 branches, as in 7 % 0 on two
		// IntData. The floating branches do not throw, because Java's floating remainder returns
		// NaN instead.
		try {
			// 通过操作符对表达式进行计算并返回计算的结果
			// 根据两个操作数的不同类型调用不同的方法
			switch(data1.dataType){
			case 1:
				switch(data2.dataType){
				case 1:
					// Unlike Plus, a NULL operand is itself the result, sometimes after
					// conversion, so NULL on either side makes the remainder NULL.
					if (data1.isNull) return data1;
					if (data2.isNull) return data2;
					// The result's maxDouble comes from the divisor alone; for example, 7.5 % 2.0
					// gives 1.5.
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
				switch(data2.dataType){
				case 1:
					if (data2.isNull) return data2;
					if (data1.isNull) return data1.convertTo(1);
					return Divide.getFloat(data1.getAsFloat() % data2.getAsFloat(), data2.maxDouble);
				case 3:
					if (data1.isNull) return data1;
					if (data2.isNull) return data2;
					// The integer remainder takes the dividend's sign, so -7 % 3 gives -1.
					return new IntData(data1.getAsInt() % data2.getAsInt(), data2.maxDouble);
				case 14:
					if (data1.isNull) return data1.convertTo(14);
					if (data2.isNull) return data2;
					// Mixing an integer with type 14 computes through getAsCurrency and remainder,
					// which gives type 14 as the table says.
					return new CurrencyData(data1.getAsCurrency().remainder(data2.getAsCurrency()), data2.maxDouble);
				}
				break;
			case 14:
				switch(data2.dataType){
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
		} catch(ArithmeticException e) {
			// getResultType picks the type of the NULL; for example, two type-3 operands give a
			// type-3 NULL.
			return DataType.getNullValue(getResultType(data1.dataType, data2.dataType, null));
		}
			
		// Reached for pairs without a branch, including any type-2 or type-16 operand.
		throw new DataTypeError();
	}
	
	@Override
	public String getJavaIsNullSign() {
		return "||";
	}
	
	@Override
	public boolean canConvertToSQL(int databaseType){
		return true;
	}
	
	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer,
			boolean isAssign, Node operand1, Node operand2) throws ExpressionException {
		// SQL Server uses the infix % operator; every other type gets MOD(a, b).
		if(databaseType == DatabaseType.SQLServer){
			operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			sqlBuffer.append(" % ");
			operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
		}
		else{
			// Every other database gets MOD(a, b), with a comma between the operands.
			sqlBuffer.append(" MOD(");
			operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			sqlBuffer.append(", ");
			operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			sqlBuffer.append(") ");
		}
	}
}
