/*
 * Marker interface with no members; it only tags the types that implement it.
 */
package com.solsavo.gui.frames;

public interface TableRowMarker {
}
