/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.xlib;

/** An object that releases its resources on dispose. */
public interface IDisposable {
    void dispose();

    boolean isDisposed();
}
