/*
 * Base tree node for a repeated field, holding its children in items rather than in the
 * superclass's child array. Inserts and removals mark the owning message node dirty and notify the
 * viewer with the affected indexes. They also retitle later children from getChildLabel so titles
 * follow positions. Subclasses supply labels and turn each child into a list element, and getValue
 * gathers those elements in order.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;
import com.xk72.protobuf.ExtensionRegistryBuilder;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public abstract class ProtobufListNode extends AbstractTreeNode implements FieldAccessor, ProtobufNode {
    @Getter
    private final ExtensionRegistryBuilder model;
    
    private final ProtobufMessageNode parent2;
    @Getter
    private final FieldDescriptor descriptor;
    
    private final List<TreeNode2> items;

    private AbstractProtocolBuffersViewer protocol;
    
    public ProtobufListNode(final AbstractProtocolBuffersViewer protocol, final ExtensionRegistryBuilder model, final ProtobufMessageNode parent, final FieldDescriptor descriptor, final String title) {
        super(protocol, parent, title);
        this.protocol = protocol;
        this.model = model;
        this.parent2 = parent;
        this.descriptor = descriptor;
        this.items = new ArrayList<TreeNode2>(4);
    }
    
    @Override
    public final String getText() {
        // Lists do not have any text to present
        return null;
    }

    @Override
    public final boolean isLeaf() {
        return false;
    }

    @Override
    public final int getChildCount() {
        return items.size();
    }
    
    @Override
    public final TreeNode2 getChild(final int index) {
        return items.get(index);
    }
    
    public final int indexOfChild(final TreeNode2 child) {
        return items.indexOf(child);
    }
    
    @Override
    public final void load() {
        refresh();
    }

    @Override
    public final void refresh() {
        // Remove all items
        if (!items.isEmpty()) {
            // All indexes 0..n-1 are reported in one removal event; an already empty list returns
            // without marking anything dirty.
            final Object[] removedItems = this.items.toArray();
            final int[] removedIndexes = new int[removedItems.length];
            for (int i = 0; i < removedIndexes.length; i++) {
                removedIndexes[i] = i;
            }
            items.clear();
            markDirty();
            if (parent2 != null) {
                parent2.refreshSummary();
            }
            protocol.removeItem(this, getMessage(), removedIndexes, removedItems);
        }
    }

    protected final void addChild(final TreeNode2 child) {
        // Insert at end
        insertChild(items.size(), child);
    }

    /**
     * Unlike addChild, this leaves dirty state, the parent, the viewer and sibling titles
     * untouched.
     */
    protected final void appendChild(final TreeNode2 child) {
        // Add item but do not notify tree
        items.add(child);
    }

    /**
     * fieldChanged goes to the parent message node, which becomes set if it was not. Example:
     * inserting at 1 into three items moves old items 1 and 2 to 2 and 3, which are retitled; the
     * new child keeps its own title.
     */
    protected final void insertChild(final int index, final TreeNode2 child) {
        items.add(index, child);
        markDirty();
        fieldChanged(descriptor);
        protocol.insertItem(this, getMessage(), new int[] {index}, new Object[] {child});
        updateChildIndexes(index + 1);
    }
    
    protected final void removeChild(final TreeNode2 child) {
        final int index = items.indexOf(child);
        if (index >= 0) {
            items.remove(index);
            markDirty();
            protocol.removeItem(this, getMessage(), new int[] {index}, new Object[] {child});
            // Relabelling starts at the removed index because every later item moved down by one.
            updateChildIndexes(index);
        } else {
            throw new IllegalStateException("Attempted to remove child that did not belong this node");
        }
    }
    
    /**
     * Retitles each item from fromIndex to the end; a fromIndex at or past the size changes
     * nothing.
     */
    private void updateChildIndexes(int fromIndex) {
        if (fromIndex < items.size()) {
            while (fromIndex < items.size()) {
                items.get(fromIndex).setTitle(getChildLabel(fromIndex));
                fromIndex++;
            }
        }
    }
    
    protected abstract String getChildLabel(int index);

    /**
     * Dirty state and field changes go to the owning message node, which rebuilds its message from
     * its children.
     */
    @Override
    public void markDirty() {
        parent2.markDirty();
    }

    @Override
    public void fieldChanged(final FieldDescriptor descriptor) {
        parent2.fieldChanged(descriptor);
    }
    
    @Override
    public final void refreshSummary() {
        // List nodes have no summary
    }

    @Override
    public final void clearOneofSiblings(final OneofDescriptor oneof, final FieldDescriptor field) {
        parent2.clearOneofSiblings(oneof, field);
    }
    
    /**
     * Always set, so the parent's rebuild passes the whole list, even an empty one, to setField
     * rather than clearing the field.
     */
    @Override
    public final boolean isSet() {
        return true;
    }
    
    protected abstract Object getChildValue(TreeNode2 child);

    @Override
    public final Object getValue() {
        final List<Object> values = new ArrayList<Object>(getChildCount());
        for (TreeNode2 child : items) {
            values.add(getChildValue(child));
        }
        return values;
    }
    
    /**
     * Children live in items, which getChildCount and getChild read, so this hook is unsupported.
     */
    @Override
    protected final TreeNode2[] createChildren() {
        throw new UnsupportedOperationException();
    }
}
