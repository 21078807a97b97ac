/*
 * A child list for a message node that drops null entries, so optional children can be added
 * without checking them first.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import java.util.ArrayList;

class ProtocolBuffersTreeTableModel$MessageNode$1 extends ArrayList<ViewerNode> {
    final ListNode node;

    ProtocolBuffersTreeTableModel$MessageNode$1(ListNode node) {
        this.node = node;
    }

    // Null children are silently skipped
    @Override
    public boolean add(ViewerNode child) {
        if (child != null) {
            return super.add(child);
        }
        // Reports success although nothing was stored, and the size stays unchanged.
        return true;
    }
}
