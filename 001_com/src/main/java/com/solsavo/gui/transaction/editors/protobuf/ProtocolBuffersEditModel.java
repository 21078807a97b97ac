/*
 * Makes the protobuf tree table editable and applies the user's edits to the nodes. Column 2 of
 * any primitive node can be edited. Column 0 can be edited only for a primitive map-entry value or
 * a map-entry message. Key edits are checked against the parent entry's key field and then
 * applied, after which the parent list is refreshed and the selection restored. Any failure is
 * reported through the application context's error channel instead of being thrown to the table.
 */
package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.protobuf.MessageParseResult;
import com.solsavo.gui.transaction.viewers.protobuf.PrimitiveNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufListNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufTreeTableModel;
import com.solsavo.gui.transaction.viewers.protobuf.ProtocolBuffersEntryNode;

public final class ProtocolBuffersEditModel extends ProtobufTreeTableModel {
	public ProtocolBuffersEditModel(MessageParseResult messageParseResult) {
		super(messageParseResult, false);
	}

	/**
	 * Editability depends on both node type and column, and each check returns as soon as it
	 * matches. For example, a PrimitiveNode at index 2 is editable whether or not it is an entry
	 * value.
	 */
	@Override
	public final boolean isCellEditable(Object object, int index) {
		if(object instanceof PrimitiveNode && index==2) {
			return true;
		}
		if(object instanceof PrimitiveNode && ((PrimitiveNode)object).isEntryValue() && index==0) {
			return true;
		}
		if(object instanceof ProtobufMessageNode && ((ProtobufMessageNode)object).isMapEntry() && index==0) {
			return true;
		}
		return false;
	}

	@Override
	public final void setValueAt(Object value, Object object, int index) {
		// A primitive's column decides what changes: index 0 updates the map key, and index 2
		// updates the value text.
		if(object instanceof PrimitiveNode) {
			if(index == 0) {
				try {
					// If the parent is not a ProtocolBuffersEntryNode, the cast throws. The catch
					// below then reports the failure and the node is left unchanged.
					ProtocolBuffersEntryNode entryNode = (ProtocolBuffersEntryNode)((PrimitiveNode)object).getParentNode();
					ProtobufListNode listNode = entryNode;
					// Validation runs before setKey, so a key that makes validate throw is never
					// stored.
					com.xk72.protobuf.FieldValues.validate(entryNode.getKeyField(), (String)value);
					((PrimitiveNode)object).setKey((String)value);
					// restoreSelection runs after refresh so the selection is applied again to the
					// refreshed list, using the node's current selection key.
					listNode.refresh();
					listNode.restoreSelection(((PrimitiveNode)object).getSelectionKey());
				}catch (Exception e) {
					CharlesContext.getInstance().error("An error occurred updating the key value: "+e.getMessage());
				}
			}
			// Value edits need no key validation. Any exception from parsing the text is reported
			// as a value error, not a key error.
			if(index == 2) {
				try {
					((PrimitiveNode)object).setValueText((String)value);
				}catch (Exception e) {
					CharlesContext.getInstance().error("An error occurred updating the value: "+e.getMessage());
				}
			}
		}
		// A map-entry message follows the same validate, set, refresh and restore-selection
		// sequence as a primitive key.
		if(object instanceof ProtobufMessageNode && index == 0) {
			try {
				ProtocolBuffersEntryNode entryNode = (ProtocolBuffersEntryNode)((ProtobufMessageNode)object).getParentNode();
				ProtobufListNode listNode = entryNode;
				com.xk72.protobuf.FieldValues.validate(entryNode.getKeyField(), (String)value);
				((ProtobufMessageNode)object).setKey((String)value);
				listNode.refresh();
				listNode.restoreSelection(((ProtobufMessageNode)object).getSelectionKey());
			}catch (Exception e) {
				CharlesContext.getInstance().error("An error occurred updating the key value: "+e.getMessage());
			}
		}
	}

}
