/*
 * Tree node for one message value: the root, a singular field, a list item or a map value.
 * Children come from the type's declared fields, then the extensions registered for it, then an
 * unknown-field node when there are unknown fields. Edits travel upward: markDirty flags every
 * ancestor so buildMessage reassembles a DynamicMessage from the children rather than returning
 * the original. fieldChanged marks unset ancestors as set. The viewer hears of each structural or
 * text change through the protocol's notification methods.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.lib.tree.RenderableNode;
import com.solsavo.gui.utils.IconLoader;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.ExtensionRegistry.ExtensionInfo;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.xk72.protobuf.ExtensionRegistryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import lombok.Getter;

/**
 * Represents a nested Protocol Buffers message or group node
 */
public class ProtobufMessageNode extends AbstractTreeNode implements RenderableNode, FieldAccessor, ProtobufNode {
    private final ExtensionRegistryBuilder model;
    
    private final ProtobufNode parentNode;
    private final Descriptor messageDescriptor;
    /**
     * Extensions the model has registered for this message type, each shown as an extra child.
     */
    private final List<ExtensionInfo> extensions;
    /**
     * The original message, returned unchanged by buildMessage until modified becomes true.
     */
    private final Message message;
    
    /**
     * Set by markDirty, including from descendants, and never cleared here.
     */
    private boolean modified = false;
    
    @Getter
    private final FieldDescriptor descriptor;
    /**
     * Whether this field holds a value; when false, the parent's buildMessage clears the field.
     */
    @Getter
    private boolean set;
    
    /**
     * A null summary makes getText print the whole message in text format.
     */
    @Getter
    private String summary;

    private AbstractProtocolBuffersViewer protocol;
    
    public ProtobufMessageNode(final AbstractProtocolBuffersViewer protocol, final ExtensionRegistryBuilder model, final ProtobufNode parent, final FieldDescriptor fieldDescriptor, final String fieldTitle, final boolean fieldSet, final Message message) {
        super(protocol, parent, fieldTitle);
        this.protocol = protocol;
        this.model = model;
        this.parentNode = parent;
        this.descriptor = fieldDescriptor;
        this.set = fieldSet;
        this.message = message;
        this.messageDescriptor = message.getDescriptorForType();
        this.extensions = model.getExtensions(messageDescriptor);
    }
    
    /**
     * summary starts null, so until this runs getText prints the full message text.
     */
    public final void initSummary() {
        summary = computeSummary();
    }
    
    /**
     * Subclasses may override this; the base gives no summary for a set message and "<empty>" for
     * an unset one.
     */
    protected String computeSummary() {
        if (set) {
            return null;
        } else {
            return "<empty>";
        }
    }
    
    @Override
    public final String getName() {
        return messageDescriptor.getFullName();
    }
    
    @Override
    public final String getText() {
        // Printing goes through buildMessage, so the text reflects edits made under this node.
        if (summary == null) {
            return TextFormat.printer().printToString(buildMessage());
        } else {
            return summary;
        }
    }

    @Override
    public final boolean isLeaf() {
        return false;
    }
    
    @Override
    public final int getChildCount() {
        return getChildren().length;
    }

    @Override
    protected final TreeNode2[] createChildren() {
        // An unset message has no children when the viewer's isShowRoot is true; otherwise
        // children come from the stored message.
        if (set || !protocol.isShowRoot()) {
            return buildChildren(message);
        } else {
            return AbstractProtocolBuffersViewer.EMPTY_CHILDREN;
        }
    }
    
    private TreeNode2[] buildChildren(final Message message) {
        // The list rejects null so a createChild returning null fails here instead of leaving a
        // gap in the tree.
        final List<TreeNode2> nodes = new ArrayList<TreeNode2>() {
            @Override
            public boolean add(TreeNode2 e) {
                if (e == null) {
                    throw new IllegalStateException("Tried to add null tree node");
                } else {
                    return super.add(e);
                }
            }
        };
        
        final MessageFieldSource source = new MessageFieldSource(this, message);
        
        for (FieldDescriptor field : messageDescriptor.getFields()) {
            nodes.add(createChild(field, field.getName(), source));
        }
        
        for (ExtensionInfo extension : extensions) {
            // Extension titles are bracketed full names, e.g. an extension foo.bar.ext shows as
            // "[foo.bar.ext]".
            final String extensionFieldTitle = "[" + extension.descriptor.getFullName() + "]";
            
            nodes.add(createChild(extension.descriptor, extensionFieldTitle, source));
        }
        
        // The unknown-field node always goes last; hasUnknownFields and removeUnknownFields look
        // for it only in that position.
        if (!message.getUnknownFields().asMap().isEmpty()) {
            nodes.add(new UnknownFieldNode2(protocol, this, "Unknown fields", "Unknown Field Set", message.getUnknownFields()));
        }
        
        return nodes.toArray(new TreeNode2[nodes.size()]);
    }
    
