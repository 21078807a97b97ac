package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufContainerNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufMessageFieldNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufMessageInfo;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufTreeModel;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufValueNode;

public final class ProtobufEditorTreeModel extends ProtobufTreeModel {

	public ProtobufEditorTreeModel(final ProtobufMessageInfo messageInfo) {
		super(messageInfo, Boolean.FALSE);
	}

	@Override
	public final boolean isCellEditable(final Object node, final int column) {
		// Values (column 2) are always editable; keys (column 0) only where the node allows it.
		if (node instanceof ProtobufValueNode && column == 2) return true;
    	else
    	if (node instanceof ProtobufValueNode && ((ProtobufValueNode)node).isKeyEditable() && column == 0) return true;
    	else
    	if (node instanceof ProtobufMessageFieldNode && ((ProtobufMessageFieldNode)node).isKeyEditable() && column == 0) return true;
    	else
    		return false;
	}

	@Override
	public final void setValueAt(final Object value, final Object node, final int column) {
		if (node instanceof ProtobufValueNode) {
			if (column == 0) {
				try {
					// A parent that is not a ProtobufMessageNode throws here and is reported by
					// the catch below.
					final ProtobufMessageNode parent = (ProtobufMessageNode)((ProtobufValueNode)node).getParent();
					final ProtobufContainerNode container = parent;
					// The descriptor is renamed first, so a failed rename leaves the label and
					// children unchanged.
					com.lanrolia.protobuf.DescriptorEditor.renameField(parent.getKeyDescriptor(), (String)value);
					((ProtobufValueNode)node).setLabel((String)value);
					// The children are dropped and rebuilt from the node's descriptor after the
					// rename.
					container.clearChildren();
					container.onFieldSelected(((ProtobufValueNode)node).getDescriptor());
				} catch (final Exception e) {
					CharlesContext.getInstance().error("An error occurred updating the key value: " + e.getMessage());
				}
			}
	    	if (column == 2) {
	    		try {
	    			((ProtobufValueNode)node).setValue((String)value);
	    		} catch (final Exception e) {
	    			CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
	    		}
	    	}
			
		}
		if (node instanceof ProtobufMessageFieldNode && column == 0) {
			try {
				final ProtobufMessageNode parent = (ProtobufMessageNode)((ProtobufMessageFieldNode)node).getParent();
				final ProtobufContainerNode container = parent;
				com.lanrolia.protobuf.DescriptorEditor.renameField(parent.getKeyDescriptor(), (String)value);
				((ProtobufMessageFieldNode)node).setLabel((String)value);
				container.clearChildren();
				container.onFieldSelected(((ProtobufMessageFieldNode)node).getDescriptor());
			} catch (final Exception e) {
				CharlesContext.getInstance().error("An error occurred updating the key value: " + e.getMessage());
			}
		}
	}

}
