/*
 * Builds new ImmutableArrayList values instead of changing the given list.
 */
package com.xk72.util;

import java.util.List;

public final class ListUtils {

    public static ImmutableArrayList append(List list, Object item) {
        // toArray fills the oversized array from the start, leaving the last slot for the item.
        Object[] array = list.toArray(new Object[list.size() + 1]);
        array[array.length - 1] = item;
        return new ImmutableArrayList(array);
    }

    public static <T> List<T> removeLast(List<T> list, T item) {
        // Drops only the last occurrence, e.g. removing a from [a, b, a] gives [a, b]; an absent
        // item returns the original list itself.
        int index = list.lastIndexOf(item);
        if (index < 0) {
            return list;
        }
        Object[] array = new Object[list.size() - 1];
        int pos = 0;
        for (int i = 0; i < list.size(); i++) {
            if (i != index) {
                array[pos++] = list.get(i);
            }
        }
        return new ImmutableArrayList(array);
    }
}
