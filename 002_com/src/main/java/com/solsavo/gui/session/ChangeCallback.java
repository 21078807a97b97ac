/*
 * Callback with no arguments, run by HighlightManager whenever its highlight settings change.
 */
package com.solsavo.gui.session;

public interface ChangeCallback {
   void onChange();
}
