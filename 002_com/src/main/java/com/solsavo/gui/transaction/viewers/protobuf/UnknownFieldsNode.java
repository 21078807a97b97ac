/*
 * Tree node for a message's unknown fields. Its text is the whole set printed in protobuf text
 * format, and it builds one child per field number lazily. It has two names: the one passed to the
 * base class names it in the tree, and the second is returned as its title.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.UnknownFieldSet.Field;

import java.util.Map;
import java.util.Objects;

import lombok.Getter;

public final class UnknownFieldsNode extends AbstractViewerNode {

	@Getter
	private final UnknownFieldSet fields;
	private final String name;

	private ProtobufTreeModel factory2;

	public UnknownFieldsNode(ProtobufTreeModel tree, ViewerNode parent, String name1, String name2, UnknownFieldSet fields) {
		
		super(tree, parent, name1);
		this.factory2 = Objects.requireNonNull(tree);
		this.name = name2;
		this.fields = fields;
	}

	@Override
	public final String getSummary() {
		return null;
	}

	@Override
	public final String getText() {
		return TextFormat.printer().printToString(fields);
	}

	@Override
	public final boolean isEditable() {
		return false;
	}

	@Override
	public final int getChildCount() {
		// createChildren sizes its array from this count, so both must read the same map of field
		// numbers.
		return fields.asMap().size();
	}

	@Override
	protected final ViewerNode[] createChildren() {
		ViewerNode[] result;
		result = new ViewerNode[getChildCount()];
		int i = 0;
		for(Map.Entry entry: fields.asMap().entrySet()) {
			// Each child is named by its field number as text; field 7 becomes "7".
			result[i++] = new UnknownFieldNode(factory2, this, String.valueOf(entry.getKey()), (Field) entry.getValue());
		}
		return result;
	}

	@Override
	public final void refresh() {
		AbstractViewerNode parent;
		// Refresh only updates a parent list node's value; with any other parent it does nothing.
		if((parent = getParent()) instanceof ListNode)
			((ListNode) parent).refreshValue();
	}

	@Override
	public final String getTitle() {
		return name;
	}

}
