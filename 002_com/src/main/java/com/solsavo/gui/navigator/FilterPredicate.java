/*
 * Tests a candidate string against a search value of type T.
 */
package com.solsavo.gui.navigator;

public interface FilterPredicate<T> {

  boolean accept(T searchBy, String candidate);
  
}
