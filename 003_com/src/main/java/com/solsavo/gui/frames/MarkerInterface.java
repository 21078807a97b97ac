package com.solsavo.gui.frames;

/**
 * Declares no members, so implementing it adds no obligations; only the type itself matters.
 */
public interface MarkerInterface
{
   // This is a marker interface
}
