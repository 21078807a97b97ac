/*
 * Single-method callback that receives the new boolean each time a watched state changes.
 */
package com.solsavo.gui.lib;

public interface BooleanCallback {

  void onStateChanged(boolean newValue);
}
