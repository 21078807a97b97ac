/*
 * Fade state of one node's highlight. startFade sets the level to 1, and a Swing timer lowers it
 * by 0.025 every 50 ms and repaints the row until the level drops below 0.01, about two seconds
 * later.
 */
package com.solsavo.gui.lib.tree;

import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

final class NodeHighlight {

    final private JTree tree;
    public volatile float level = 0.0f;
    private Timer timer = null;

    NodeHighlight(JTree tree) {
        this.tree = tree;
    }

    final public synchronized void startFade(TreePath path) {
        level = 1.0f;
        // A restart while fading only resets the level; the running timer keeps the path it was
        // created with.
        if (timer == null) {
            timer = new Timer(0, new FadeTimerListener(this, path));
            timer.setDelay(50);
            timer.setRepeats(true);
            timer.start();
        }
    }

    final synchronized void fadeStep(TreePath path) {
        if (level < 0.01) {
            level = 0.0f;
            timer.stop();
            timer = null;
        } else {
            level -= 0.025f;
        }
        Rectangle bounds = tree.getUI().getPathBounds(tree, path);
        if (bounds != null) {
            tree.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }
}
