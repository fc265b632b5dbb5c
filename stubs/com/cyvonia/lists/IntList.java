/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.lists;

import java.util.Arrays;

/** A growable list of ints. */
public class IntList {
    private int[] items;
    private int count = 0;

    public IntList() {
        this(8);
    }

    public IntList(int capacity) {
        items = new int[Math.max(capacity, 1)];
    }

    public int size() {
        return count;
    }

    public int get(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
        }
        return items[index];
    }

    public void add(int value) {
        insert(count, value);
    }

    public void insert(int index, int value) {
        if (count == items.length) {
            items = Arrays.copyOf(items, items.length * 2);
        }
        System.arraycopy(items, index, items, index + 1, count - index);
        items[index] = value;
        count++;
    }

    public void clear() {
        count = 0;
    }

    public boolean contains(int value) {
        for (int i = 0; i < count; i++) {
            if (items[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts into an ascending list.
     * @return the index it was put at, or a negative number when the value is already present
     */
    public int sortAdd(int value) {
        int index = 0;
        while (index < count && items[index] < value) {
            index++;
        }
        if (index < count && items[index] == value) {
            return -index - 1;
        }
        insert(index, value);
        return index;
    }

    /** Keeps only the values that other holds too (intersection in place). */
    public void setMultiply(IntList other) {
        int kept = 0;
        for (int i = 0; i < count; i++) {
            if (other.contains(items[i])) {
                items[kept++] = items[i];
            }
        }
        count = kept;
    }

    /** Adds delta to every element strictly greater than threshold. */
    public void adjustGreater(int threshold, int delta) {
        for (int i = 0; i < count; i++) {
            if (items[i] > threshold) {
                items[i] += delta;
            }
        }
    }
}
