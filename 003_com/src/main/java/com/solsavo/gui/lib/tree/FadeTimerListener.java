/*
 * Forwards each Swing timer tick to its NodeHighlight's fadeStep, always with the path given at
 * construction; the owner must be non-null.
 */
package com.solsavo.gui.lib.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.tree.TreePath;

final class FadeTimerListener implements ActionListener {

    private TreePath path;
    private NodeHighlight owner;

    FadeTimerListener(NodeHighlight owner, TreePath path) {
        this.path = path;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.fadeStep(path);
    }
}
