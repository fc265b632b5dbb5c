/*
 * Defines the & operator as a sequential form of Plus with priority 61; both constructors set the
 * same sign, title and priority, and the second also passes ignoreNull on to Plus.
 */
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataManager;

/**
 * 连加
 * 
 */
public final class LinkPlus extends Plus {
	
	/**
	 * 默认构造函数
	 */
	public LinkPlus() {
		sign = "&";
		title = "连加";
		priority = 61;
	}

	public LinkPlus(boolean ignoreNull) {
		super(ignoreNull);
		sign = "&";
		title = "连加";
		priority = 61;
	}
	
	public boolean isSequentialOperator() {
		return true;
	}
	
	/**
	 * Uses the same type table as Multiply's, plus a case for type 2, which pairs with 2 or 16 to
	 * give 2; any pair not listed gives 15.
	 */
	public int getResultType(int data1Type, int data2Type, DataManager dataManager) {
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
		case 2:
			switch (data2Type) {
			case 2:
				return data1Type;
			case 16:
				return 2;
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
		default:
			return 15;
		}
	}
}
