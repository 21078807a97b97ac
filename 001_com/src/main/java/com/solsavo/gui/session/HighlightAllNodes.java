/*
 * Refreshes highlighting across the whole session tree. refresh starts at the frame's session node
 * and walks it depth-first, asking the frame's highlight manager to update each node, with a
 * parent always handled before its children.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;

final class HighlightAllNodes implements Refreshable {

    private AbstractSessionFrame frame;

    HighlightAllNodes(AbstractSessionFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void refresh() {
        this.highlightRecursive(this.frame.highlightManager, this.frame.session);
    }

    private void highlightRecursive(HighlightManager highlightManager, ModelNode2 node) {
        highlightManager.updateHighlight(node);
        for (ModelNode2 n : node.getChildren()) {
            this.highlightRecursive(highlightManager, n);
        }
    }

}
