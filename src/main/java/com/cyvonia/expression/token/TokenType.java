/*
 * Integer codes for token kinds; the private constructor blocks instances.
 */
package com.cyvonia.expression.token;

/**
 * 表达式词法中的基本类型
 *
 */
public final class TokenType
{
    private TokenType()
    {}
    
    public final static int Token = 0;
    public final static int Delimiter = 1;
    public final static int Space = 2;
    public final static int Eof = 3;
}
