/*
 * For each given node, every child of that node's parent is checked against all given nodes and
 * their ancestors. It is removed unless it is one of them. The children are copied into a new list
 * first, so the loop does not read a list that the removals may change.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

/**
 * This action clears the siblings of the specified nodes, keeping the nodes themselves and their ancestors.
 */
public class ClearOthersAction extends AbstractAction {

    private final ModelNode2[] nodes;

    public ClearOthersAction(ModelNode2[] nodes) {
        super("Clear Others");
        this.nodes = nodes;
    }

    public ClearOthersAction(ModelNode2 node) {
        this(new ModelNode2[] {node});
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (int i=0; i<nodes.length;i ++){
            for (ModelNode2 child: new ArrayList<ModelNode2>(nodes[i].getParent().getChildren())) {
                boolean skip = false;
                for (ModelNode2 node: nodes) {
                    // This walks from the given node up to the root. A child that lies on this
                    // chain for any given node is kept.
                    while (node != null) {
                        if (child == node) {
                            skip = true;
                            break;
                        }
                        node = node.getParent();
                    }
                }
                if (!skip) {
                    child.remove();
                }
            }
        }
    }
}
