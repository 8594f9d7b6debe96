/*
 * Walks an Iterable, handing each element and its zero-based position to a visitor until the
 * visitor returns true; a null collection is a no-op.
 */
package com.nornenix.bookread;

import java.util.Iterator;

/**
 * Iteration Utility Methods
 */
public class IterUtils {
    public static <T> void forEach(Iterable<T> col, IndexedVisitor<T> vis) {
        forEach(col, vis, false);
    }

    public static <T> void forEach(Iterable<T> col, IndexedVisitor<T> vis,
                                   boolean sync) {
        if (col == null) {
            return;
        }
        int i = 0;
        if (sync) {
            // With sync set, the collection itself is locked for the whole walk, so code
            // synchronizing on it waits until iteration ends.
            synchronized (col) {
                Iterator<T> iterator = col.iterator();
                while (iterator.hasNext()) {
                    if (vis.accept(iterator.next(), i++)){
                        break;
                    }
                }
            }
        } else {
            for (T o : col) {
                if(vis.accept(o, i++)){
                    break;
                }
            }
        }
    }

    public static interface IndexedVisitor<T> {
        /**
         * @param t 元素
         * @param i 第几个
         * @return 为true时停止遍历
         */
        public boolean accept(T t, int i);
    }
}
