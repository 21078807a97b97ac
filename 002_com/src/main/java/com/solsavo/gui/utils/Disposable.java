/*
 * A single-method callback that releases resources, usable as a lambda target.
 */
package com.solsavo.gui.utils;

@FunctionalInterface
public interface Disposable {
    void dispose();
}
