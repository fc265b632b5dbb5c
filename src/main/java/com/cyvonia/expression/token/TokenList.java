/*
 * Ordered list of tokens with a two-way cursor. Tokenizer appends tokens and then calls
 * moveBeforeFirst, which must come before navigation because it snapshots the count and primes the
 * look-ahead. Tokens appended afterwards are not seen by hasNext or moveNext until it is called
 * again. The cursor keeps the current and next token and caches the text of the next non-space
 * token, clearing that cache on every move.
 */
package com.cyvonia.expression.token;

import java.util.ArrayList;

/**
 * 表达式词法中的基本单词列表，单词是独立的、完整的，不可再细分
 *
 */
public class TokenList
{
    private ArrayList tokens = new ArrayList(64);

    public void append(Token token)
    {
        tokens.add(token);
    }
    
    private int tokenCount = 0;
    private int currentIndex = Integer.MAX_VALUE;
    private Token curToken = null;
    private Token nextToken = null;
    private String nextNonSpace = UNKNOWN;
    private static final String UNKNOWN = "";
    
    public void moveBeforeFirst()
    {
        // Index -1 means before the first token, so the first moveNext reaches index 0.
        this.currentIndex = -1;
        this.tokenCount = tokens.size();
        this.curToken = null;
        this.nextToken = (tokenCount > 0)?(Token)tokens.get(0):null;
        this.nextNonSpace = UNKNOWN;
    }

    public boolean hasNext()
    {
        if (currentIndex + 1 < tokenCount)
           return true;
        else
           return false;
    }

    public Token moveNext()
    {
        // After the last token the cursor steps to index tokenCount and returns null; further
        // calls also return null.
        if (currentIndex < tokenCount)
        {
           curToken = nextToken;

           int nextIndex = ++currentIndex + 1;
           nextToken = (nextIndex < tokenCount)?(Token)tokens.get(nextIndex):null;           

           nextNonSpace = UNKNOWN;
           
           return curToken;
        }
        else 
           return null;
    }
    
    public Token moveNextAndSkipSpaces()
    {
        moveNext();
        
        // Stops on the first non-space token, or on null at the end of the list.
        while(curToken != null && curToken.tokenType == TokenType.Space)
        {
            moveNext();
        }
        
        return curToken;
    }

    public Token movePrevious()
    {
        // At index -1 nothing changes and the current token (null) is returned. From index 0 the
        // cursor goes back to -1, with the first token as next.
        if (currentIndex >= 0)
        {
            nextToken = curToken; 

            currentIndex--;           
            if (currentIndex >= 0 && currentIndex < tokenCount)
                curToken = (Token)tokens.get(currentIndex);
            else
                curToken = null;
            
            nextNonSpace = UNKNOWN;
            
            return curToken;
        }
        else 
           return curToken;
    }

    public Token movePreviousAndSkipSpaces()
    {
        movePrevious();
        
        while(curToken != null && curToken.tokenType == TokenType.Space)
        {
            movePrevious();
        }
        
        return curToken;
    }
    
    public Token getCurrent()
    {
        return this.curToken;
    }
    
    public Token getNext() 
    {
        return this.nextToken;
    }

    public String getNextNonSpace()
    {
    	// Computed once per cursor position. It stays null when only spaces follow, until the next
    	// move clears it.
    	if (nextNonSpace == UNKNOWN)
        {
            nextNonSpace = null;
            
            for (int i = currentIndex + 1; i < tokens.size(); i++)
            {
                Token t = (Token)tokens.get(i);

                if (t.tokenType != TokenType.Space)
                {
                    nextNonSpace = t.data;
                    break;
                }
            }
        }
    	return this.nextNonSpace;
    }

    public String getPreviousNonSpace()
   {
        String previous = null;
        
        // Not cached. Scans back from the token before the current one and returns null if only
        // spaces precede it.
        for (int i = currentIndex - 1; i >= 0; i--)
        {
            Token t = (Token)tokens.get(i);

            if (t.tokenType != TokenType.Space)
            {
                previous = t.data;
                break;
            }
        }
        
        return previous;
   }
}
