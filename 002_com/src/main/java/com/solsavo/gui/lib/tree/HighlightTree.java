package com.solsavo.gui.lib.tree;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Extension to JTree that allows a key to be highlighted and subsequently
 * cleared.
 */
public class HighlightTree extends JTree {
    /**
     * There is one fade per node, created on its first highlight and reused afterwards.
     */
    private final Map<Object, HighlightFade> highlights = new HashMap<>();
    /**
     * This is volatile so a change made from another thread is seen by highlightPath.
     */
    private volatile boolean highlightingEnabled;

    /**
     * Initialize a tree with the specified TreeModel and decide if it should be
     * highlighted.
     */
    public HighlightTree(TreeModel treeModel, boolean enableHighlighting) {
        super(treeModel);
        this.highlightingEnabled = enableHighlighting;
        // Model changes reach highlightPath only through this listener, which is registered on the
        // model passed here.
        treeModel.addTreeModelListener(new HighlightModelListener(this));
    }

    public void setHighlightingEnabled(boolean highlightingEnabled) {
        this.highlightingEnabled = highlightingEnabled;
    }

    /**
     * Walks up from p to the deepest visible node and fades it in only if it is collapsed. An
     * expanded visible node gets no highlight, and a null path does nothing.
     */
    final void highlightPath(TreePath p) {
        if (!highlightingEnabled) {
            return;
        }
        while (p != null) {
            if (isVisible(p)) {
                // Don't highlight hidden nodes, just walk up to
                // the deepest visible parent and highlight that
                // (though this may not be exactly what user wanted
                // to see)
                if (!isExpanded(p)) {
                    // Fade in/out the last element if the
                    // node in question hasn't been expanded
                    Object target = p.getLastPathComponent();
                    HighlightFade fade = highlights.get(target);
                    if (fade == null) {
                        fade = new HighlightFade(this);
                        highlights.put(target, fade);
                    }
                    // Restarts at full level even while a fade is already running.
                    fade.startFade(p);
                }
                p = null;
            } else {
                p = p.getParentPath();
            }
        }
    }

    /**
     * Returns 0 for a node that was never highlighted.
     */
    public float getHighlightLevel(Object o) {
        HighlightFade fade = highlights.get(o);
        if (fade == null) {
            return 0f;
        } else {
            return fade.level;
        }
    }

    @Override
	public String convertValueToText(Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Models implementing TextTreeModel supply their own display text.
        if (treeModel instanceof TextTreeModel) {
            return ((TextTreeModel) treeModel).convertNodeToText(value,
                    selected, expanded, leaf, row, hasFocus);
        } else {
            return super.convertValueToText(value, selected, expanded, leaf,
                    row, hasFocus);
        }
    }
}
