/*
 * Tree node for one protobuf message. On request, its children are built from the original
 * message: one child per declared field, one per registered extension, and an unknown-fields node
 * last when there are unknown fields. createChild picks a map node, a repeated list node or a
 * model-typed node for each field. Once clearChildren runs, the modified flag is set here and in
 * every ancestor, and buildMessage then rebuilds the value from the children instead of the
 * original message. The selection callbacks recompute cachedText, fire model change events and
 * pass the selection up the parent chain.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.lib.tree.CellDecorator;
import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.utils.IconLoader;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.lanrolia.protobuf.ExtensionIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;

/** Represents an {@link com.google.protobuf.Descriptors.FieldDescriptor.Type#MESSAGE} field, or a {@link com.google.protobuf.Descriptors.FieldDescriptor.JavaType#MESSAGE} field */
public class MessageNode extends AbstractProtobufNode implements CellDecorator, ProtocolBuffersNodeListener, ProtobufFieldSource {

    protected final Descriptors.FieldDescriptor field;

    /**
     * The message type, taken from the message itself, so the constructor needs a non-null
     * message.
     */
    private final Descriptors.Descriptor descriptor;

    private final Message message;

    /**
     * specifies that one or more of the fields of this node has been modified.
     * when true we can't use the message object
     * to return the current values (for example for printing with
     * {@link TextFormat}) and instead we look at the value in all the children
     * of the node
     */
    private boolean modified = false;

    /**
     * Starts as the constructor's repeated argument and is what isRepeated returns.
     * onFieldSelected sets it and refresh clears it. While it is true, the base computeText
     * returns null.
     */
    private boolean absent;

    /**
     * When null, getText falls back to printing the current message with TextFormat.
     */
    private String cachedText;

    /**
     * Looked up once at construction, so extensions registered later don't appear as children of
     * this node.
     */
    private final List<ExtensionRegistry.ExtensionInfo> extensions;

    /**
     * May be null. Each use either checks for null or tests the parent's type first.
     */
    protected final ProtocolBuffersNodeListener parent2;

    private final ExtensionIndex registry;

    private ProtobufTreeModel model;

    public MessageNode(final ProtobufTreeModel model, final ExtensionIndex registry, final ProtocolBuffersNodeListener parent, final Descriptors.FieldDescriptor field, final String label, final boolean repeated, final Message message) {
        super(Objects.requireNonNull(model), parent, label);
        this.model = model;
        this.registry = registry;
        this.parent2 = parent;
        this.field = field;
        this.absent = repeated;
        this.message = message;

        this.descriptor = message.getDescriptorForType();
        this.extensions = registry.getExtensions(this.descriptor);
    }

    public final void refreshText() {
        cachedText = computeText();
    }

    /**
     * Subclasses override this. Returning null makes getText print the message; otherwise the base
     * text is "<empty>".
     */
    protected String computeText() {
        if (absent) {
            return null;
        }
        return "<empty>";
    }

    @Override
    public final String getFullName() {
        return descriptor.getFullName();
    }

    @Override
    public final String getText() {
        if (cachedText != null) {
            return cachedText;
        }
        return TextFormat.printer().printToString(buildMessage());
    }

    @Override
    public final boolean isEditable() {
        return false;
    }

    @Override
    public final int getChildCount() {
        return getChildren().length;
    }

    /**
     * {@inheritDoc}
     * <p>
     * when the field isn't set and the model asks for it, no children are
     * built from the message
     */
    @Override
    protected final ProtobufNode[] createChildren() {
        // Otherwise the children come from the original message, not from any edits.
        if (!absent && model.getShowRoot()) {
            return ProtobufTreeModel.EMPTY_NODES;
        }
        return buildChildren(message);
    }

    /**
     * The order matters: declared fields first, then extensions, then unknown fields last.
     * hasUnknownFields and discardUnknownFields only look at the last child.
     */
    private ProtobufNode[] buildChildren(final Message message) {
        final List<ProtobufNode> processed = new ArrayList<>();
        final MessageFieldAccessor accessor = new MessageFieldAccessor(this, message);
        final List<Descriptors.FieldDescriptor> fields = descriptor.getFields();
        for (final Descriptors.FieldDescriptor field3 : fields) {
            processed.add(createChild(field3, field3.getName(), accessor));
        }
        for (final ExtensionRegistry.ExtensionInfo extensionInfo : extensions) {
            // Extension labels use the full name in brackets, as in "[pkg.ext]".
            final String value3 = "[" + extensionInfo.descriptor.getFullName() + "]";
            processed.add(createChild(extensionInfo.descriptor, value3, accessor));
        }
        if (!message.getUnknownFields().asMap().isEmpty()) {
            processed.add(new UnknownFieldsNode(model, this, "Unknown fields", "Unknown Field Set", message.getUnknownFields()));
        }
        return processed.toArray(new ProtobufNode[processed.size()]);
    }

