/*
 * Lets a task supply text that PooledRunnable appends to thread names.
 */
package com.xk72.common.util;

public interface Describable
{
  public String describe();
}
