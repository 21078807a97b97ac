package com.solsavo.gui.tools;

import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.tools.spi.lib.ToolListener;

/**
 * The tool listener for the {@link ToolCheckBoxMenuItem} keeps the item in sync with 
 * the state of the tool. 
 * 
 */
final class ToolMenuItemListener implements ToolListener {
    
    private ToolCheckBoxMenuItem menuItem;
    
    ToolMenuItemListener(ToolCheckBoxMenuItem i) {
        menuItem  =i;
    }
    

    @Override
    public final void toolActivated(CharlesTool t) {
        ToolCheckBoxMenuItem theItem = menuItem;
        // Mirrors activation from any source onto the check mark; setSelected also fires an
        // ItemEvent to ToolItemSyncListener.
        theItem.setSelected(true);
    }

    @Override
    public final void toolDeactivated(CharlesTool ts) {
        ToolCheckBoxMenuItem theItem = menuItem;
        theItem.setSelected(false);
    }
}
