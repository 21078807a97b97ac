/*
 * Read-only List over an array held as given, not copied; the add, set and remove methods
 * inherited from AbstractList throw UnsupportedOperationException.
 */
package com.xk72.util;

import java.util.AbstractList;

public final class ImmutableArrayList<T> extends AbstractList<T> {

    private final Object[] elements;
    
    ImmutableArrayList(Object[] elements) {
        this.elements = elements;
    }

    @Override
    public final T get(int index) {
        return (T) elements[index];
    }

    @Override
    public final int size() {
        return elements.length;
    }
}
