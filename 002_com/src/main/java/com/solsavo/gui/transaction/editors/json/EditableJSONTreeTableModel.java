/*
 * Makes the JSON tree table editable by writing typed text back into the JSON data behind it. The
 * table calls isCellEditable to decide which cells accept input. It then calls setValueAt, which
 * changes either a property key (column 0) or a value (column 2) in the parent's JSON object or
 * array. Afterwards it fires a nodes-changed event for that one row so the view repaints. Failures
 * are logged and shown to the user through the application context rather than thrown to the
 * table.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.json.JSONTreeTableModel;
import com.solsavo.gui.transaction.viewers.json.PrimitiveValueNode;
import com.solsavo.gui.transaction.viewers.json.ObjectNode;
import com.solsavo.gui.transaction.viewers.json.ValueNode;
import com.solsavo.gui.transaction.viewers.json.JSONNode;
import com.solsavo.gui.transaction.viewers.json.ArrayNode;
import com.xk72.json.JsonUtils;

import lombok.extern.slf4j.Slf4j;

@SuppressWarnings("serial")
@Slf4j
public final class EditableJSONTreeTableModel extends JSONTreeTableModel {

	public EditableJSONTreeTableModel(Object root) {
		super(root);
	}

	// Keys are editable only for object properties; values only on value nodes.
	@Override
	public final boolean isCellEditable(Object node, int col) {
		// Only children of an ObjectNode have a key that can be renamed, so array elements get
		// false here.
		if (col == 0) {
			JSONNode jsonnode = (JSONNode)node;
			return jsonnode.getParent() instanceof ObjectNode;
		} else if (col == 2 && node instanceof ValueNode) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void setValueAt(Object value, Object node, int col) {
		// Input is trimmed before use, so typing "  42 " is handled as "42" and a key of only
		// spaces counts as empty.
		String newValue = ((String)value).trim();
		
		if (col == 0) {
			try {
				// An empty key goes straight to the catch below, so the user sees the error and
				// the tree is left unchanged.
				if ("".equals(newValue)) {
					throw new IllegalArgumentException("Key values must not be empty");
				}
				final JSONNode child = (JSONNode)node;
				final JSONNode parent = child.getParent();
				final int index = child.getIndex();
				if (parent instanceof ObjectNode) {
					// If the key is unchanged, the rename is skipped but the change event below
					// still fires for the row.
					if (!child.getKey().equals(newValue)) {
						JsonUtils.renameKey(((ObjectNode)parent).getJsonObject(), child.getKey(), newValue);
						child.setKey(newValue);
					}
				} else {
					throw new Exception("A parent node must be an ObjectNode");
				}
				fireNodesChanged(parent, parent.getPath(), new int[]{index}, new JSONNode[]{child});
			} catch (Exception e) {
				log.warn(e.toString(), e);
				CharlesContext.getInstance().error("An error occurred changing the name: " + e.getMessage());
			}
		}
		
		// Column 0 and column 2 can't both match, so at most one of the two edit branches runs per
		// call.
		if ((node instanceof ValueNode) && (col == 2)) {
			try {
				// Parsing comes before any change, so if it throws, nothing in the JSON has been
				// touched when the error is reported.
				Object newValueTarget = JsonUtils.parseValue(newValue);
	
				final ValueNode child = (ValueNode)node;
				final JSONNode parent = child.getParent();
				final int index = child.getIndex();
				
				// The parent's type decides where the new value is stored: object properties are
				// written under the child's string form at its index, array elements by index, and
				// a primitive parent takes the value directly.
				if (parent instanceof ObjectNode) {
					((ObjectNode)parent).getJsonObject().putAt(child.toString(), index, newValueTarget);
				} else if (parent instanceof ArrayNode) {
					((ArrayNode)parent).getJsonArray().put(index, newValueTarget);
				} else if (parent instanceof PrimitiveValueNode) {
					((PrimitiveValueNode)parent).setValue(newValueTarget);
				} else {
					throw new Exception("A parent node must be either an ObjectNode or ArrayNode");
				}
				
				// The child is reloaded and fetched again so the event carries the node built from
				// the new value, not the old one.
				parent.reloadChild(index);
				JSONNode newChild = parent.getChild(index);
				fireNodesChanged(parent, parent.getPath(), new int[]{index}, new JSONNode[]{newChild});
			} catch (Exception e) {
				log.warn(e.toString(), e);
				CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
			}
		}
	}
}
