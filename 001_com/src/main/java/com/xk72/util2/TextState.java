/*
 * Saved text buffer and pending-space flag of an enclosing element while a child element is
 * parsed.
 */
package com.xk72.util2;

final class TextState {

   public StringBuffer buffer;
   public boolean pendingSpace;

   TextState(StringBuffer buffer, boolean pendingSpace) {
      this.buffer = buffer;
      this.pendingSpace = pendingSpace;
   }
}
