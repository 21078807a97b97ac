/*
 * Action that switches the owning frame's tab pane to the component of the response panel
 * currently shown by its view tabs.
 */
package com.solsavo.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SecondViewAction extends AbstractAction {
    final TransactionViewFrame owner;

    SecondViewAction(TransactionViewFrame owner, String title) {
        super(title);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.tabbedPane.setSelectedComponent(owner.viewTabs.getShownResponsePanel().getComponent());
    }
}
