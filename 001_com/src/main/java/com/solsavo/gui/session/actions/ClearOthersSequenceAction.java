/*
 * Clears everything in the tree except the given nodes and the path from each of them up to the
 * root. It climbs from the first node to the root, then visits every node below the root
 * breadth-first. Each visited node is removed unless it is a given node or an ancestor of one. The
 * root itself is never removed.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;

public class ClearOthersSequenceAction extends AbstractAction {

    private final ModelNode2[] nodes;

    public ClearOthersSequenceAction(ModelNode2[] nodes) {
        super("Clear Others");
        this.nodes = nodes;
    }

    public ClearOthersSequenceAction(ModelNode2 node) {
        this(new ModelNode2[]{node});
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With no nodes there is no tree to climb, so nothing is cleared.
        if (this.nodes.length == 0) {
            return;
        }
        ModelNode2 node;

        node = this.nodes[0];
        // find the top of the tree - in order to be able to find nodes to remove
        while (node.getParent() != null) {
            node = node.getParent();
        }

        List<ModelNode2> stack = new LinkedList<ModelNode2>();

        stack.addAll(node.getChildren());
        nodeLoop:
        while (!stack.isEmpty()) {
            node = stack.remove(0);
            // Children are queued before the check, so the nodes under a kept ancestor are visited
            // too. For example, the siblings of a given node are removed while the given node
            // stays.
            stack.addAll(node.getChildren());
            for (ModelNode2 skipNode : this.nodes) {
                ModelNode2 skipNodeWalker = skipNode;
                while (skipNodeWalker != null) {
                    if (node == skipNodeWalker) continue nodeLoop;
                    skipNodeWalker = skipNodeWalker.getParent();
                }
            }

            node.remove();
        }

    }
}
