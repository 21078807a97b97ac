/*
 * Action that selects the first viewer's component in the frame's tabbed pane; the viewer is
 * looked up each time the action fires, so a replaced viewer is still found.
 */
package com.solsavo.gui.transaction.frames;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Action to select the first viewer tab.
 */
class ViewerTabAction extends AbstractAction {
    /**
     * Kept for the action's lifetime; the constructor rejects null with a NullPointerException.
     */
    final @NonNull TransactionViewFrame frame;

    ViewerTabAction(@NonNull TransactionViewFrame frame, String name) {
        super(name);
        this.frame = Objects.requireNonNull(frame);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(@SuppressWarnings("unused") final ActionEvent actionEvent) {
        this.frame.tabbedPane.setSelectedComponent(this.frame.viewers.getFirstViewer().getComponent());
    }
}
