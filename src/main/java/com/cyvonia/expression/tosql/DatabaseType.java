/*
 * Defines integer codes for target database types and two static helpers that append SQL text to a
 * caller's StringBuffer. One writes a table or column name and adds double quotes when its
 * characters need them; the other writes a single-quoted string literal.
 */
package com.cyvonia.expression.tosql;

/**
 * 标识数据库类型和相关常量的类
 */
public class DatabaseType {
	/**
	 * 未知的数据库类型
	 */
	public static final int Unknown = 0;
	/**
	 * Oracle数据库
	 */
	public static final int Oracle = 1;
	/**
	 * MS SQL Server数据库
	 */
	public static final int SQLServer = 2;
	/**
	 * IBM Db2数据库
	 */
	public static final int DB2 = 3;
	/**
	 * MySQL数据库
	 */
	public static final int MySQL = 4;
	/**
	 * Sybase数据库
	 */
	public static final int Sybase = 5;
	
	/**
	 * 把数据库的对象名称编译成SQL表达式，即在需要时加上双引号。
	 * <p>名称中不含'.'，且不以字母开头或其后含有小于'0'的字符（如空格）时，用双引号括起；
	 * 含有'.'的名称原样输出。
	 * @param dbType 整型，目标数据库类型，请参考{@link DatabaseType}中的常量表示目标数据库类型
	 * @param sqlBuffer StringBuffer对象，用来存储生成的SQL表达式
	 * @param objectName 字符串，代表数据库中表名、列名等对象的名字
	 */
	public static void appendSQLObject(int dbType, StringBuffer sqlBuffer, String objectName) {
		boolean needQuote = false;
		// A name that holds a dot is appended unquoted, with no further checks.
		if (objectName.indexOf('.') < 0) {
			// The name must be non-empty, since charAt(0) throws StringIndexOutOfBoundsException
			// on an empty string.
			char ch = objectName.charAt(0);
			// Quotes are needed when the first char lies outside both A-Z and a-z, so 1abc and _id
			// are quoted.
			needQuote = (ch < 'A') || (ch > 'Z');
			needQuote = needQuote && ((ch < 'a') || (ch > 'z'));
			if (!needQuote) {
				final int c = objectName.length(); 
				// Later chars force quotes only when they are below '0', such as a space or '-';
				// digits, letters and '_' pass, so my col becomes "my col".
				for (int i = 1; i < c; i++) {
					ch = objectName.charAt(i);
					if (ch < '0') {
						needQuote = true;
						break;
					}
				}
			}
		}
		final char stringQuoteChar = '"';
		if (needQuote) {
			sqlBuffer.append(stringQuoteChar);
		}
		sqlBuffer.append(objectName);
		if (needQuote) {
			sqlBuffer.append(stringQuoteChar);
		}
	}
	
	/**
	 * 把字符串常量编译成SQL表达式。
	 * <p>字符串常量用单引号括起，字符串中的单引号用两个单引号来代替，
	 * 例如字符串“123”编译后应该是“'123'”，而字符串“I'm”编译后应该是"'I''m'"。
	 * @param dbType 整型，目标数据库类型，请参考{@link DatabaseType}中的常量表示目标数据库类型
	 * @param sqlBuffer StringBuffer对象，用来存储生成的SQL表达式
	 * @param strData 字符串，需要生成SQL的数据内容，为null时生成空字符串常量
	 */
	public static void appendSQLString(int dbType, StringBuffer sqlBuffer, String strData) {
		final char stringQuoteChar = '\'';
		sqlBuffer.append(stringQuoteChar);
		if (strData != null) {
			// With no quote present the string is appended whole; otherwise each quote is doubled
			// as it is copied, so a'b' yields 'a''b'''.
			if (strData.indexOf(stringQuoteChar) >= 0) {
				final int c = strData.length(); 
				for (int i = 0; i < c; i++) {
					char ch = strData.charAt(i);
					sqlBuffer.append(ch);
					if (ch == stringQuoteChar) {
						sqlBuffer.append(ch);
					}
				}
			} else {
				sqlBuffer.append(strData);
			}
		}
		sqlBuffer.append(stringQuoteChar);
	}
}
