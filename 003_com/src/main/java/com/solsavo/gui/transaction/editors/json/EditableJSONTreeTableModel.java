/*
 * Makes the JSON tree table editable and writes each committed edit through to the JSON data
 * behind the nodes. A key edit renames the property in the parent object and relabels the node. A
 * value edit parses the trimmed text as JSON, stores it in the parent object, array or primitive
 * holder, and rebuilds the parent's cached child. Failures in either branch are logged and shown
 * to the user as an error message instead of being thrown to the table.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.json.JsonArrayNode;
import com.solsavo.gui.transaction.viewers.json.JsonNode;
import com.solsavo.gui.transaction.viewers.json.JsonObjectNode;
import com.solsavo.gui.transaction.viewers.json.JsonPrimitiveNode;
import com.solsavo.gui.transaction.viewers.json.JsonTreeTableModel;
import com.solsavo.gui.transaction.viewers.json.JsonValueNode;
import com.xk72.json.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EditableJSONTreeTableModel extends JsonTreeTableModel {

	private static final Logger logger = LoggerFactory.getLogger(EditableJSONTreeTableModel.class);
	
	public EditableJSONTreeTableModel(Object root) {
		super(root);
	}
	
	@Override
	public final boolean isCellEditable(Object node, int column) {
		// Column 0 is the key. Only members of an object have a renamable key, so array elements
		// and the root (whose parent is not an object) stay read-only.
		if (column == 0) {
			return ((JsonNode)node).getParent() instanceof JsonObjectNode;
		}

		// Value nodes can be edited in column 2 and containers cannot; every other column is
		// read-only.
		if (column == 2 && node instanceof JsonValueNode) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public final void setValueAt(Object value, Object node, int column) {
		String stringValue = ((String) value).trim();
		
		if (column == 0) {
			
			try {
				// A key that is blank after trimming is rejected before anything changes.
				if ("".equals(stringValue)) {
					throw new IllegalArgumentException("Key values must not be empty");
				}
				
				JsonNode jsonNode = (JsonNode) node;
				JsonNode parent = jsonNode.getParent();
				int index = jsonNode.getIndex();
				
				if (!(parent instanceof JsonObjectNode)) {
					throw new Exception("A parent node must be an ObjectNode");
				}
				
				// An unchanged label skips the rename, but the change event below still fires.
				if (!jsonNode.getLabel().equals(stringValue)) {
					JsonUtils.renameKey(((JsonObjectNode)parent).getObject(), jsonNode.getLabel(), stringValue);
					jsonNode.setLabel(stringValue);
				}
				
				fireNodesChanged(parent, parent.getPath(), new int[] { index }, new JsonNode[] { jsonNode });
			} catch (Exception exception) {
				logger.warn(exception.toString(), exception);
				CharlesContext.getInstance().error("An error occurred changing the name: " + exception.getMessage());
			}
		}
		
		if (node instanceof JsonValueNode && column == 2) {
			try {
				// Parsing comes first, so text that is not valid JSON fails before the parent is
				// modified.
				Object jsonValue = JsonUtils.parseValue(stringValue);
				JsonNode jsonNode = (JsonValueNode) node;
				JsonNode parent = jsonNode.getParent();
				int index = jsonNode.getIndex();
				
				if (parent instanceof JsonObjectNode) {
					((JsonObjectNode)parent).getObject().putValue(jsonNode.toString(), index, jsonValue);
				} else if (parent instanceof JsonArrayNode) {
					((JsonArrayNode)parent).getArray().put(index, jsonValue);
				} else if (parent instanceof JsonPrimitiveNode) {
					((JsonPrimitiveNode)parent).setValue(jsonValue);
				} else {
					throw new Exception("A parent node must be either an ObjectNode or ArrayNode");
				}
				
				// Clearing and re-fetching the child gives listeners a node built from the new
				// value, not the old node.
				parent.clearChild(index);
				JsonNode updatedChild = parent.getChild(index);
				
				fireNodesChanged(parent, parent.getPath(), new int[] { index }, new JsonNode[] { updatedChild });
			} catch (Exception exception) {
				logger.warn(exception.toString(), exception);
				CharlesContext.getInstance().error("An error occurred updating the value: " + exception.getMessage());
			}
		}
	}
}