    protected TreeNode2 createChild(final FieldDescriptor field, final String title, final ProtobufValueSource source) {
        if (field.isMapField()) {
            try {
                final Descriptor type = field.getMessageType();
                final FieldDescriptor keyField = type.findFieldByName("key");
                final FieldDescriptor valueField = type.findFieldByName("value");
                // An entry type is accepted only with a single non-repeated key, a single
                // non-repeated value and no other fields; anything else throws into the catch and
                // the field is shown as an ordinary repeated list.
                if (!(keyField == null || valueField == null || keyField.isRepeated() || valueField.isRepeated() || type.getFields().size() > 2)) {
                    final List<Pair> items = new ArrayList<Pair>();
                    if (source.getRepeatedCount(field) > 0) {
                        @SuppressWarnings("unchecked")
                        final List<Message> messages = (List<Message>)source.getValue(field);
                        for (Message message : messages) {
                            // A missing key or value takes the field's default, e.g. 0 for an
                            // int32 value.
                            final Object keyValue = message.hasField(keyField) ? message.getField(keyField) : keyField.getDefaultValue();
                            final Object valueValue = message.hasField(valueField) ? message.getField(valueField) : valueField.getDefaultValue();
                            items.add(new Pair(keyValue, valueValue));
                        }
                    }
                    return new ProtocolBuffersEntryNode(protocol, model, this, field, keyField, valueField, title, items);
                } else {
                    throw new IllegalStateException("Doesn't appear to be a map field");
                }
            } catch (RuntimeException e) {
                // Fall back to displaying as entry list
            }
        }
        
        if (field.isRepeated()) {
            final List<?> value;
            // The count is checked first so an empty field yields an empty list without reading
            // its value.
            if (source.getRepeatedCount(field) == 0) {
                value = Collections.emptyList();
            } else {
                value = (List<?>)source.getValue(field);
            }
            return new MessageListNodeBase(protocol, model, this, field, title, value);
        } else {
            return protocol.createNode(model, this, field, title, source.hasField(field), source.getValue(field));
        }
    }
    
    public final boolean isRepeatedNode() {
        if (parentNode != null && parentNode instanceof MessageListNodeBase) {
            return true;
        } else {
            return false;
        }
    }
    
