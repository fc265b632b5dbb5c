/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.xlib.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Exception helpers. */
public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    /**
     * @param prefix text put before the trace, may be null
     * @return the stack trace of ex as text
     */
    public static String getStackTrace(Throwable ex, String prefix) {
        StringWriter writer = new StringWriter();
        if (prefix != null) {
            writer.write(prefix);
        }
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
