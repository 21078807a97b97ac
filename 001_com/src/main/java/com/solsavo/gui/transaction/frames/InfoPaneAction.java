/*
 * Action that brings the owning frame's info pane to the front of its tab pane when triggered.
 */
package com.solsavo.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class InfoPaneAction extends AbstractAction {
    final TransactionViewFrame owner;

    InfoPaneAction(TransactionViewFrame owner, String title) {
        super(title);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.tabbedPane.setSelectedComponent(owner.infoPane.getComponent());
    }
}
