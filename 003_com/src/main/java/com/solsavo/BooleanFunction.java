/*
 * Declares a one-method callback that maps one boolean value to another.
 */
package com.solsavo;

public interface BooleanFunction {

  boolean apply(boolean v);

}