    public final boolean isMapNode() {
        if (parentNode != null && parentNode instanceof ProtocolBuffersEntryNode) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * A list item or map value is handed to its container to clear; any other message node is
     * reset in place by refresh.
     */
    @Override
    public final void load() {
        if (isMapNode()) {
            ((ProtocolBuffersEntryNode)parentNode).clearEntry(this);
        } else if (isRepeatedNode()) {
            ((MessageListNodeBase)parentNode).clearItem(this);
        } else {
            refresh();
        }
    }
    
    /**
     * Rebuilding from the type's default instance leaves every child unset and drops any
     * unknown-field node. markDirty makes later rebuilds use these cleared children instead of the
     * original message.
     */
    @Override
    public final void refresh() {
        set = false;
        // Clear the field by rebuilding the node
        setChildren(buildChildren(DynamicMessage.getDefaultInstance(messageDescriptor)));
        markDirty();
        if (parentNode != null) {
            parentNode.refreshSummary();
        }
        summary = computeSummary();
        protocol.fireStructureChanged(this, getMessage());
    }
    
    /**
     * Before any edit the answer comes from the original message; after one, it depends on whether
     * the last child is still the unknown-field node.
     */
    public final boolean hasUnknownFields() {
        if (modified) {
            final TreeNode2[] children = getChildren();
            final int unknownFieldNodeIndex = children.length - 1;
            return unknownFieldNodeIndex >= 0 && children[unknownFieldNodeIndex] instanceof UnknownFieldNode2;
        } else {
            if (!message.getUnknownFields().asMap().isEmpty()) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    public final void removeUnknownFields() {
        final TreeNode2[] children = getChildren();
        final int unknownFieldNodeIndex = children.length - 1;
        if (unknownFieldNodeIndex >= 0 && children[unknownFieldNodeIndex] instanceof UnknownFieldNode2) {
            // Example: with four children and the unknown-field node at index 3, the first three
            // are copied into a new array of length 3 and index 3 is reported removed.
            final TreeNode2[] newChildren = new TreeNode2[unknownFieldNodeIndex];
            System.arraycopy(children, 0, newChildren, 0, unknownFieldNodeIndex);
            setChildren(newChildren);
            markDirty();
            
            protocol.removeItem(this, getMessage(), new int[] {unknownFieldNodeIndex}, new Object[] {children[unknownFieldNodeIndex]});
        }
    }
    
    @Override
    public final void clearOneofSiblings(final OneofDescriptor oneof, final FieldDescriptor field) {
        // Example: for oneof {a, b, c} with b just set, any set children for a and c are refreshed
        // to clear them, and b is left alone.
        final Set<FieldDescriptor> siblings = new HashSet<FieldDescriptor>();
        for (FieldDescriptor sibling : oneof.getFields()) {
            if (!field.equals(sibling)) {
                siblings.add(sibling);
            }
        }
        for (TreeNode2 item : getChildren()) {
            if (item instanceof FieldAccessor) {
                if (siblings.contains(((FieldAccessor)item).getDescriptor()) && ((FieldAccessor)item).isSet()) {
                    // Rebuild child to remove value
                    ((FieldAccessor)item).refresh();
                }
            }
        }
    }
    
    @Override
    public void fieldChanged(final FieldDescriptor descriptor) {
        // On the first change this node clears its oneof siblings and passes the change upward, so
        // setting a deep field marks every unset ancestor as set; later changes only refresh this
        // node's summary and stop here.
        if (!set) { // A child field changed, so this field now counts as set
            set = true;
            summary = computeSummary();
            protocol.fireNodeSet(this, getMessage());
            
            final OneofDescriptor oneof = this.descriptor.getContainingOneof();
            if (oneof != null) {
                parentNode.clearOneofSiblings(oneof, this.descriptor);
            }
            
            if (parentNode != null) {
                parentNode.fieldChanged(this.descriptor);
            }
        } else {
            final String newSummary = computeSummary();
            if (!java.util.Objects.equals(summary, newSummary)) {
                summary = newSummary;
                protocol.fireNodeChanged(this, getMessage());
            }
        }
    }
    
    @Override
    public final void refreshSummary() {
        // The viewer is notified only when the recomputed summary differs.
        String newSummary = computeSummary();
        if (!java.util.Objects.equals(summary, newSummary)) {
            summary = newSummary;
            protocol.fireSummaryChanged(this, getMessage());
        }
    }
    
    @Override
    public final void markDirty() {
        // Walks to the root, flagging each ancestor so its buildMessage rebuilds too.
        modified = true;
        if (parentNode != null) {
            parentNode.markDirty();
        }
    }
    
    /**
     * Set children are copied in through getFieldValue and unset ones cleared; unknown fields come
     * only from an unknown-field child, so they are dropped once that node is gone.
     */
    private synchronized Message buildMessage() {
        if (!modified) {
            return message;
        }
        
        final Message.Builder messageBuilder = DynamicMessage.newBuilder(messageDescriptor);
        for (TreeNode2 child : getChildren()) {
            if (child instanceof FieldAccessor) {
                final FieldDescriptor fieldDescriptor = ((FieldAccessor)child).getDescriptor();
                if (((FieldAccessor)child).isSet()) {
                    messageBuilder.setField(fieldDescriptor, getFieldValue(fieldDescriptor, (FieldAccessor)child));
                } else {
                    messageBuilder.clearField(fieldDescriptor);
                }
            } else if (child instanceof UnknownFieldNode2) {
                messageBuilder.setUnknownFields(((UnknownFieldNode2)child).getUnknownFields());
            }
        }
        return messageBuilder.build();
    }
    
    /**
     * Hook for converting a child's value before it goes into the rebuilt message; the base stores
     * it unchanged.
     */
    protected Object getFieldValue(FieldDescriptor fieldDescriptor, FieldAccessor accessor) {
        return accessor.getValue();
    }

    @Override
    public final Object getValue() {
        return buildMessage();
    }
    
    /**
     * Returns the first child accessor for the field, or null when none matches.
     */
    protected final FieldAccessor findChild(FieldDescriptor field) {
        for (TreeNode2 child : getChildren()) {
            if (child instanceof FieldAccessor && ((FieldAccessor)child).getDescriptor().equals(field)) {
                return (FieldAccessor)child;
            }
        }
        return null;
    }
    
    protected final void rebuildField(FieldDescriptor field) {
        final TreeNode2[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof FieldAccessor && ((FieldAccessor)children[i]).getDescriptor().equals(field)) {
                final TreeNode2 child = children[i];
                // The new child keeps the old title and reads its value through a NodeFieldSource
                // over this node, and the viewer is told the item at index i changed.
                children[i] = createChild(field, child.getTitle(), new NodeFieldSource(this));
                protocol.updateItem(this, getMessage(), new int[] {i}, new Object[] {children[i]});
            }
        }
    }
    
    public final void addItem() {
        // Only list items act on this; other message nodes ignore the call.
        if (isRepeatedNode()) {
            ((MessageListNodeBase)parentNode).addItem(this);
        }
    }
    
    public final void removeItem() {
        if (isRepeatedNode()) {
            ((MessageListNodeBase)parentNode).removeItem(this);
        }
    }
    
    @Override
    public final void renderIcon(final CharlesTreeCellRenderer renderer, final JComponent tree) {
        renderer.setIcon(IconLoader.loadTreeIcon("binary-message", tree));
    }
}
