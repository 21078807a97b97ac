/*
 * Gives each thread its own one-element boolean array, which starts out false.
 */
package com.solsavo.gui.settings;

final class BooleanThreadLocal extends ThreadLocal<boolean[]> {
    @Override
    protected final boolean[] initialValue() {
        return new boolean[1];
    }
}
