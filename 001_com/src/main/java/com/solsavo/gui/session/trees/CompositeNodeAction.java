/*
 * A CountedNode standing for a group of Host2 nodes. It has no location and ignores visitors, and
 * removing it removes each host in the held list in turn.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.Host2;
import com.solsavo.model.ModelVisitor;
import com.solsavo.model.CountedNode;
import com.xk72.common.net.Location;

import java.util.List;

public abstract class CompositeNodeAction extends CountedNode {
    
    private List<Host2> children2;
    
    /**
     * Stores the caller's list by reference, so later changes to that list change what remove acts
     * on.
     */
    public CompositeNodeAction(List<Host2> children) {
        this.children2 = children;
    }

    @Override
    public final void accept(ModelVisitor modelVisitor) {
    }

    @Override
    public final Location getLocation() {
        return null;
    }

    @Override
    public final void remove() {
        for (Host2 child : children2) {
            child.remove();
        }
    }

}
