/*
 * Holds the delimiters that share one first character: the single-character delimiter itself, if
 * registered, and a sorted, duplicate-free array of the longer ones. TokenDelimiters keeps one of
 * these per first character and searches the array when matching.
 */
package com.cyvonia.expression.token;

/**
 * 分割字符信息
 *
 */
class DelimiterCharInfo
{   
    /**
     * 该字符本身仅仅表示一个分割符
     */
    public String delimiter = null;

    /**
     * 先导分割符的数量
     */    
    public int leadingDelimiterCount = 0;
    
    /**
     * 分割符列表，按字典顺序升序组织
     */    
    public String[] leadingDelimiters = null;

    /**
     * 添加一个分割符
     * @param separator
     */
    public void addLeadingSeperators(String separator)
    {
        // Storage starts at two slots and doubles when full, copying only the used entries.
        if (leadingDelimiters == null)
            leadingDelimiters = new String[2];
        else if (leadingDelimiterCount >= leadingDelimiters.length)           
        {
            String[] ns = new String[leadingDelimiters.length * 2];
            System.arraycopy(leadingDelimiters, 0, ns, 0, leadingDelimiterCount);
            leadingDelimiters = ns;
        }
        
        // Finds the first entry greater than the new one. For example, adding "<=" to ["<>"] gives
        // position 0, since '=' sorts before '>'. An equal entry returns without inserting.
        int insPos = leadingDelimiterCount;
        for (int i = 0; i < leadingDelimiterCount; i++)
        {
            int order = separator.compareTo(leadingDelimiters[i]);
            if (order == 0)
                return;
            
            if (order < 0)
            {
                insPos = i;
                break;
            }
        }
        
        // Shifts the tail right by one to open the insertion slot.
        for (int i = leadingDelimiterCount; i > insPos; i--)
        {
            leadingDelimiters[i] = leadingDelimiters[i - 1];
        }
        
        leadingDelimiters[insPos] = separator;
        leadingDelimiterCount++;
    }
}
