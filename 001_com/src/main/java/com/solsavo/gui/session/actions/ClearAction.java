/*
 * Removes each of the given nodes from its tree when run. The single-node constructor wraps its
 * node in a one-element array.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ClearAction extends AbstractAction {

    private final ModelNode2[] nodes;

    public ClearAction(ModelNode2[] nodes) {
        super("Clear");
        this.nodes = nodes;
    }

    public ClearAction(ModelNode2 node) {
        this(new ModelNode2[] {node});
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (ModelNode2 node: nodes) {
            node.remove();
        }
    }
}
