/*
 * Makes clone public for implementers, extending Cloneable so Object.clone is permitted.
 */
package com.xk72.common.util;

public interface Duplicable extends Cloneable
{
  public Object clone();
}
