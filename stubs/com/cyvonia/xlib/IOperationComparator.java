/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.xlib;

/**
 * A comparator that answers a whole comparison operation. Operation codes: 0 "!=", 1 "=", 2 ">",
 * 3 ">=", 4 "<", 5 "<=".
 */
public interface IOperationComparator extends IComparator<Object> {
    boolean compare(int operation, Object o1, Object o2);

    /** Ordering derived from the operations. */
    @Override
    default int compare(Object o1, Object o2) {
        return compare(1, o1, o2) ? 0 : (compare(4, o1, o2) ? -1 : 1);
    }
}
