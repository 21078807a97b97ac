/*
 * A value node for JSONObject.NULL entries, shown with the fixed type name "Null" instead of one
 * derived from the value.
 */
package com.solsavo.gui.transaction.viewers.json;

public final class NullValueNode extends JSONValueNode {
	private JSONTreeTableModel model;

	public NullValueNode(JSONTreeTableModel model, String label, Object value, JsonTreeNode parent, int index) {
		super(model, label, "Null", value, parent, index);
		this.model = model;
	}
}
