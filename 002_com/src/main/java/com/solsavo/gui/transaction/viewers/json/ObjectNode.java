/*
 * Branch node for a JSON object. Children are built on request through the model's createNode,
 * from the key at each index in the object's key order. New entries are added under a unique key,
 * and insert events then go to the model.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.xk72.json.JsonUtils;
import com.xk72.json.OrderedJsonObject;

import java.util.Objects;

import org.json.JSONException;

public final class ObjectNode extends JSONNode {
	private final OrderedJsonObject jsonObject;
	private JSONTreeTableModel model;
	
	public ObjectNode(final JSONTreeTableModel model, final String key, final OrderedJsonObject jsonObject, final JSONNode parent, final int index) {
		super(model, key, parent, index);
		Objects.requireNonNull(model);
		this.model = model;
		this.jsonObject = jsonObject;
	}
	
	public final OrderedJsonObject getJsonObject() {
		return jsonObject;
	}
	
	@Override
	public final String getDisplayValue() {
		return JsonUtils.valueToString(jsonObject);
	}
	
	@Override
	public final String getTypeName() {
		return "Object [" + jsonObject.length() + "]";
	}
	
	@Override
	public final Object getValue() {
		return null;
	}
	
	@Override
	public final int getChildCount() {
		return jsonObject.length();
	}
	
	@Override
	public final JSONNode getChild(final int index) {
		// A failed lookup is logged and yields null instead of a child.
		try {
			final String key = (String) jsonObject.names().get(index);
			final Object value = jsonObject.get(key);
			return model.createNode(this, index, key, value);
		} catch (JSONException e) {
			JSONTreeTableModel.log.warn(e.toString(), e);
			return null;
		}
	}
	
	public final void addValue(final Object value) {
		if (value != null) {
			// Read before put, so it is the index of the new last entry; the key comes from
			// makeUniqueKey with no suggestion, e.g. new_prop_0.
			final int index = jsonObject.length();
			final String name = JSONTreeTableModel.makeUniqueKey(null, jsonObject.keys());
			jsonObject.put(name, value);
			model.fireNodesInserted(this, getPath(), new int[] { index }, new JSONNode[] { getChildNode(index) });
		}
	}
	
	public final void insertValue(final String suggestedName, final int index, final Object value) {
		// A null value adds nothing; a taken name gets a numeric suffix, e.g. id becomes id_0 and
		// id_3 becomes id_4.
		if (value != null) {
			final String name = JSONTreeTableModel.makeUniqueKey(suggestedName, jsonObject.keys());
			jsonObject.putAt(name, index, value);
			childInserted(index);
			model.fireNodesInserted(this, getPath(), new int[] { index }, new JSONNode[] { getChildNode(index) });
		}
	}
	
}
