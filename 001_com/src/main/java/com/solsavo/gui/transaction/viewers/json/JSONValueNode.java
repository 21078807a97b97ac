/*
 * Leaf tree node for a scalar JSON value. It holds a type summary string for the type column and
 * the raw value, which is shown as text through JsonUtils. It reports no children.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.xk72.json.JsonUtils;

public class JSONValueNode extends JsonTreeNode {

    private final String summary;
    private final Object value;
	private JSONTreeTableModel model2;

	public JSONValueNode(JSONTreeTableModel model, String label, String summary, Object value, JsonTreeNode parent, int index) {
        super(model, label, parent, index);
        
        model2 = model;
        this.summary = summary;
        this.value = value;
    }

    @Override
    public final String getTypeName() {
        return summary;
    }

    @Override
	public final String getDisplayValue() {
        // The display text always comes from JsonUtils, including for strings.
        return JsonUtils.valueToString(value);
    }

    @Override
	public final Object getValue() {
        // Strings are returned unformatted; any other value is returned as its JsonUtils text.
        if (value instanceof String) {
            return value;
        } else {
            return JsonUtils.valueToString(value);
        }
    }

    @Override
	public final JsonTreeNode createChild(int index) {
        // The node reports zero children, and asking for one throws.
        throw new UnsupportedOperationException();
    }

    @Override
	public final int getChildCount() {
        return 0;
    }

}
