/*
 * A DefaultMutableTreeNode that always reports itself as a non-leaf, so the tree draws it as
 * expandable even with no children.
 */
package com.solsavo.gui.session.trees;

import javax.swing.tree.DefaultMutableTreeNode;

class SessionSequenceTreeBuilder$1 extends DefaultMutableTreeNode {

    SessionSequenceTreeBuilder$1(SequenceTreeBuilder builder, Object userObject) {
        super(userObject);
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

}
