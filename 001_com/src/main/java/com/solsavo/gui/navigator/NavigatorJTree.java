/*
 * HighlightTree that keeps a link to its owning TreeNavigator and listens to its model through
 * SelectionPreservingTreeHandler. Marked structure changes and removals therefore skip JTree's
 * default handling.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.lib.tree.HighlightTree;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

@SuppressWarnings("serial")
public class NavigatorJTree extends HighlightTree {
    final TreeNavigator owner;

    NavigatorJTree(TreeNavigator owner, TreeModel model, boolean antiAliased) {
        this.owner = owner;
        super(model, antiAliased);
    }

    @Override
    protected TreeModelListener createTreeModelListener() {
        return new SelectionPreservingTreeHandler(this);
    }
}
