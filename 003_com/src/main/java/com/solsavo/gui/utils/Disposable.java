/*
 * Single-method callback that releases whatever the implementer holds; usable as a lambda.
 */
package com.solsavo.gui.utils;

@FunctionalInterface
public interface Disposable {
    void dispose();
}
