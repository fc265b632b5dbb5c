/*
 * An empty public class that declares no fields or methods.
 */
package com.cyvonia.expression.tocode;

public class Translator{
}
