package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.transaction.viewers.lib.PropertyTreeTableModel;
import com.xk72.json.OrderedJsonObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree table model over JSON nodes. The root is built by createNode with no parent, so a primitive
 * root gets wrapped.
 */
public class JSONTreeTableModel extends PropertyTreeTableModel {
	
	static final Logger log = LoggerFactory.getLogger("com.solsavo.gui.transaction.viewers.json.JSONTreeTableModel");
	
	/**
	 * Returns suggested if it is non-null and unused. Otherwise it returns the first free base +
	 * number. The input keys are read in full, so the iterator is left exhausted.
	 */
	public static String makeUniqueKey(final String suggested, final Iterator<String> existing) {
		final Set<String> names = new HashSet<>();
		while (existing.hasNext()) {
			names.add(existing.next());
		}
		// For example: null gives "new_prop_0", "a" gives "a_0", "item_3" gives "item_4", and
		// "item_x" gives "item_x_0".
		if (suggested == null || names.contains(suggested)) {
			final String base;
			int offset = 0;
			if (suggested == null) {
				base = "new_prop_";
			} else {
				final int i = suggested.lastIndexOf('_');
				if (i < 0) {
					base = suggested + '_';
				} else {
					try {
						offset = Integer.parseInt(suggested.substring(i + 1)) + 1;
					} catch (NumberFormatException e) {// okay can't parse any offset, could be because the _ wasn't part of a number i guess
						// just leave it 0
					}
					// A parsed suffix that yields 0, such as "item_-1", is treated as unparsed,
					// which gives "item_-1_0".
					base = offset == 0 ? suggested + '_' : suggested.substring(0, i + 1);
				}
			}
			// This loop always ends, because names is finite and offset keeps growing.
			while (true) {// just gotta find one unique index
				final String name = base + offset;
				if (!names.contains(name)) {
					return name;
				} else {
					offset++;
				}
			}
		} else {// suggestion was unique
			return suggested;
		}
	}
	
	static JSONNode[] emptyNodes = new JSONNode[0];
	
	/**
	 * Creates a new JSONTreeTableModel instance.
	 * 
	 * @param content
	 *            one of JSONObject, JSONArray, or a primitive value
	 */
	public JSONTreeTableModel(final Object content) {
		super(null);
		root = createNode(null, -1, null, content);
	}
	
	/**
	 * The tree structure change event lets listeners reload the whole tree from the new root.
	 */
	public final void setRoot(final Object content) {
		root = createNode(null, -1, null, content);
		fireStructureChanged(root, new Object[] { root }, null, null);
	}
	
	@Override
	protected String getNodeLabel(final Object node) {
		return ((JSONNode) node).getTypeName();
	}
	
	@Override
	protected Object getNodeValue(final Object node) {
		return ((JSONNode) node).getValue();
	}
	
	@Override
	protected Object getChildAt(final Object parent, final int index) {
		return ((JSONNode) parent).getChildNode(index);
	}
	
	@Override
	public boolean isLeaf(final Object node) {
		// A PrimitiveValueNode counts as a non-leaf so that its single "value" child is shown
		// beneath it.
		return !(node instanceof ObjectNode || node instanceof ArrayNode || node instanceof PrimitiveValueNode);
	}
	
	/**
	 * Containers are checked before the root test, so a root object or array is never wrapped. A
	 * root null goes to PrimitiveValueNode, not NullNode. Any JSONObject must be an
	 * OrderedJsonObject, or the cast fails.
	 */
	protected final JSONNode createNode(final JSONNode parent, final int index, final String key, final Object value) {
		final JSONNode node;
		if (value instanceof JSONObject) {
			node = new ObjectNode(this, key, (OrderedJsonObject) value, parent, index);
		} else if (value instanceof JSONArray) {
			node = new ArrayNode(this, key, (JSONArray) value, parent, index);
		} else if (parent == null) {// hack to wrap the root node so we can treat primitives as leaves
			node = new PrimitiveValueNode(this, value);
		} else if (value == JSONObject.NULL) {
			node = new NullNode(this, key, value, parent, index);
		} else {
			node = new ValueNode(this, key, super.getNodeLabel(value), value, parent, index);
		}
		return node;
	}
	
	@Override
	protected int countChildren(final Object parent) {
		return ((JSONNode) parent).getChildCount();
	}
}
