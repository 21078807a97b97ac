package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;

import java.util.Map;
import java.util.Objects;

import lombok.Getter;

/**
 * A {@link ProtobufNode} that holds all of the protobuf fields that were parsed as unknown fields.
 *
 */
public final class UnknownFieldsNode extends AbstractProtobufNode {

    // INSTANCE MEMBERS

    /**
     * The unknown fields themselves
     */
    @Getter
    private final UnknownFieldSet unknownFields;
    private ProtobufTreeModel model;

    private final String label;

    // CONSTRUCTORS

    public UnknownFieldsNode(ProtobufTreeModel pet, ProtobufNode pn, String label, String shortLabel, UnknownFieldSet ufs) {
        super(pet, pn, label);

        this.model = Objects.requireNonNull(pet);
        this.label = shortLabel;
        this.unknownFields = ufs;
    }


    // ACCESSORS

    @Override
    public final String getValue() {
        return null;
    }

    @Override
    public final String getText() {
        return TextFormat.printer().printToString(unknownFields);
    }

    @Override
    public final boolean isLeaf() {
        return false;
    }

    @Override
    public final int getChildCount() {
        // Each unknown field is given a node
        return unknownFields.asMap().size();
    }


    // IMPLEMENTATION

    @Override
    protected final ProtobufNode[] createChildren() {
        // Each unknown field is given a node
        int size = getChildCount();
        ProtobufNode[] pn = new ProtobufNode[size];

        int idx = 0;
        for (Map.Entry<Integer, UnknownFieldSet.Field> e : unknownFields.asMap().entrySet()) {
            // Each child is labelled with its field number as text, in the map's iteration order.
            pn[idx++] = new UnknownFieldNode(model, this, String.valueOf(e.getKey()), e.getValue());
        }

        return pn;
    }

    /**
     * Unknown fields belong to the containing message, so any change reloads that message.
     */
    @Override
    public final void refreshFromParent() {
        // Reload the containing message
        ProtobufNode p = getParent();
        if (p instanceof MessageNode) {
            ((MessageNode)p).refresh();
        }
    }

    @Override
    public final String getTypeSummary() {
        return label;
    }
}
