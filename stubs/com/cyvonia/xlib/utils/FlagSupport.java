/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.xlib.utils;

/** Holds a set of bit flags. */
public class FlagSupport {
    private int flags = 0;

    protected boolean getFlag(int flag) {
        return (flags & flag) != 0;
    }

    protected void setFlag(int flag, boolean value) {
        flags = value ? (flags | flag) : (flags & ~flag);
    }
}
