/*
 * Action that brings the second viewer's component to the front of the frame's tabbed pane, under
 * the given display name.
 */
package com.solsavo.gui.transaction.frames;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Action to select the second viewer tab.
 */
class ViewerSecondTabAction extends AbstractAction {
    final @NonNull TransactionViewFrame frame;

    ViewerSecondTabAction(@NonNull TransactionViewFrame frame, String name) {
        super(name);
        this.frame = Objects.requireNonNull(frame);
    }

    @Override
    public void actionPerformed(@SuppressWarnings("unused") final ActionEvent actionEvent) {
        // Swing's setSelectedComponent throws IllegalArgumentException when this component is not
        // a tab of the pane.
        this.frame.tabbedPane.setSelectedComponent(this.frame.viewers.getSecondViewer().getComponent());
    }
}
