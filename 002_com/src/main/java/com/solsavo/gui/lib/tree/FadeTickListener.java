package com.solsavo.gui.lib.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreePath;

/**
 * ActionListener that advances a HighlightFade by one step on each timer
 * tick.
 */
final class FadeTickListener implements ActionListener {
    private TreePath path;
    private HighlightFade owner;

    /**
     * A null owner fails here rather than on the first timer tick.
     */
    FadeTickListener(HighlightFade owner, TreePath path) {
        this.path = path;
        if (owner == null) {
            throw new NullPointerException();
        }
        this.owner = owner;
    }

    @Override
	public final void actionPerformed(ActionEvent ae) {
        // The path is fixed when the timer starts, so every tick repaints that same path.
        owner.fadeStep(path);
    }
}
