/*
 * A lexical unit holding its text, a TokenType code and a half-open character range [startPos,
 * stopPos) in the source expression. Tokens built by the tokenizer get their start from their end
 * position and text length; merged tokens drop their text until retrieveData rereads it from the
 * source.
 */
package com.cyvonia.expression.token;

/**
 * 表达式单词
 *
 */
public class Token
{   
    /**
     * Shared token with empty text, of type Token, spanning 0 to 0.
     */
    final static public Token Empty = new Token("");
    
    public String data;
    public int tokenType;
    public int startPos;
    public int stopPos;
    
    public Token(String expression)
    {
        this.data = expression;
        this.tokenType = TokenType.Token;
        this.startPos = 0;
        this.stopPos = expression.length();
    }
    
    /**
     * Leaves startPos and stopPos at 0.
     */
    public Token(String token, int tokenType)
    {
        this.data = token;
        this.tokenType = tokenType;
    }

    public Token(Token another)
    {
       this.data = another.data;
       this.tokenType = another.tokenType;
       this.startPos = another.startPos;
       this.stopPos = another.stopPos;
    }
    
    /**
     * The merged span covers both tokens, and data stays null until retrieveData is called.
     */
    public Token(Token one, Token other)
    {
       this.data = null;
       this.tokenType = TokenType.Token;
       this.startPos = Math.min(one.startPos, other.startPos);
       this.stopPos = Math.max(one.stopPos, other.stopPos);
    }
    
    public Token(String token, int tokenType, int stopPos)
    {
       this.data = token;
       this.tokenType = tokenType;
       // For example, "abc" ending at 5 starts at 2.
       this.startPos = stopPos - token.length();
       this.stopPos = stopPos;
    }
    
    public void union(Token another)
    {
        if (another != null) 
        {
            this.data = null;
            this.startPos = Math.min(this.startPos, another.startPos);
            this.stopPos = Math.max(this.stopPos, another.stopPos);
        }
     }
    
    public void retrieveData(String initial)
    {
        this.data = initial.substring(startPos, stopPos);
    }
    
    public String getPosition()
    {
        // Converts to a 1-based inclusive form, so start 2 and stop 5 print as "3~5".
        return "" + String.valueOf(startPos + 1) + "~" + String.valueOf(stopPos);
    }
    
    @Override
    public String toString()
    {
        return "Token[" + this.data + "]";
    }
}
