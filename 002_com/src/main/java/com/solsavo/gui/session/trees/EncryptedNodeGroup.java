/*
 * Group node parented to the session that holds a list of hosts, shown as "Encrypted" and
 * reporting a fixed index of 20.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.Host2;
import com.solsavo.model.Session2;

import java.util.List;

public final class EncryptedNodeGroup extends AbstractHostGroupNode {
    public EncryptedNodeGroup(Session2 session, List<Host2> subNodes) {
        super(subNodes);
        setParent(session);
    }

    @Override
    public final String toString() {
        return "Encrypted";
    }

    @Override
    public final int getIndex() {
        return 20;
    }
}
