/*
 * Keeps a menu item's text in step with a tool's state: activation makes the item offer the
 * disable label, and deactivation makes it offer the enable label.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.tools.spi.lib.ToolListener;

import javax.swing.JMenuItem;

final class BreakpointsMenuTextListener implements ToolListener
{
   /**
    * Menu item whose text is rewritten on each tool state callback.
    */
   private JMenuItem menuItem;
   
   BreakpointsMenuTextListener(ProxyMenu outer, JMenuItem menuItem)
   {
      this.menuItem = menuItem;
   }
   
   @Override
   public final void toolDeactivated(CharlesTool charlesTool)
   {
      menuItem.setText(BundleUtils.getString(Strings_.MENU_PROXY_BREAKPOINTS_ENABLE));
   }
   
   @Override
   public final void toolActivated(CharlesTool charlesTool)
   {
      menuItem.setText(BundleUtils.getString(Strings_.MENU_PROXY_BREAKPOINTS_DISABLE));
   }
}
