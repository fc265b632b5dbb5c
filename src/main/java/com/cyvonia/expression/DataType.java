/*
 * Maps the numeric data type codes used across the expression package to zero and null values, and
 * to the Java type name, default literal and AbstractData reader method that generated Java code
 * needs. The three string lookups are parallel switches over the same codes, so a new code must be
 * added to all of them. Any code none of them lists falls back to Object, null and getAsObject.
 */
package com.cyvonia.expression;

import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;

import java.math.BigDecimal;

/**
 * 数据类型代码的辅助方法：空值、零值以及生成Java代码时使用的原始类型。
 */
public final class DataType {
	private DataType() {
	}

	/**
	 * @return 给定类型的空值
	 */
	public static AbstractData getNullValue(int dataType) {
		return AbstractData.getNullValue(dataType);
	}

	/**
	 * @return 数值类型（1、3、14）的零值，其它类型返回空值
	 */
	public static AbstractData getZeroValue(int dataType) {
		// Only float (1), int (3) and currency (14) have a zero. Every other code, strings and
		// dates included, gets its null value instead.
		switch (dataType) {
		case 1:
			return new FloatData(0.0);
		case 3:
			return new IntData(0);
		case 14:
			return new CurrencyData(BigDecimal.ZERO);
		default:
			return getNullValue(dataType);
		}
	}

	/**
	 * @return 生成Java代码时数据类型对应的原始类型
	 */
	public static String getRawType(int dataType) {
		// Dates (5) and date-times (6) share long because both are held as epoch milliseconds.
		switch (dataType) {
		case 1:
			return "double";
		case 2:
			return "String";
		case 3:
			return "int";
		case 4:
			return "boolean";
		case 5:
		case 6:
			return "long";
		case 14:
			return "BigDecimal";
		default:
			return "Object";
		}
	}

	/**
	 * @return 原始类型的缺省值（Java字面量）
	 */
	public static String getRawDefault(int dataType) {
		// Each literal must compile as a value of the getRawType result for the same code, e.g. 14
		// gives BigDecimal and BigDecimal.ZERO.
		switch (dataType) {
		case 1:
			return "0.0";
		case 2:
			return "\"\"";
		case 3:
			return "0";
		case 4:
			return "false";
		case 5:
		case 6:
			return "0L";
		case 14:
			return "BigDecimal.ZERO";
		default:
			return "null";
		}
	}

	/**
	 * @return AbstractData中读取该类型原始值的方法名
	 */
	public static String getRawTypeReadMethod(int dataType) {
		switch (dataType) {
		case 1:
			return "getAsFloat";
		case 2:
			return "getAsString";
		case 3:
			return "getAsInt";
		case 4:
			return "getAsBool";
		case 5:
			return "getAsDate";
		case 6:
			return "getAsDateTime";
		case 14:
			return "getAsCurrency";
		default:
			return "getAsObject";
		}
	}
}
