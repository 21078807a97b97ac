package com.solsavo.gui.session.trees;

import com.solsavo.model.Host2;
import com.solsavo.model.IndexedNode;
import com.solsavo.model.ModelVisitor;
import com.xk72.common.net.Location;

import java.util.List;

/**
 * Common implementation for IndexedNode nodes that group a list of hosts.
 */
public abstract class AbstractHostGroupNode extends IndexedNode {

    /**
     * The hosts grouped under this node.
     */
    private List<Host2> entries;

    public AbstractHostGroupNode(List<Host2> subNodes) {
        // The given list is kept, not copied, so later changes to it show up here and in detach.
        this.entries = subNodes;
    }

    @Override
    public final void accept(ModelVisitor visitor) {
    }

    @Override
    public final Location getLocation() {
        // A group has no location of its own.
        return null;
    }

    @Override
    public final void detach() {
        // detaching the group detaches each of its hosts
        for (Host2 host : entries) {
            host.detach();
        }
    }
}
