package com.solsavo.gui.settings;

/**
 * A one-element array lets each thread change its flag in place through get()[0], without calling
 * set().
 */
final class ThreadLocalFlag extends ThreadLocal<boolean[]> {
    /*
     * Each thread starts with its own single-element flag array.
     *
     * @return a new array holding one flag value
     */
    @Override
    protected final boolean[] initialValue() {
        return new boolean[1];
    }
}
