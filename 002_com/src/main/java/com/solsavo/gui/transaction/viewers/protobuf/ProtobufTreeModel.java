/*
 * Builds the tree-table model for a parsed protobuf payload. A truncated result gets a list-node
 * root over all messages; otherwise createField builds the root from the first message.
 * createField sends Any, Duration and Timestamp messages to dedicated nodes, other messages to
 * generic list nodes, and non-message values to leaf value nodes. Labels, child access and counts
 * are forwarded to the ViewerNode objects themselves. Type lookups go to a DescriptorIndex built
 * from the parse result's source.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.transaction.viewers.lib.PropertyTreeTableModel;
import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.JavaType;
import com.google.protobuf.Descriptors.FieldDescriptor.Type;
import com.google.protobuf.Duration;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.Timestamp;
import com.xk72.protobuf.ProtobufContext;

public class ProtobufTreeModel extends PropertyTreeTableModel {

	public static final ViewerNode[] EMPTY_NODES = new ViewerNode[0];
	/**
	 * Resolves a type name plus raw bytes into a message for lookup.
	 */
	private final DescriptorIndex factory;
	private final boolean flatRoot;

	protected final AbstractViewerNode createField(ProtobufContext context, ProtobufFieldContainer parent, FieldDescriptor field, String name) {
		// For message fields, a new field is present and holds an empty dynamic message of the
		// field's type. For other fields, it holds the field's protobuf default value.
		return createField(context, parent, field, name, true, (field.getJavaType() == JavaType.MESSAGE ? DynamicMessage.getDefaultInstance(field.getMessageType()) : com.xk72.protobuf.ProtobufDefaults.getDefaultValue(field)));
	}

	protected final AbstractViewerNode createField(ProtobufContext context, ProtobufFieldContainer parent, FieldDescriptor field, String name, boolean present, Object value) {
		ListNode node;
		// Types are matched by full name rather than descriptor identity, so dynamically parsed
		// Any, Duration or Timestamp messages still match.
		if (value instanceof Message) {
			Message message = (Message) value;
			// Well-known types get dedicated nodes
			if (message.getDescriptorForType().getFullName().equals(Any.getDescriptor().getFullName())) {
				node = new AnyValueNode(this, context, parent, field, name, present, message);
			} else {
				if (message.getDescriptorForType().getFullName().equals(Duration.getDescriptor().getFullName())) {
					node = new DurationValueNode(this, context, parent, field, name, present, message);
				} else {
					if (message.getDescriptorForType().getFullName().equals(Timestamp.getDescriptor().getFullName())) {
						node = new TimestampViewer(this, context, parent, field, name, present, message);
					} else {
						node = new ListNode(this, context, parent, field, name, present, message);
					}
				}
			}
			// initialize runs here, after construction, so any subclass fields are already set
			// when it runs.
			node.initialize();
			return node;
		}
		return new ProtobufValueNode(this, parent, field, name, present, value);
	}

	/**
	 * For example, an enum field gives "Enum pkg.Color", a message field gives its full message
	 * name, and an int32 field gives "int32".
	 */
	private static String getTypeName(FieldDescriptor field) {
		Type type = field.getType();
		if (type == Type.ENUM) {
			return "Enum " + field.getEnumType().getFullName();
		}
		if (type == Type.MESSAGE) {
			return field.getMessageType().getFullName();
		}
		return field.getType().name().toLowerCase();
	}

	public ProtobufTreeModel(ProtobufParseResult result) {
		this(result, true);
	}

	protected ProtobufTreeModel(ProtobufParseResult result, boolean flatRoot) {
		// The root is assigned afterwards because building it needs this model and the index, and
		// neither is available during the super call.
		super(null);
		this.factory = new DescriptorIndex(result.getSource());
		this.flatRoot = flatRoot;
		ProtobufParseResult parseResult = result;
		ProtobufTreeModel model = this;
		// The non-truncated root has no parent and no field descriptor, and takes an empty name.
		this.root = parseResult.isTruncated() ? new DelimitedMessageListNode(model, parseResult.getContext(), "", parseResult.getDescriptor(), parseResult.getMessages()) : model.createField(parseResult.getContext(), null, null, "", true, parseResult.getFirstMessage());
	}

	protected final boolean isFlatRoot() {
		return this.flatRoot;
	}

	@Override
	protected final String getNodeLabel(Object node) {
		String title = ((ViewerNode) node).getTitle();
		// Nodes without a title fall back to the superclass label.
		if (title == null) {
			return super.getNodeLabel(node);
		}
		return title;
	}

	@Override
	protected final Object getChildren(Object node) {
		return ((ViewerNode) node).getSummary();
	}

	@Override
	public boolean isLeaf(Object node) {
		return ((ViewerNode) node).isEditable();
	}

	@Override
	protected final Object getChild2(Object node, int index) {
		return ((ViewerNode) node).getChild(index);
	}

	@Override
	protected final int getChildCount3(Object node) {
		return ((ViewerNode) node).getChildCount();
	}

	/**
	 * Delegates to the descriptor index.
	 */
	public final MessageWithConfig lookup(String typeName, ByteString bytes) {
		return this.factory.lookup(typeName, bytes);
	}

}
