package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.protobuf.MessageNode;
import com.solsavo.gui.transaction.viewers.protobuf.ParseResult;
import com.solsavo.gui.transaction.viewers.protobuf.PrimitiveNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufTreeModel;

/**
 * The tree of the protobuf editor: values are edited in column 2, the keys of map entries in
 * column 0.
 */
public final class ProtobufEditorTreeModel extends ProtobufTreeModel {

	public ProtobufEditorTreeModel(final ParseResult messageInfo) {
		super(messageInfo, false);
	}

	@Override
	public final boolean isCellEditable(final Object node, final int column) {
		// Values (column 2) are always editable; keys (column 0) only where the node is a map entry.
		if (node instanceof PrimitiveNode && column == 2) return true;
    	else
    	if (node instanceof PrimitiveNode && ((PrimitiveNode)node).getParent() instanceof ProtobufMessageNode && column == 0) return true;
    	else
    	if (node instanceof MessageNode && ((MessageNode)node).isMapParent() && column == 0) return true;
    	else
    		return false;
	}

	@Override
	public final void setValueAt(final Object value, final Object node, final int column) {
		if (node instanceof PrimitiveNode) {
			if (column == 0) {
				try {
					// The new key is checked against the key type before anything changes.
					final ProtobufMessageNode parent = (ProtobufMessageNode)((PrimitiveNode)node).getParent();
					parent.setKey((PrimitiveNode)node, (String)value);
				} catch (final Exception e) {
					CharlesContext.getInstance().error("An error occurred updating the key value: " + e.getMessage());
				}
			}
	    	if (column == 2) {
	    		try {
	    			((PrimitiveNode)node).setValue((String)value);
	    		} catch (final Exception e) {
	    			CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
	    		}
	    	}
			
		}
		if (node instanceof MessageNode && column == 0) {
			try {
				final ProtobufMessageNode parent = (ProtobufMessageNode)((MessageNode)node).getParent();
				parent.setKey((MessageNode)node, (String)value);
			} catch (final Exception e) {
				CharlesContext.getInstance().error("An error occurred updating the key value: " + e.getMessage());
			}
		}
	}

}
