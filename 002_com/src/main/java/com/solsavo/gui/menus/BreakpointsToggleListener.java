/*
 * Toggles the breakpoints tool on each menu action by reading its current state and activating it
 * with the opposite value, so repeated clicks alternate between on and off.
 */
package com.solsavo.gui.menus;

import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BreakpointsToggleListener implements ActionListener
{
   private IBreakpointsTool breakpointsTool;
   
   BreakpointsToggleListener(ProxyMenu outer, IBreakpointsTool breakpointsTool)
   {
      this.breakpointsTool = breakpointsTool;
   }
   
   @Override
   public final void actionPerformed(ActionEvent event)
   {
      breakpointsTool.activate(!breakpointsTool.isActive());
   }
}
