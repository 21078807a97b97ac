/*
 * Keeps the breakpoints menu item's label in step with the breakpoints tool. When the tool is
 * activated the item offers to disable it, and when it is deactivated the item offers to enable
 * it.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import javax.swing.JMenuItem;

final class BreakpointsMenuTextUpdater implements com.solsavo.tools.spi.lib.ToolListener {

    /**
     * ProxyMenu creates this item with a label matching the tool's initial state, so this listener
     * only needs to handle later changes.
     */
    private JMenuItem menuItem;
    private ProxyMenu menu;

    BreakpointsMenuTextUpdater( ProxyMenu menu, JMenuItem menuItem ) {
        this.menu = menu;
        this.menuItem = menuItem;
    }
    
    @Override
    public final void toolDeactivated( com.solsavo.tools.spi.lib.CharlesTool tool ) {
        menuItem.setText( com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_BREAKPOINTS_ENABLE) );
    }

    @Override
    public final void toolActivated( com.solsavo.tools.spi.lib.CharlesTool tool ) {
        menuItem.setText( com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_BREAKPOINTS_DISABLE) );                
    }

}
