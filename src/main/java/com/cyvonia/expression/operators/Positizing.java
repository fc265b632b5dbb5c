/*
 * Implements unary plus. The parser supplies no left operand (needPrevOperand is false), so the
 * left slot is empty: type 0 when typing and VoidData.VOID when evaluating. The right operand is
 * passed through unchanged when evaluating and is prefixed with " + " in SQL.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.ParseContext;

/**
 * 正号操作符，返回操作数本身，它只需要一个操作数
 */
public final class Positizing extends Operator
{
	public Positizing(){
		sign = "+";
		title = "正";
		priority = Priority.Unitary;
	}
	
	public int getResultType(int data1Type, int data2Type, DataManager dm){		
		// Only types 3, 1, 14 and 16 on the right are accepted, and each is returned as is; a
		// type-2 operand, for example, gives 15.
		if (data1Type == 0 &&
				(data2Type == 3 || data2Type == 1 ||
				data2Type == 14 || data2Type == 16))
			return data2Type;
		else return 15;
	}
	
	/**
	 * 获取一个正号表达式的结果类型
	 */
	public int checkResultType(Node operand1, Node operand2, ParseContext context)
	{
		// 确定操作数的类型
		int data1Type = operand1.getResultType();
		int data2Type = operand2.getResultType();
		if (data1Type == 0 &&
				(data2Type == 3 || data2Type == 1 ||
				data2Type == 14))
			return data2Type;
		else if (data1Type == 0 && data2Type == 16)
			return 16;
		else
			return 15;
	}

	/**
	 * 计算正号表达式的结果
	 */
	public AbstractData getResult(AbstractData data1, AbstractData data2, DataManager dataManager)
			throws ExpressionException
	{
		// Compares by identity against the VOID singleton; a real left operand or a missing right
		// one is rejected as a two-operand use.
		if (data1 == VoidData.VOID && data2 != null)
			return data2;
		else
			throw new IllegalArgumentException("正号只允许一个操作数");
	}
	
	@Override
	public boolean needPrevOperand(){
		return false;
	}

	@Override
	public boolean needSuccOperand(){
		return true;
	}
	
	@Override
	public boolean canConvertToSQL(int databaseType){
		return true;
	}
	
	@Override
	public void generateSQLExpression(int databaseType, StringBuffer sqlBuffer,
			boolean isAssign, Node operand1, Node operand2) throws ExpressionException {
		sqlBuffer.append(" + ");
		operand2.generateSQLExpression(databaseType, sqlBuffer, isAssign);
	}
}
