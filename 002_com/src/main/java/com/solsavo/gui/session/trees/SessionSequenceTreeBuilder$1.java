package com.solsavo.gui.session.trees;

import java.util.Objects;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that is never shown as a leaf.
 */
class SessionSequenceTreeBuilder$1 extends DefaultMutableTreeNode {
    
    final SessionSequenceTreeBuilder this$0;
    
    SessionSequenceTreeBuilder$1(SessionSequenceTreeBuilder this$0, Object obj) {
	super(obj);
        
        this.this$0 = Objects.requireNonNull(this$0);
    }

    @Override
    public boolean isLeaf() {
        // Always reports non-leaf, so the node can be expanded even before it has children.
        return false;
    }
}
