/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.cyvonia.expression.tosql;

public class Translator {
	
}
