package com.solsavo.gui.transaction.viewers.protobuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

/**
 * Base class for the nodes of the protobuf tree.
 */
public abstract class AbstractProtobufNode implements ProtobufNode {

    // INSTANCE MEMBERS

    /**
     * The parent node or <tt>null</tt> for the root
     */
    private final AbstractProtobufNode parent;

    /**
     * The label displayed by this node.
     */
    @Getter
    private String label;

    /**
     * Cached children (or <tt>null</tt> if they'll be obtained at runtime)
     */
    private volatile ProtobufNode[] cachedChildren;

    private ProtobufTreeModel model;

    // CONSTRUCTORS

    public AbstractProtobufNode(ProtobufTreeModel model, ProtobufNode parent, String label) {
        this.model = Objects.requireNonNull(model);
        this.cachedChildren = null;
        // The parent must be an AbstractProtobufNode or null. Any other ProtobufNode fails this
        // cast.
        this.parent = (AbstractProtobufNode)parent;
        this.label = label;
    }


    // OBJECT OVERRIDES

    @Override
    public String toString() {
        return label;
    }

    /**
     * A tree event fires only when the label actually changes, and null is compared by value.
     */
    @Override
    public final void setLabel(String label) {
        if (!Objects.equals(this.label, label)) {
            this.label = label;
            model.fireNodesChanged(this, getPath());
        }
    }


    // OTHER ACCESSORS

    public final AbstractProtobufNode getParent() {
        return parent;
    }


    // IMPLEMENTATION

    /**
     * Creates the children for this node
     */
    protected abstract ProtobufNode[] createChildren();

    /**
     * Children are created on first use and then reused until setChildren replaces them. Passing
     * null to setChildren makes the next call create them again.
     */
    protected final ProtobufNode[] getChildren() {
        if (cachedChildren == null) {
            cachedChildren = createChildren();
        }

        return cachedChildren;
    }

    /**
     * Sets the children for this node.
     */
    protected final void setChildren(ProtobufNode[] children) {
        cachedChildren = children;
    }

    @Override
    public ProtobufNode getChildAt(int index) {
        ProtobufNode[] children = getChildren();
        // An out-of-range index returns null instead of throwing.
        return index < 0 || index >= children.length ? null : children[index];
    }


    // OPERATIONS

    /**
     * @return the path from the root of the tree to this node
     */
    protected final Object[] getPath() {
        List<Object> nodes = new ArrayList<>();
        collectPath(nodes);
        return nodes.toArray();
    }

    private void collectPath(List<Object> l) {
        if (parent != null) {
            parent.collectPath(l);
        }

        l.add(this);
    }

}
