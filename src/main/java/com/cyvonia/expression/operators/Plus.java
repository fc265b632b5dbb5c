/*
 * Implements the binary "+" operator of the expression engine. checkResultType works out the
 * result type from the two parsed nodes, getResult evaluates two runtime values, and
 * generateSQLExpression writes the matching SQL. Each method switches on the numeric type codes of
 * both operands. A pair with no rule gives code 15 when typing and a DataTypeError when
 * evaluating. A type-2 operand on either side turns the addition into concatenation, which the SQL
 * side writes per database. The ignoreNull flag, fixed at construction, decides whether a NULL
 * operand nullifies the sum or is skipped, and getJavaIsNullSign follows that choice.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.functions.str.Str;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;
import com.cyvonia.expression.tosql.DatabaseType;

/**
 * 加法操作符，用来将两个操作数的值相加
 * 
 */
public class Plus extends Operator
{
	/**
	 * 在两个操作数有一个为NULL时是否忽略
	 */
	protected final boolean ignoreNull;
	
	/**
	 * The default form keeps ignoreNull false, so in getResult a NULL operand is passed over and
	 * the other side becomes the result.
	 */
	public Plus(){
		this(false);
	}
	
	/**
	 * With ignoreNull true, getResult returns a typed NULL as soon as either operand is NULL,
	 * before the type switch runs.
	 */
	public Plus(boolean ignoreNull){
		sign = "+";
		title = "加上";
		priority = Priority.Plus;
		this.ignoreNull = ignoreNull;
	}
	
	@Override
	public String getSignTitle() {
		return "+";
	}
	
	/**
	 * getResult uses this type table to type the NULL it returns when ignoreNull applies. It
	 * matches checkResultType except that type 2 plus type 16 gives 2 here but 16 there. For
	 * example, 3 and 1 give 1, matching the FloatData that getResult builds for that pair, while
	 * an unlisted pair such as 5 and 1 falls out of the switch to 15.
	 */
	public int getResultType(int data1Type, int data2Type, DataManager dm){		
		//设计数据类型运算规则表，首先列举数字
		switch(data1Type){
		case 1:
			switch(data2Type){
			case 1:
			case 3:
			case 14:
				return 1; //n+n=n
			case 2: //n+s=s
				return data2Type;
			case 16:
				return 16;
			}
			break;
		case 2:
			switch(data2Type){
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 14:
				return data1Type; //s+ds=s或s+s=s
			case 16:
				return data1Type;
			}
			break;
		case 3:
			switch(data2Type){
			case 1:
			case 3:
			case 14:
				return data2Type; //i+f=f,i+i=i
			case 2:
				return data2Type;
			case 16:
				return 16;
			}
			break;
		case 5:
		case 6:
			switch(data2Type){
			case 2:
				return 2;
			case 16:
				return 16;
			}
			break;
		case 14:
			switch(data2Type){
			case 1:
			case 14:
				return data2Type;
			case 2:
				return data2Type;
			case 3:
				return 14;
			case 16:
				return 16;
			}
			break;
		case 16:
			return 16;
		}
		return 15;
	}
	
	/**
	 * 获取一个加法表达式的结果类型
	 */
	public int checkResultType(Node operand1, Node operand2, ParseContext context)
	{
		// 首先确定两个操作数的类型
		int data1Type = operand1.getResultType();
		// Same table as getResultType, but read from the parsed nodes' static types, so the
		// pairing is typed without evaluating anything.
		int data2Type = operand2.getResultType();

		//设计数据类型运算规则表，首先列举数字
		switch(data1Type){
		case 1:
			switch(data2Type){
			case 1:
			case 3:
			case 14:
				return 1; //n+n=n
			case 2: //n+s=s
				return data2Type;
			case 16:
				return 16;
			}
			break;
		case 2:
			switch(data2Type){
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 14:
				return data1Type; //s+ds=s或s+s=s
			case 16:
				return 16;
			}
			break;
		case 3:
			switch(data2Type){
			case 1:
			case 3:
			case 14:
				return data2Type; //i+f=f,i+i=i
			case 2:
				return data2Type;
			case 16:
				return 16;
			}
			break;
		case 5:
		case 6:
			switch(data2Type){
			case 2:
				return 2;
			case 16:
				return 16;
			}
			break;
		case 14:
			switch(data2Type){
			case 1:
			case 14:
				return data2Type;
			case 2:
				return data2Type;
			case 3:
				return 14;
			case 16:
				return 16;
			}
			break;
		case 16:
			return 16;
		}
		return 15;
	}
	
