package com.soldatix.common;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

/**
 * A list kept in priority order, highest first. Items of equal priority keep the order they were
 * added in. Adding an item may shift the indices of the items after it.
 */
public class PrioritizedArray<T> {

    private final Array<T> items = new Array<>();
    private final IntArray priorities = new IntArray();

    public void add(T item, int priority) {
        int index = 0;
        while (index < priorities.size && priorities.get(index) >= priority) {
            index++;
        }
        items.insert(index, item);
        priorities.insert(index, priority);
    }

    public T get(int index) {
        return items.get(index);
    }

    /** Index of the item by identity, or -1 if it is not here. */
    public int indexOf(T item) {
        return items.indexOf(item, true);
    }

    public int size() {
        return items.size;
    }

    public void clear() {
        items.clear();
        priorities.clear();
    }
}
