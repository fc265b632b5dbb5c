/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.xlib;

/** Compares this object with another; 0 means equal. */
public interface IComparable<T> {
    double compare(T other);
}
