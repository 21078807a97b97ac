/*
 * Adds to the tool contract the Swing action and accelerator key that menu items use.
 */
package com.solsavo.gui.tools;

import com.solsavo.tools.spi.lib.CharlesTool;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * The core tool abstraction
 * 
 */
public interface CharlesGUITool extends CharlesTool {

    public KeyStroke getAccelerator();

    public Action getAction();
}
