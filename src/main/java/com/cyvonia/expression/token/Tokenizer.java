/*
 * Splits an expression string into a TokenList of word, delimiter and space tokens, tracking a
 * cursor position together with the current and following characters. The static tokenize builds
 * an instance on the text and makes one left-to-right pass. Whitespace runs become space tokens,
 * the delimiter that TokenDelimiters finds at a position becomes a delimiter token, and other
 * characters collect into a word that is flushed before each space or delimiter. Each token's
 * range is derived from the cursor position at its end. The remaining static methods print, dump
 * or time tokenization for testing.
 */
package com.cyvonia.expression.token;

import com.cyvonia.util.MemStream;
import com.cyvonia.util.StringUtils;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.utils.ExceptionUtils;

public final class Tokenizer
{
    String expression;
    int length;
    int curPos;
    char curChar;
    char nextChar;
    
    /**
     * Returned for positions outside the text; isSpace also counts it as whitespace.
     */
    public static final char EOF = '\0';
    
    private Tokenizer(String expression)
    {
        this.expression = expression;
        this.length = expression.length();
        
        reset();
    }
    
    public void reset()
    {
        this.curPos = 0;
        this.curChar = length > 0?expression.charAt(0):Tokenizer.EOF;
        this.nextChar = length > 1?expression.charAt(1):Tokenizer.EOF;
    }
    
    public void moveTo(int newPos)
    {
        // curPos takes newPos, then newPos is incremented for the look-ahead. So moveTo(3) reads
        // characters 3 and 4, or EOF past the end.
        this.curPos = newPos++;
        this.curChar = curPos < length?expression.charAt(curPos):Tokenizer.EOF;
        this.nextChar = newPos < length?expression.charAt(newPos):Tokenizer.EOF;
    }
    
    public void moveNext()
    {
        this.curChar = this.nextChar;

        // Advances curPos first, then reads the character after the new position.
        int nextPos = ++curPos + 1;
        this.nextChar = (nextPos < length)?expression.charAt(nextPos):Tokenizer.EOF;        
    }
    
    public boolean hasNext()
    {
        if (curPos < length)
           return true;
        else
           return false;
    }

    public void movePrior()
    {
        // From position 0 this goes to -1 with curChar set to EOF.
        this.nextChar = this.curChar;
        curPos--;           
        if (curPos >= 0 && curPos < length)
            curChar = expression.charAt(curPos);
        else
            curChar = Tokenizer.EOF;
     }

    public TokenList tokenize(TokenDelimiters delimiters)
    {
        Token curToken = null;
        
        TokenList result = new TokenList();
        
        StringBuffer tokenBuffer = new StringBuffer(64);
        StringBuffer spaceBuffer = new StringBuffer(64);

        while(hasNext())
        {
            if (isSpace(curChar))
            {
                if (tokenBuffer.length() > 0)
                {
                    // curPos is the space's index, which is the word's end; Token derives the
                    // start from the text length.
                    curToken = new Token(tokenBuffer.toString(), TokenType.Token, curPos);
                    result.append(curToken);
                    tokenBuffer.setLength(0);
                }

                spaceBuffer.setLength(0);
                spaceBuffer.append(curChar);
                
                // Only a run of the same space character is merged; "  \t" gives two space tokens,
                // "  " and "\t". The run stops at the end, where nextChar reads EOF.
                while(nextChar == curChar && curPos + 1 < length)
                {
                    moveNext();
                    spaceBuffer.append(curChar);
                }

                // Steps past the last space of the run, so curPos is one past it and serves as the
                // token's stop position.
                moveNext();

                curToken = new Token(spaceBuffer.toString(), TokenType.Space, curPos);
                result.append(curToken);
                
                continue;
            }
            
            // Null means no delimiter starts here. That includes a character that only begins
            // longer delimiters, none of which match.
            String delimiter = delimiters.find(expression, curPos);
                        
            if (delimiter == null)
            {
                tokenBuffer.append(curChar);
                moveNext();
                continue;                
            }
            
            if (tokenBuffer.length() > 0)
            {
                curToken = new Token(tokenBuffer.toString(), TokenType.Token, curPos);
                result.append(curToken);
                tokenBuffer.setLength(0);
            }
         
            // Jumps past the whole delimiter before building its token, so curPos is its stop. For
            // "a<>b" with "<>" registered this yields a (0,1), <> (1,3) and b (3,4).
            moveTo(curPos + delimiter.length());
            curToken = new Token(delimiter.toString(), TokenType.Delimiter, curPos);
            result.append(curToken);
        }
        
        // A word at the end of the text has no following space or delimiter to flush it.
        if (tokenBuffer.length() > 0)
        {
            curToken = new Token(tokenBuffer.toString(), TokenType.Token, curPos);
            result.append(curToken);
        }

        result.moveBeforeFirst();
        
        return result;
     }
    
