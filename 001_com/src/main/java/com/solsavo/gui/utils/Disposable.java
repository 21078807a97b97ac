/*
 * Single-method callback that releases whatever registration or resource its creator set up.
 */
package com.solsavo.gui.utils;

@FunctionalInterface
public interface Disposable {
   void dispose();
}
