/*
 * Presents one JSON object as a tree node whose children are its entries, taken by position from
 * the object's key names and built lazily through the model's createNode. Insert methods write
 * into the object first, then fire an insertion event so views fetch the fresh child.
 */
package com.solsavo.gui.transaction.viewers.json;

import org.json.JSONException;

import com.xk72.json.JsonUtils;
import com.xk72.json.OrderedJsonObject;

public final class JsonObjectNode extends JsonTreeNode {
	private final OrderedJsonObject object;
	private JSONTreeTableModel model;

	public JsonObjectNode(JSONTreeTableModel model, String label, OrderedJsonObject object, JsonTreeNode parent, int index) {
		super(model, label, parent, index);
		this.model = model;
		this.object = object;
	}

	public final OrderedJsonObject getObject() {
		return this.object;
	}

	@Override
	public final String getDisplayValue() {
		return JsonUtils.toJsonString(this.object);
	}

	@Override
	public final String getTypeName() {
		return "Object [" + this.object.length() + "]";
	}

	@Override
	public final Object getValue() {
		return null;
	}

	@Override
	public final int getChildCount() {
		return this.object.length();
	}

	@Override
	public final JsonTreeNode createChild(int i) {
		try {
			// Child i is the entry whose key is at position i of names(). A JSONException is
			// logged and gives a null child, which getChild leaves uncached and retries on a later
			// call.
			String key = (String) this.object.names().get(i);
			Object value = this.object.get(key);
			return this.model.createNode(this, i, key, value);
		} catch (JSONException e) {
			JSONTreeTableModel.logger.warn(e.toString(), e);
			return null;
		}
	}

	public final void addProperty(Object delta) {
		if (delta != null) {
			// The old length is reported as the new child's index, so the added key is expected at
			// the end. uniqueName with a null name picks "new_prop_0" or the next free number.
			int l = this.object.length();
			String key = JSONTreeTableModel.uniqueName(null, this.object.keys());
			this.object.put(key, delta);
			this.model.fireNodesInserted(this, this.getPath(), new int[] { l }, new JsonTreeNode[] { this.getChild(l) });
		}
	}

	public final void insertProperty(String key, int index, Object delta) {
		if (delta != null) {
			key = JSONTreeTableModel.uniqueName(key, this.object.keys());
			this.object.putAt(key, index, delta);
			// shift the cached children to make room for the new property
			this.removeCachedChild(index);
			this.model.fireNodesInserted(this, this.getPath(), new int[] { index }, new JsonTreeNode[] { this.getChild(index) });
		}
	}
}
