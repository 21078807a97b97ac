/*
 * Handles clicks on the breakpoints menu item by toggling the breakpoints tool. Each click passes
 * the inverse of the tool's current active state to activate, so an active tool is switched off
 * and an inactive one is switched on.
 */
package com.solsavo.gui.menus;

import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BreakpointsToggleListener implements ActionListener {

    private IBreakpointsTool tool;
    private ProxyMenu menu;

    BreakpointsToggleListener( ProxyMenu menu, IBreakpointsTool tool ) {
        this.menu = menu;
        this.tool = tool;
    }

    @Override
    public final void actionPerformed( ActionEvent event ) {
        tool.activate( !tool.isActive() );
    }

}