    public final static boolean isSpace(char ch)
    {
		// True for space, tab, LF, CR, NUL and U+3000 ideographic space. The nested comparisons
		// narrow the range to reach these cases.
		if (ch > ' ') {
			if (ch == '\u3000') {
				return true;
			}

			return false;
		} else {
			if (ch == ' ') {
				return true;
			} else {
				if (ch > '\r') {
					return false;
				} else {
					if (ch == '\r') {
						return true;
					} else {
						if (ch > '\n') {
							return false;
						} else {
							if (ch == '\n') {
								return true;
							} else {
								if(ch == '\t'){
									return true;
								}
								else if (ch == '\0') {
									return true;									
								}
								else{
									return false;									
								}
							}
						}
					}
				}
			}
		}
    }
    
    public static TokenList tokenize(String expression, TokenDelimiters delimiters)
    {
        Tokenizer tokenizer = new Tokenizer(expression);
        
        return tokenizer.tokenize(delimiters);
    }
    
    //测试和性能调式方法，可以拷贝到别的地方...
	public static void testTokenize(TokenDelimiters delimiters, String expression)
	{
		// Prints the text, then each token as data:start,stop followed by '|'.
		System.out.println();
		System.out.println(expression);

		TokenList tokenList = Tokenizer.tokenize(expression, delimiters);

		tokenList.moveBeforeFirst();

		while (tokenList.hasNext()) {
			Token token = tokenList.moveNext();
			System.out.print(token.data);
			System.out.print(':');
			System.out.print(token.startPos);
			System.out.print(',');
			System.out.print(token.stopPos);
			System.out.print('|');
		}
	}

	/**
	 * 分解文件内容，并将各单词逐行写入结果文件
	 * @param delimiters
	 * @param fileName
	 */
	public static void testTokenizerFile(TokenDelimiters delimiters,String fileName)
	{
		try{
			MemStream ms = new MemStream();
			ms.loadFromFile(fileName);

			// Decodes the bytes with the platform default charset.
			String source = new String(ms.getBytes());
	
			TokenList tokenList = Tokenizer.tokenize(source, delimiters);
		
			ms = new MemStream();
			
			tokenList.moveBeforeFirst();
	
			while (tokenList.hasNext()) {
				String data;       
                Token token = tokenList.moveNext();
                data = token.data;
				// Escapes line breaks and tabs in space tokens so each token stays on one output
				// line.
				if (token.tokenType == TokenType.Space) {
                    data = StringUtils.replace(data, "\n", "\\n");
                    data = StringUtils.replace(data, "\r", "\\r");
                    data = StringUtils.replace(data, "\t", "\\t");
				}
				ms.writeString(data);
				ms.writeString("\n");
			}
			
			ms.saveToFile("c:\\TokenAnalyze.txt");
		}catch(Exception ex){
			// Any failure is reported as a stack trace through the message monitor rather than
			// rethrown.
			XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(ex, null), null);
		}
	}

	/**
	 * 测试分解文件内容的速度
	 * @param delimiters
	 * @param fileName
	 */
	public static void testTokenizeSpeed(TokenDelimiters delimiters,String fileName)
	{
		try{
			MemStream ms = new MemStream();
			ms.loadFromFile(fileName);
	
			String source = new String(ms.getBytes());
			
			long time = System.currentTimeMillis();
			// Prints the total milliseconds for ten runs, not a per-run time.
			for(int i = 0;i < 10;i++){
				Tokenizer.tokenize(source, delimiters);
			}
			
			System.out.println();
			System.out.println();
			System.out.println(System.currentTimeMillis() - time);
		}catch(Exception ex){
			XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(ex, null), null);
		}
		
	}
	
    public static void main(String[] args)
    {
        // Registers single characters alongside longer delimiters that share their first
        // character, so find must choose the longer match.
        String[] exampleDelimiters = new String[]{
                "+", "-","*", "/", "%"
                , "&", "|", "~", "&&", "||", "!"
                , "(", ")", "[", "]", "{", "}"
                , ":=", "=", "==", "~=", "!=", "<>"
                , ">", "<",">=", "<="
                , "?", ":"
                , ";", ",", ".", "@"
                , "'", "\"", "\\\"", "\\\'"
                , "///", "//", "/**", "/*", "*/"
        };
        
        System.out.println(-1);
        System.out.println(-1);

        TokenDelimiters delimiter = new TokenDelimiters();
        	
        for (int i = 0; i < exampleDelimiters.length; i++)
        {
            delimiter.register(exampleDelimiters[i]);
        }
        
        testTokenize(delimiter, "IF GETMEANING(YSBM,YSBM)<>\"\" THEN DWMC=YSBM$");
        testTokenize(delimiter, "IF [SJDM]<>\"\" THEN IDC(L$([SJDM],8))=R$([SJDM],1) AND [SJDM]<>\"000000000\"");
        testTokenize(delimiter, "IDC(L$(DWDM,8))=R$(DWDM,1) AND DWDM<>\"000000000\"");
        testTokenize(delimiter, "IF INLIST([BBLX],\"0\",\"1\") AND [DWDM]=[ZGDM] THEN [SJDM]=[DWDM]");
    }
}