    protected ProtobufNode createChild(final Descriptors.FieldDescriptor field, final String label, final MessageAccessor accessor) {
        // A map entry type must have non-repeated key and value fields and at most two fields. Any
        // other shape, or any runtime error while reading the entries, falls through to the
        // repeated-field handling below.
        if (field.isMapField()) {
            try {
                final Descriptors.Descriptor value1 = field.getMessageType();
                final Descriptors.FieldDescriptor value2 = value1.findFieldByName("key");
                final Descriptors.FieldDescriptor value3 = value1.findFieldByName("value");
                if (value2 == null || value3 == null || value2.isRepeated() || value3.isRepeated() || value1.getFields().size() > 2) {
                    throw new IllegalStateException("Doesn't appear to be a map field");
                }
                final List<KeyValuePair> entries = new ArrayList<>();
                if (accessor.getCount(field) > 0) {
                    for (final Message message : (List<Message>) accessor.getValue(field)) {
                        // A key or value missing from an entry takes its descriptor's default, so
                        // every entry yields a pair.
                        final Object key = message.hasField(value2) ? message.getField(value2) : value2.getDefaultValue();
                        final Object value = message.hasField(value3) ? message.getField(value3) : value3.getDefaultValue();
                        entries.add(new KeyValuePair(key, value));
                    }
                }
                return new ProtobufMessageNode(model, registry, this, field, value2, value3, label, entries);
            } catch (RuntimeException ignored) {
                // not a usable map entry type, show it as a plain field instead
            }
        }
        if (field.isRepeated()) {
            // A count of 0 gives an empty list without calling getValue on the accessor.
            final List list = accessor.getCount(field) == 0 ? Collections.emptyList() : (List) accessor.getValue(field);
            return new RepeatedFieldListNode(model, registry, this, field, label, list);
        } else {
            // Singular fields go to the model, which picks the node type from the field and the
            // set flag.
            return model.createTypedNode(registry, this, field, label, accessor.isSet(field), accessor.getValue(field));
        }
    }

    public final boolean isRepeatedParent() {
        if (parent2 != null) {
            if (parent2 instanceof RepeatedFieldListNode) {
                return true;
            }
        }
        return false;
    }

    public final boolean isMapParent() {
        if (parent2 != null) {
            if (parent2 instanceof ProtobufMessageNode) {
                return true;
            }
        }
        return false;
    }

    /**
     * A map parent is checked before a repeated parent, so each parent type refreshes its own
     * entry. A node with neither parent type refreshes itself.
     */
    @Override
    public final void refreshFromParent() {
        if (isMapParent()) {
            ((ProtobufMessageNode) parent2).refreshEntry(this);
        } else if (isRepeatedParent()) {
            ((RepeatedFieldListNode) parent2).refreshItem(this);
        } else {
            refresh();
        }
    }

    /**
     * Children are rebuilt from the default instance, so every field starts out unset.
     * clearChildren then marks this node and all its ancestors modified, which makes each
     * buildMessage use the children. The text is recomputed after absent is cleared, so the base
     * node shows "<empty>".
     */
    @Override
    public final void refresh() {
        absent = false;
        setChildren(buildChildren(DynamicMessage.getDefaultInstance(descriptor)));
        clearChildren();
        if (parent2 != null) {
            parent2.onSelectionCleared();
        }
        cachedText = computeText();
        model.fireStructureChanged(this, getPath(), null, null);
    }

    /**
     * Before any modification the original message decides. After that, only a trailing
     * UnknownFieldsNode counts.
     */
    public final boolean hasUnknownFields() {
        if (modified) {
            final ProtobufNode[] children = getChildren();
            return children.length > 0 && children[children.length - 1] instanceof UnknownFieldsNode;
        }
        return !message.getUnknownFields().asMap().isEmpty();
    }

    /**
     * Needs at least one child. The removal event reports the old last index; for example, with 5
     * children it removes index 4.
     */
    public final void discardUnknownFields() {
        final ProtobufNode[] children = getChildren();
        if (children[children.length - 1] instanceof UnknownFieldsNode) {
            final ProtobufNode[] newChildren = new ProtobufNode[children.length - 1];
            System.arraycopy(children, 0, newChildren, 0, newChildren.length);
            setChildren(newChildren);
            clearChildren();
            model.fireNodesRemoved(this, getPath(), new int[]{newChildren.length}, new Object[]{children[children.length - 1]});
        }
    }

    /**
     * Refreshes every other member of the oneof whose isRepeated is true. For example, selecting b
     * in oneof {a, b, c} refreshes a and c if they are set.
     */
    @Override
    public final void onOneofFieldSelected(final Descriptors.OneofDescriptor oneof, final Descriptors.FieldDescriptor field) {
        final Set<Descriptors.FieldDescriptor> oneofFieldsToRefresh = new HashSet<>();
        for (final Descriptors.FieldDescriptor current : oneof.getFields()) {
            if (!field.equals(current)) {
                oneofFieldsToRefresh.add(current);
            }
        }

        for (final ProtobufNode child : getChildren()) {
            if (child instanceof ProtobufFieldSource) {
                if (oneofFieldsToRefresh.contains(((ProtobufFieldSource) child).getDescriptor()) && ((ProtobufFieldSource) child).isRepeated()) {
                    ((ProtobufFieldSource) child).refresh();
                }
            }
        }
    }

