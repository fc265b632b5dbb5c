package com.cyvonia.expression.operators;

/**
 * 定义各种操作符的优先级别
 *
 */
public final class Priority
{
	/**
	 * 成员访问操作符优先级
	 */
	public static final byte Member = 100;
	
	/**
	 * 函数调用操作符优先级
	 */
	public static final byte Function = 90;
	
	/**
	 * 单目操作符优先级（如正号）
	 */
	public static final byte Unitary = 80;
	
	/**
	 * 乘法运算优先级（包括乘、除、取余）
	 */
	public static final byte Multiply = 70;
	
	/**
	 * 加法运算优先级（包括加、减）
	 */
	public static final byte Plus = 60;

	/**
	 * 比较运算优先级（包括大于、小于等）
	 */
	public static final byte Compare = 50;
	
	/**
	 * 逻辑运算优先级
	 */
	public static final byte Logic = 40;
	
	/**
	 * 赋值运算优先级
	 */
	public static final byte Assign = 30;
	
	// 不允许其生成的私有构造函数
	private Priority(){
	}
}
