package com.solsavo.gui.transaction.viewers.json;

import java.util.HashSet;
import java.util.Iterator;

import lombok.Generated;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.solsavo.gui.transaction.viewers.lib.ValueTreeTableModel;
import com.xk72.json.OrderedJsonObject;

public class JSONTreeTableModel extends ValueTreeTableModel {

	@Generated
	static final Logger logger = LoggerFactory.getLogger(JSONTreeTableModel.class.getName());
	private static final JsonTreeNode[] TERMINAL_NODES_ARRAY = new JsonTreeNode[0];

	public static String uniqueName(String name, Iterator<String> keys) {
		HashSet<String> keyLookup = new HashSet<String>();
		while (keys.hasNext()) {
			keyLookup.add(keys.next());
		}
		if (name == null || keyLookup.contains(name)) {
			String base = null;
			int i = 0;
			if (name == null) {
				base = "new_prop_";
			} else {
				int pos = name.lastIndexOf('_');
				if (pos < 0) {
					base = name + "_";
				} else {
					try {
						i = Integer.parseInt(name.substring(pos + 1)) + 1;
					} catch (NumberFormatException e) {
					}
					if (i == 0)
						base = name + "_";
					else
						base = name.substring(0, pos + 1);
				}
			}
			name = base + i;
			while (keyLookup.contains(name)) {
				i++;
				name = base + i;
			}
		}
		return name;
	}

	public JSONTreeTableModel(Object data) {
		super(null);
		this.root = createNode(null, -1, null, data);
	}

	public final void setRoot(Object data) {
		this.root = createNode(null, -1, null, data);
		this.fireStructureChanged(this.root, new Object[] { this.root }, null, null);
	}

	@Override
	protected String getTypeName(Object n) {
		JsonTreeNode node = (JsonTreeNode) n;
		return node.getTypeName();
	}

	@Override
	protected Object formatValue(Object n) {
		JsonTreeNode node = (JsonTreeNode) n;
		return node.getValue();
	}

	@Override
	protected Object getChildOf(Object n, int i) {
		JsonTreeNode node = (JsonTreeNode) n;
		return node.getChild(i);
	}

	@Override
	public boolean isLeaf(Object n) {
		if (n instanceof JsonObjectNode || n instanceof JSONArrayNode || n instanceof PrimitiveValueNode) {
			return false;
		}
		return true;
	}

	protected final JsonTreeNode createNode(JsonTreeNode parent, int index, String label, Object o) {
		if (o instanceof JSONObject) {
			return new JsonObjectNode(this, label, (OrderedJsonObject) o, parent, index);
		} else if (o instanceof JSONArray) {
			return new JSONArrayNode(this, label, (JSONArray) o, parent, index);
		} else if (parent == null) {
			return new PrimitiveValueNode(this, o);
		} else if (o == JSONObject.NULL) {
			return new NullValueNode(this, label, o, parent, index);
		} else {
			return new JSONValueNode(this, label, super.getTypeName(o), o, parent, index);
		}
	}

	@Override
	protected int getChildCountOf(Object n) {
		JsonTreeNode node = (JsonTreeNode) n;
		return node.getChildCount();
	}

	// lets the tree nodes fire the protected move notification
	static void notifyNodesMoved(JSONTreeTableModel model, Object node, Object[] path, int[] indices, Object[] children) {
		model.fireNodesChanged(node, path, indices, children, true);
	}

}
