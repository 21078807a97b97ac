package com.solsavo.gui;

/**
 * Thrown by {@link CharlesFrame#getInstance()} when there is no main window (headless, or before the GUI start made it).
 */
public class NoCharlesFrameException extends RuntimeException {
}
