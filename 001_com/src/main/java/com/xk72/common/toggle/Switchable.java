/*
 * Declares an on/off state that implementers expose for reading and setting.
 */
package com.xk72.common.toggle;

public interface Switchable
{
  boolean isEnabled();

  void setEnabled(boolean enabled);
}
