/*
 * Gives every thread its own one-element boolean array, starting false, created on first get.
 */
package com.solsavo.gui.settings;

final class BooleanThreadLocal extends ThreadLocal<boolean[]>
{
    @Override
    protected final boolean[] initialValue()
    {
        return new boolean[1];
    }

}
