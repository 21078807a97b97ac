/*
 * JTree that briefly highlights nodes whose model data changed. A listener on the model reports
 * each changed path, updateHighlight picks the node to mark and starts its NodeHighlight fade, and
 * the cell renderer reads the current level through getHighlightLevel. Node text may also come
 * from the model when the model implements TreeTextConverter.
 */
package com.solsavo.gui.lib.tree;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class HighlightTree extends JTree {

    /**
     * One fade per node object, created on its first change and reused for later ones.
     */
    final private Map<Object, NodeHighlight> highlights = new HashMap<Object, NodeHighlight>();
    private volatile boolean highlightingEnabled;

    public HighlightTree(TreeModel model, boolean enableHighlighting) {
        super(model);
        highlightingEnabled = enableHighlighting;
        model.addTreeModelListener(new HighlightModelListener(this));
    }

    public void setHighlightingEnabled(boolean enabled) {
        highlightingEnabled = enabled;
    }

    final void updateHighlight(TreePath path) {
        if (!highlightingEnabled) {
            return;
        }
        // highlight the nearest visible ancestor, unless it is expanded
        while (path != null) {
            if (isVisible(path)) {
                if (!isExpanded(path)) {
                    Object object = path.getLastPathComponent();
                    NodeHighlight h;
                    h = highlights.get(object);
                    if (h == null) {
                        h = new NodeHighlight(this);
                        highlights.put(object, h);
                    }
                    h.startFade(path);
                }
                return;
            }
            path = path.getParentPath();
        }
    }

    /**
     * Nodes that have never changed report 0.
     */
    public float getHighlightLevel(Object value) {
        NodeHighlight n;

        if ((n = highlights.get(value)) == null) {
            return 0.0f;
        } else {
            return n.level;
        }
    }

    @Override
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (treeModel instanceof TreeTextConverter) {
            return ((TreeTextConverter) treeModel).convertToText(value, selected, expanded, leaf, row, hasFocus);
        } else {
            return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        }

    }
}