    /**
     * The first selection sets absent, updates the text and notifies the parent: first about the
     * oneof, if the field has one, then about the field itself. Later calls only refresh the text,
     * and fire an event only when the text changed.
     */
    @Override
    public void onFieldSelected(final Descriptors.FieldDescriptor field) {
        if (!absent) {
            absent = true;
            cachedText = computeText();
            model.fireNodesChanged(this, getPath());
            Descriptors.OneofDescriptor oneofDescriptor = this.field.getContainingOneof();
            if (oneofDescriptor != null) {
                parent2.onOneofFieldSelected(oneofDescriptor, this.field);
            }
            if (parent2 != null) {
                parent2.onFieldSelected(this.field);
            }
        } else {
            final String value = computeText();
            if (!Objects.equals(cachedText, value)) {
                cachedText = value;
                model.fireNodesChanged(this, getPath());
            }
        }
    }

    /**
     * An event fires only when the recomputed text differs from the cached one.
     */
    @Override
    public final void onSelectionCleared() {
        final String currentText = computeText();
        if (!Objects.equals(cachedText, currentText)) {
            cachedText = currentText;
            model.fireNodesChanged(this, getPath());
        }
    }

    /**
     * Walks up to the root, so every ancestor stops returning its original message and rebuilds
     * from its children.
     */
    @Override
    public final void clearChildren() {
        modified = true;
        if (parent2 != null) {
            parent2.clearChildren();
        }
    }

    /**
     * Children whose isRepeated is true have their value set through getFieldValue. The other
     * children's fields are cleared, and an UnknownFieldsNode puts its unknown fields back.
     */
    private synchronized Message buildMessage() {
        if (!modified) {
            return message;
        }
        final Message.Builder value = DynamicMessage.newBuilder(descriptor);
        for (final ProtobufNode child : getChildren()) {
            if (child instanceof ProtobufFieldSource) {
                final Descriptors.FieldDescriptor value2 = ((ProtobufFieldSource) child).getDescriptor();
                if (((ProtobufFieldSource) child).isRepeated()) {
                    value.setField(value2, getFieldValue(value2, (ProtobufFieldSource) child));
                } else {
                    value.clearField(value2);
                }
            } else if (child instanceof UnknownFieldsNode) {
                value.setUnknownFields(((UnknownFieldsNode) child).getUnknownFields());
            }
        }
        return value.build();
    }

    /**
     * allows subclasses to translate field values in to the correct Protocol Buffers objects
     */
    protected Object getFieldValue(final Descriptors.FieldDescriptor field, final ProtobufFieldSource node) {
        return node.getValue();
    }

    /**
     * Linear search that returns the first child whose descriptor equals the field, or null when
     * none does.
     */
    protected final ProtobufFieldSource findChild(final Descriptors.FieldDescriptor field) {
        for (final ProtobufNode child : getChildren()) {
            if (child instanceof ProtobufFieldSource) {
                if (((ProtobufFieldSource) child).getDescriptor().equals(field)) {
                    return (ProtobufFieldSource) child;
                }
            }
        }
        return null;
    }

    /**
     * The new child is built through a NodeValueSource, so it reads the current values of the
     * existing children. It is written into the array returned by getChildren at the same index,
     * and a change event fires for that index.
     */
    protected final void replaceChild(final Descriptors.FieldDescriptor field) {
        final ProtobufNode[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            final ProtobufNode child = children[i];
            if (child instanceof ProtobufFieldSource) {
                if (((ProtobufFieldSource) child).getDescriptor().equals(field)) {
                    final ProtobufNode newNode = createChild(field, child.getLabel(), new NodeValueSource(this));
                    children[i] = newNode;
                    model.fireNodesChanged(this, getPath(), new int[]{i}, new Object[]{newNode});
                }
            }
        }
    }

    /**
     * appendItem and removeItem do nothing unless the parent is a RepeatedFieldListNode.
     */
    public final void appendItem() {
        if (isRepeatedParent()) {
            ((RepeatedFieldListNode) parent2).appendItem(this);
        }
    }

    public final void removeItem() {
        if (isRepeatedParent()) {
            ((RepeatedFieldListNode) parent2).removeItem(this);
        }
    }

    @Override
    public final void decorate(final CharlesTreeCellRenderer ctcr, final JComponent tree) {
        ctcr.setIcon(IconLoader.loadTreeIcon("binary-message", tree));
    }

    @Override
    public final Descriptors.FieldDescriptor getDescriptor() {
        return field;
    }

    @Override
    public final boolean isRepeated() {
        return absent;
    }

    @Override
    public final String getCachedText() {
        return cachedText;
    }

    /**
     * Returns the original message until the node is modified, and a rebuilt message after that.
     */
    @Override
    public final Object getValue() {
        return buildMessage();
    }

}
