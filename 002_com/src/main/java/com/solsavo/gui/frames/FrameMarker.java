package com.solsavo.gui.frames;

/**
 * Empty marker interface implemented by frames such as ErrorLogFrame and ActiveConnectionsFrame.
 */
public interface FrameMarker {
}