	/**
	 * 计算加法表达式的结果
	 */
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dataManager)
			throws ExpressionException{
		// 检查是否操作数为空
		if(data1 == null || data2 == null){
			// A Java null means the operand is missing and is rejected; a NULL value is a real
			// object with isNull set, and the code below handles it.
			throw new IllegalArgumentException("加法的两个操作数都不能为空");
		}
		// 忽略NULL时，任一操作数为NULL则返回NULL值
		if(ignoreNull && (data1.isNull || data2.isNull)){
			// DataManager is passed as null because getResultType never reads it.
			return DataType.getNullValue(getResultType(data1.dataType, data2.dataType, null));
		}
		
		// 通过操作符对表达式进行计算并返回计算的结果
		// 根据两个操作数的不同类型调用不同的方法
		switch(data1.dataType){
		case 1:
			switch(data2.dataType){
			case 1: //n+n=n
				if (data2.isNull) return data1;
				if (data1.isNull) return data2;
				// Both sides go through getAsFloat, and the result keeps the larger maxDouble of
				// the two, as every branch does; for example, 1.5 + 2.25 gives FloatData 3.75.
				return new FloatData(data1.getAsFloat() + data2.getAsFloat(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble)); 
			case 2: //n+s=s
				if (data1.isNull) return data2;
				// A NULL string side still gives a string: the number is turned into text, so the
				// result keeps type 2 as the table says.
				if (data2.isNull) return new StringData(data1.getAsString(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
				return new StringData(data1.getAsString() + data2.getAsString(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
			case 3:
				if (data2.isNull) return data1;
				// If the float side is NULL, the type-3 or type-14 value is converted to type 1,
				// which keeps the result at type 1 as the table says.
				if (data1.isNull) return data2.convertTo(1);
				return new FloatData(data1.getAsFloat() + data2.getAsFloat(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble)); 
			case 14:
				if (data2.isNull) return data1;
				if (data1.isNull) return data2.convertTo(1);
				return new FloatData(data1.getAsFloat() + data2.getAsFloat(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble)); 
			}
			break;
		case 2:
			switch(data2.dataType){
			case 1:
			case 3:
			case 5:
			case 6:
			case 14:
				// Types 5 and 6 are accepted only when a string is on the left; after a type-2
				// left operand, any listed type is appended through getAsString.
				if (data1.isNull) return new StringData(data2.getAsString(),
						AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
				if (data2.isNull) return data1;
				return new StringData(data1.getAsString() + data2.getAsString(), 
						AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
			case 2: //s+s=s
				if (data1.isNull) return data2;
				if (data2.isNull) return data1;
				return new StringData(data1.getAsString() + data2.getAsString(), 
						AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
			}
			break;
		case 3:
			switch(data2.dataType){
			case 1: //i+f=f
				if (data1.isNull) return data2;
				if (data2.isNull) return data1.convertTo(1);
				return new FloatData(data1.getAsFloat() + data2.getAsFloat(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble)); 
			case 2:
				if (data1.isNull) return data2;
				if (data2.isNull) return new StringData(data1.getAsString(),  
						AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
				return new StringData(data1.getAsString() + data2.getAsString(),  
						AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
			case 3: //i+i=i
				if (data1.isNull) return data2;
				if (data2.isNull) return data1;
				// Integer plus integer stays an IntData, so 2 + 3 gives 5; mixing with type 1
				// widens the result to FloatData instead.
				return new IntData(data1.getAsInt() + data2.getAsInt(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble)); 
			case 14:
				if (data1.isNull) return data2;
				if (data2.isNull) return data1.convertTo(14);
				// Integer plus type 14 adds through getAsCurrency, so the result is a
				// CurrencyData, matching the table's 3 + 14 = 14.
				AbstractData result = new CurrencyData(data1.getAsCurrency().add(data2.getAsCurrency()),
						AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
				return result;
			}
			break;
		case 5:
		case 6:
			switch(data2.dataType){
			case 2:
				if (data1.isNull) return data2;
				if (data2.isNull) return new StringData(data1.getAsString(),  
						AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
				return new StringData(data1.getAsString() + data2.getAsString(), 
					 AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
			}
			break;
		case 14:
			switch(data2.dataType){
			case 1:
				if (data1.isNull) return data2;
				if (data2.isNull) return data1.convertTo(1);
				return new FloatData(data1.getAsFloat() + data2.getAsFloat(), AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble)); 
			case 2:
				if (data1.isNull) return data2;
				if (data2.isNull) return new StringData(data1.getAsString(),  
						AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
				return new StringData(data1.getAsString() + data2.getAsString(),  
						AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
			case 3:
				if (data2.isNull) return data1;
				if (data1.isNull) return data2.convertTo(14);
				return new CurrencyData(data1.getAsCurrency().add(data2.getAsCurrency()),
						AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
			case 14:
				if (data1.isNull) return data2;
				if (data2.isNull) return data1;
				return new CurrencyData(data1.getAsCurrency().add(data2.getAsCurrency()),
						AbstractData.getMaxDouble(data1.maxDouble, data2.maxDouble));
			}
			break;
		}
		// Reached for any pair without a rule above, such as type 5 plus type 1, or any pair that
		// involves type 16.
		throw new DataTypeError();
	}
	
	@Override
	public String getJavaIsNullSign() {
		// Without ignoreNull the result is NULL only when both operands are NULL, since getResult
		// otherwise returns the non-NULL side; with it, either NULL operand makes it NULL.
		return ignoreNull ? "||" : "&&";
	}
	
	@Override
	public boolean canConvertToSQL(int databaseType){
		return true;
	}
	
	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer,
			boolean isAssign, Node operand1, Node operand2) throws ExpressionException {
		// If either side has type 2, the SQL concatenates the operands; the non-string side is
		// written through Str.generateSTRExpression instead of directly.
		if(operand1.getResultType() == 2 || operand2.getResultType() == 2){
			// MySQL concatenates with CONCAT(a, b), so the ", " from getDBStrOperator
			// separates its arguments.
			if(databaseType == DatabaseType.MySQL) sqlBuffer.append(" CONCAT(");
			if (operand1.getResultType() != 2)
				Str.generateSTRExpression(databaseType, sqlBuffer, isAssign, operand1);
			else operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			// Oracle and DB2 put " || " between the operands, SQL Server "+", and MySQL a comma
			// inside CONCAT; for any other database this throws after operand1 has already been
			// written to sqlBuffer.
			sqlBuffer.append(Plus.getDBStrOperator(databaseType));
			if (operand2.getResultType() != 2)
				Str.generateSTRExpression(databaseType, sqlBuffer, isAssign, operand2);
			else operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			if(databaseType == DatabaseType.MySQL) sqlBuffer.append(") "); //添加SQL的连接符（x,y）
		}
		else{
			operand1.generateSQLExpression(databaseType, sqlBuffer, isAssign);
			// Without a string operand the SQL is a plain infix addition, such as "a + b".
			sqlBuffer.append(" + ");
			operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
		}
	}
	
	/**
	 * Throws for database types other than Oracle, SQL Server, DB2 and MySQL.
	 */
	public static String getDBStrOperator(int databaseType)
			throws ExpressionException{
		// Returns only the separator text; generateSQLExpression adds the MySQL CONCAT wrapper
		// around it.
		switch(databaseType){
		case DatabaseType.Oracle:
		case DatabaseType.DB2:
			return " || ";
		case DatabaseType.SQLServer:
			return "+";
		case DatabaseType.MySQL:
			return ", ";
		default:
			throw new ExpressionException("常量类型不能转换成SQL");
		}
	}
}
