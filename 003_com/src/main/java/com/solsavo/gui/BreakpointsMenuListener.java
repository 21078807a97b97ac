package com.solsavo.gui;

import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Toggles the breakpoints tool from the tray menu.
 */
final class BreakpointsMenuListener
  implements ItemListener
{
  /**
   * Defines a IBreakpointsTool.
   */
  private IBreakpointsTool tool;
  /**
   * Defines a CheckboxMenuItem.
   */
  private CheckboxMenuItem cmi;

  /**
   * Creates a new listener.
   * @param tool IBreakpointsTool
   * @param cmi CheckboxMenuItem
   */
   BreakpointsMenuListener(IBreakpointsTool tool, CheckboxMenuItem cmi)
  {
    this.tool = tool;
    this.cmi = cmi;
  }

  /**
   * {@inheritDoc}
   * Toggles the tool and updates the menu item state.
   */
  @Override
  public final void itemStateChanged(ItemEvent e)
  {
    // toggle the tool state.
    tool.activate(!tool.isActive());
    // Read back from the tool rather than using the value passed in, so the checkbox shows what
    // the tool actually did.
    cmi.setState(tool.isActive());
  }

}
