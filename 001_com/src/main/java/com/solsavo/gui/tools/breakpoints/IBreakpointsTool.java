package com.solsavo.gui.tools.breakpoints;

import com.solsavo.gui.tools.CharlesGUITool;

/**
 * The GUI tool for breakpoints.
 * 
 */
public interface IBreakpointsTool extends CharlesGUITool {
}
