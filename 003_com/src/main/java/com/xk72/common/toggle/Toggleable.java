/*
 * Declares an enabled state that callers can read and set.
 */
package com.xk72.common.toggle;

public interface Toggleable {

  public boolean isEnabled();

  public void setEnabled(boolean enabled);

}
