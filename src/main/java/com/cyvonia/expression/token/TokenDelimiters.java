/*
 * Registry of delimiter strings indexed by their first character, each entry a DelimiterCharInfo.
 * register fills it. The tokenizer then calls find at each position to get the longest delimiter
 * matching there, if any, which decides where words split.
 */
package com.cyvonia.expression.token;

import com.cyvonia.lists.IntHashtable;

 /**
 * 分割符集合
 *
 */
public final class TokenDelimiters
{
    private IntHashtable delimiterChars = new IntHashtable(64);
    
    public void register(String delimiter)
    {
        // The delimiter must be non-empty, because charAt(0) throws on an empty string. A
        // one-character delimiter sets the plain slot; longer ones go into the sorted list.
        char firstChar = delimiter.charAt(0);
        DelimiterCharInfo csi = (DelimiterCharInfo)delimiterChars.get(firstChar);
        if (csi == null)
        {
            csi = new DelimiterCharInfo();
            delimiterChars.put(firstChar, csi);
        }

        if (delimiter.length() == 1)
        {
            csi.delimiter = delimiter;
        }
        else
        {
            csi.addLeadingSeperators(delimiter);
        }
    }
    
    public boolean isCharDelimiter(char ch)
    {
        DelimiterCharInfo csi = (DelimiterCharInfo)delimiterChars.get(ch);

        if (csi == null || csi.delimiter == null) 
            return false;
        
        return true;
    }
    
    /**
     * True when any delimiter starts with ch, even if ch alone is not a delimiter.
     */
    public boolean mightBeDelimiter(char ch)
    {
        DelimiterCharInfo csi = (DelimiterCharInfo)delimiterChars.get(ch);

        if (csi!= null)
            return true;
        else
            return false;
    }

    public String find(String expression, int fromIndex)
    {
        char firstChar = expression.charAt(fromIndex);
        
        DelimiterCharInfo csi = (DelimiterCharInfo)delimiterChars.get(firstChar);

        if (csi == null) 
            return null;
        
        if (csi.leadingDelimiters == null)
        {
            return csi.delimiter;
        }
        
        // Scans the ascending list backwards, so an extension such as "///" is tried before its
        // prefix "//". Any two candidates that both match are prefix and extension, so the longest
        // match wins.
        for (int index = csi.leadingDelimiterCount - 1; index >= 0; index--)
        {
            String separator = csi.leadingDelimiters[index];
    
            if (fromIndex + separator.length() <= expression.length()) 
            {
                boolean matched = true;

                // Starts at 1 because the first character already matched the table key.
                for (int i = 1; i < separator.length(); i++)
                {
                    if (separator.charAt(i) != expression.charAt(fromIndex + i)) 
                    {
                        matched = false;
                        break;
                    }
                }

                if (matched) 
                {
                    return separator;
                }
            }
        }

        // When no longer delimiter matches, falls back to the single-character one. This is null
        // when ch was registered only as the start of longer delimiters.
        return csi.delimiter;
    }
}
