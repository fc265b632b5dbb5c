/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.xlib;

/** A comparator that can be merged with another one into a common comparator. */
public interface IComparator<T> {
    int compare(T o1, T o2);

    /**
     * @return the comparator to use when both this and other apply; this one unless overridden
     */
    default IComparator<T> marge(IComparator<T> other) {
        return this;
    }
}
