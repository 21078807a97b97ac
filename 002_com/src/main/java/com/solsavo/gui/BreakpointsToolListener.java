/*
 * Mirrors a tool's activation state onto a tray checkbox item: activation ticks the item and
 * deactivation clears it, whichever tool the callback passes in.
 */
package com.solsavo.gui;

import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.tools.spi.lib.ToolListener;

import java.awt.CheckboxMenuItem;

final class BreakpointsToolListener implements ToolListener {
   private CheckboxMenuItem item;

   BreakpointsToolListener(CheckboxMenuItem item) {
      this.item = item;
   }

   @Override
   public final void toolActivated(CharlesTool tool) {
      this.item.setState(true);
   }

   @Override
   public final void toolDeactivated(CharlesTool tool) {
      this.item.setState(false);
   }
}
