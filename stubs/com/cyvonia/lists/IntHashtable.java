/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.lists;

import java.util.HashMap;

/** A table from int keys to objects. */
public class IntHashtable {
    private final HashMap<Integer, Object> table;

    public IntHashtable(int capacity) {
        table = new HashMap<Integer, Object>(capacity);
    }

    public Object get(int key) {
        return table.get(key);
    }

    public void put(int key, Object value) {
        table.put(key, value);
    }
}
