/*
 * Action that brings the frame's info panel component to the front of its tabbed pane, under the
 * display name given at construction.
 */
package com.solsavo.gui.transaction.frames;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Action to select the info tab.
 */
class InfoTabAction extends AbstractAction {
    final @NonNull TransactionViewFrame frame;

    InfoTabAction(@NonNull TransactionViewFrame frame, String name) {
        super(name);
        this.frame = Objects.requireNonNull(frame);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(@SuppressWarnings("unused") final ActionEvent actionEvent) {
        // JTabbedPane.setSelectedComponent throws IllegalArgumentException if the info component
        // is not one of the pane's tabs.
        this.frame.tabbedPane.setSelectedComponent(this.frame.infoPanel.getComponent());
    }
}
