/*
 * Grouping node shown as "Unfocused", which SessionRootNode places under the root to hold
 * non-focused hosts while any host is focused; the constructor hands the host list to the
 * CompositeNodeAction base, then calls populate with the session root.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.Host2;
import com.solsavo.model.Session2;

import java.util.List;

public final class UnfocusedSessionNode extends CompositeNodeAction {

    public UnfocusedSessionNode(final Session2 root, final List<Host2> children) {
        super(children);
        this.populate(root);
    }

    @Override
    public final String toString() {
        return "Unfocused";
    }

    @Override
    public final int getCount() {
        return 10;
    }
}
