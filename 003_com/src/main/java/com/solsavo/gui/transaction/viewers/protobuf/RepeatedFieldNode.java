package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;
import com.lanrolia.protobuf.ExtensionIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

/**
 * Manages a list of field-elements.
 */
public abstract class RepeatedFieldNode extends AbstractProtobufNode implements ProtocolBuffersNodeListener, ProtobufFieldSource {

    // INSTANCE MEMBERS

    /**
     * The immutable factory used by this repeated field's child nodes
     */
    @Getter
    private final ExtensionIndex factory;

    /**
     * The containing message
     */
    private final MessageNode parentMessage;

    /**
     * The parent-descriptor for all the nodes for this list
     */
    @Getter
    private final FieldDescriptor descriptor;

    // The nodes for this list
    private final List<ProtobufNode> children;
    private ProtobufTreeModel model;


    // CONSTRUCTORS

    public RepeatedFieldNode(ProtobufTreeModel protobufEditor, ExtensionIndex factory, MessageNode parentMessage,
        FieldDescriptor fd, String label) {
        super(protobufEditor, parentMessage, label);

        this.model = Objects.requireNonNull(protobufEditor);
        this.factory = factory;
        this.parentMessage = parentMessage;
        this.descriptor = fd;
        this.children = new ArrayList<>(4);
    }


    // ACCESSORS

    @Override
    public String getText() {
        return null;
    }

    @Override
    public final boolean isLeaf() {
        return false;
    }

    @Override
    public final int getChildCount() {
        return children.size();
    }

    @Override
    public final ProtobufNode getChildAt(int index) {
        return children.get(index);
    }

    public final int indexOfChild(ProtobufNode pn) {
        return children.indexOf(pn);
    }

    @Override
    public final void refreshFromParent() {
        refresh();
    }

    /**
     * Drops every child at once and reports them to the tree as removed at their former indexes 0
     * to n-1.
     */
    @Override
    public final void refresh() {
        // Short-circuit if nothing for node to do
        if (children.isEmpty()) {
            return;
        }

        // Keep track of removals
        Object[] removals = children.toArray();
        int[] idxs = new int[removals.length];
        for (int i = 0; i < idxs.length; ++i) {
            idxs[i] = i;
        }

        // Remove all the children from the list
        children.clear();
        clearChildren();

        // Notify the containing message
        if (parentMessage != null) {
            parentMessage.onSelectionCleared();
        }

        // Notify the tree that all the nodes were removed
        model.fireNodesRemoved(this, getPath(), idxs, removals);
    }


    // OPERATIONS

    /**
     * Appends a child element
     */
    protected final void appendChild(ProtobufNode pn) {
        insertChild(children.size(), pn);
    }

    /**
     * Adds a child without notifying the tree model.
     */
    protected final void addChildSilently(ProtobufNode pn) {
        children.add(pn);
    }

    /**
     * Inserts a child at an index
     */
    protected final void insertChild(int idx, ProtobufNode pn) {
        // Insertion order matters: the node is added, cached structure is cleared, the field is
        // marked selected, the tree is notified, and only then are later labels renumbered.
        children.add(idx, pn);
        clearChildren();
        onFieldSelected(descriptor);

        model.fireNodesInserted(this, getPath(), new int[] {
            idx
        }, new Object[] {
            pn
        });

        // The new node keeps the label it came with, and only the nodes after it shift. Inserting
        // at 1 of 3 relabels the old items 1 and 2 as 2 and 3.
        renumberChildren(idx + 1);
    }

    /**
     * Removes a child and renumbers the nodes that follow it.
     */
    protected final void removeChild(ProtobufNode pn) {
        // Throws if the node is not a child here.
        int idx = children.indexOf(pn);
        if (idx < 0) {
            throw new IllegalStateException("Attempted to remove child that did not belong this node");
        }

        children.remove(idx);
        clearChildren();

        model.fireNodesRemoved(this, getPath(), new int[] {
            idx
        }, new Object[] {
            pn
        });

        // The nodes after the removed one move up one place. Removing index 1 of 4 relabels the
        // old items 2 and 3 as 1 and 2.
        renumberChildren(idx);
    }

    /**
     * Labels depend only on position, so every node from start to the end is relabeled. Nothing
     * happens when start is past the end.
     */
    private void renumberChildren(int start) {
        if (start >= children.size()) {
            return;
        }

        for (int idx = start; idx < children.size(); ++idx) {
            ProtobufNode pn = children.get(idx);

            pn.setLabel(getChildLabel(idx));
        }
    }

    /**
     * @return the label to use for a child node at an index
     */
    protected abstract String getChildLabel(int index);

    // IMPLEMENTATION

    @Override
    public void clearChildren() {
        // The parent message is the one that caches structure, so clearing is handed to it.
        parentMessage.clearChildren();
    }

    @Override
    public void onFieldSelected(FieldDescriptor fd) {
        parentMessage.onFieldSelected(fd);
    }

    @Override
    public final void onSelectionCleared() {
        // No-op
    }

    @Override
    public final void onOneofFieldSelected(OneofDescriptor oneof, FieldDescriptor fd) {
        parentMessage.onOneofFieldSelected(oneof, fd);
    }

    @Override
    public final boolean isRepeated() {
        return true;
    }

    /**
     * @return the value for a child node
     */
    protected abstract Object valueOf(ProtobufNode pn);

    @Override
    protected final ProtobufNode[] createChildren() {
        // Children come from the list through getChildAt, so the base class's lazy creation is
        // never used here.
        throw new UnsupportedOperationException();
    }

    /**
     * Builds a fresh list each call, in child order, with one value per child.
     */
    @Override
    public final Object getValue() {
        // Create a new list of all data
        List<Object> newValue = new ArrayList<>(getChildCount());
        for (ProtobufNode pn : children) {
            newValue.add(valueOf(pn));
        }

        return newValue;
    }

}
