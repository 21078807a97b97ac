package com.solsavo.gui.frames;

/**
 * Marks a desktop frame that gets no entry in the Window menu.
 */
public interface UtilityFrame {
}
