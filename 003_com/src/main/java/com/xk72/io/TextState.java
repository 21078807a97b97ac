/*
 * Holds the text buffer and pending-space flag of an enclosing element while a child element is
 * parsed.
 */
package com.xk72.io;

final class TextState {
    public StringBuilder text;
    public boolean pendingSpace;
    
    TextState(StringBuilder text, boolean pendingSpace) {
        this.text = text;
        this.pendingSpace = pendingSpace;
    }
}
