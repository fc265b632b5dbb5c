/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.xlib;

/** Receives diagnostic messages; this replacement prints them to standard error. */
public class XSeriesMessageMonitor {
    private static final XSeriesMessageMonitor MONITOR = new XSeriesMessageMonitor();

    public static XSeriesMessageMonitor getMonitor() {
        return MONITOR;
    }

    public void message(String message, Object source) {
        System.err.println(source == null ? message : source.getClass().getName() + ": " + message);
    }
}
