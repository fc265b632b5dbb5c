/*
 * Holds the description of one function parameter as public fields, filled by
 * Function.appendParameter and read by the syntax and help renderers.
 */
package com.cyvonia.expression.functions;

/**
 * <pre>
 * 函数参数类
 * </pre>
 *
 */
public final class Parameter
{
    public String name;
    public String title; //参数标题，用于语法说明和帮助
    public int dataType;
    public boolean canOmit = false;
    public boolean isSign = false;
    public boolean isExpr = false;
    public String defaultValue;
}
