package com.solsavo.gui.transaction.viewers.protobuf;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A wrapper that is used to retrieve children of MessageNodes so that when adding nodes, any nulls in the nodes are silently skipped.
 */
class MessageChildList extends ArrayList<ProtobufNode> {

    // INSTANCE MEMBERS

    final MessageNode owner;


    // CONSTRUCTORS

    MessageChildList(MessageNode owner) {
        this.owner = Objects.requireNonNull(owner);
    }


    // ACCESSORS

    @Override
    public boolean add(ProtobufNode e) {
        if (e == null) {
            return true;
        }
        return super.add(e);
    }

}
