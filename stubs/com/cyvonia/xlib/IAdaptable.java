/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.xlib;

/** An object that can hand out an adaptor of a requested class. */
public interface IAdaptable {
    <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz);
}
