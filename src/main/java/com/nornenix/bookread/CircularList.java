/*
 * A LinkedList with a cursor: wrap folds offsets into range, moveNext and movePrevious shift the
 * cursor, and current, next, previous, nextList and previousList read around it without moving it.
 */
package com.nornenix.bookread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CircularList<E> extends LinkedList<E> {
    private int index = 0;
    private int capacity;

    // Maps a possibly negative index into the ring of the given capacity.
    private int wrap(int index) {
        // Only one size() is added, so the result is non-negative for offsets from -size() upward:
        // with capacity and size both 3, -1 gives 2.
        int normalized = index < 0 ? index + size() : index;
        return normalized % capacity;
    }

    public CircularList(int capacity) {
        this.capacity = capacity;
    }

    public E current() {
        int idx = wrap(index);
        // Null when the list holds fewer elements than the wrapped cursor: capacity 5, two
        // elements and index 3 give 3, which is at least size 2.
        return idx < size() ? get(idx) : null;
    }

    public E previous() {
        return get(wrap(index - 1));
    }

    public List<E> nextList() {
        List<E> result = new ArrayList<>();
        for (int i = 1; i < size(); i++) {
            result.add(get(wrap(index + i)));
        }
        return result;
    }

    public List<E> previousList() {
        List<E> result = new ArrayList<>();
        for (int i = 1; i < size(); i++) {
            result.add(get(wrap(index - i)));
        }
        return result;
    }

    public int getIndex() {
        return index;
    }

    public E next() {
        return get(wrap(index + 1));
    }

    public void moveNext() {
        index = wrap(index + 1);
    }

    public void movePrevious() {
        index = wrap(index - 1);
    }

    /**
     * Stored unwrapped; the readers and move methods wrap it on use.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
