package com.solsavo.gui.lib.tree;

import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

/**
 * Highlight level of a tree node: set to full when the node changes, then
 * lowered step by step by a timer while the node is repainted.
 */
final class HighlightFade {
    private final JTree tree;
    private Timer timer = null;
    /**
     * This is volatile so the renderer reads the level without taking the lock.
     */
    public volatile float level = 0f;

    HighlightFade(JTree tree) {
        this.tree = tree;
    }

    public final synchronized void startFade(TreePath p) {
        level = 1f;
        // There is only one timer per fade. A restart resets the level but keeps the path from the
        // first start.
        if (timer == null) {
            timer = new Timer(0, new FadeTickListener(this, p));
            timer.setDelay(50);
            timer.setRepeats(true);
            timer.start();
        }
    }

    /**
     * Each 50 ms tick lowers the level by 0.025, so a fade from 1 lasts about 40 ticks, roughly
     * two seconds.
     */
    final synchronized void fadeStep(TreePath path) {
        if (level < .01) {
            level = 0f;
            timer.stop();
            timer = null;
        } else {
            level -= .025f;
        }
        Rectangle r = tree.getUI().getPathBounds(tree, path);
        if (r != null) {
            tree.repaint(r.x, r.y, r.width, r.height);
        }
    }
}
