/*
 * Empty interface with no members; implementing it adds no methods to a type.
 */
package com.solsavo.gui.frames;

public interface Marker {
}
