/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.types;

/** A mutable int holder. */
public class IntValue {
    public int value;

    public IntValue(int value) {
        this.value = value;
    }
}
