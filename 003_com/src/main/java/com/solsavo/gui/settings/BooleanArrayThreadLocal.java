package com.solsavo.gui.settings;

/**
 * Holds a single boolean flag per thread.
 */
final class BooleanArrayThreadLocal extends ThreadLocal<boolean[]> {

    @Override
    protected final boolean[] initialValue() {
        // Each thread gets its own one-element array, starting false. It can be flipped in place
        // without calling set.
        return new boolean[1];
    }
}
