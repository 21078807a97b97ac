/*
 * Tree node for a JSON array. Children are created lazily through the model and labeled by
 * position, as in [0]. insert and append change the underlying JSONArray in place, notify the
 * model of the new child, then relabel and announce the siblings that moved.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.xk72.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public final class JSONArrayNode extends JsonTreeNode {

    private final JSONArray array;
	/**
	 * The model both builds child nodes and receives the insert and change events.
	 */
	private JSONTreeTableModel model3;

    public JSONArrayNode(JSONTreeTableModel model, String label, JSONArray array, JsonTreeNode parent, int index) {
        super(model, label, parent, index);
        
        model3 = model;
        this.array = array;
    }

    public final JSONArray getArray() {
        return array;
    }

    @Override
	public final String getDisplayValue() {
        return JsonUtils.valueToString(array);
    }

	public final String getTypeName() {
        return "Array [" + array.length() + "]";
    }

    @Override
	public final Object getValue() {
        // An array has no single value of its own; its members are reached through children.
        return null;
    }

    @Override
	public final int getChildCount() {
        return array.length();
    }

    @Override
	public final JsonTreeNode createChild(int index) {
        try {
            // When the element at the index cannot be read, null is returned instead of a node.
            return model3.createNode(JSONArrayNode.this, index, "[" + index + "]", array.get(index));
        } catch (JSONException err) {
            return null;
        }
    }

    public final void append(Object obj) {
        // Appending is an insert at the current length, so no siblings are relabeled.
        insert(array.length(), obj);
    }

    public final void insert(int index, Object obj) {
    	// A null object is ignored; nothing is inserted and no event fires.
    	if (obj != null) {
	        JsonUtils.insert(array, index, obj);
	        // Any cached node at this index belonged to the old element, so it is dropped and
	        // getChild builds one for the new element.
	        removeCachedChild(index);
	        model3.fireNodesInserted(JSONArrayNode.this, getPath(), new int[] {index}, new JsonTreeNode[] {getChild(index)});
	        // For example, inserting at 1 into three elements gives length 4, so refreshFrom(2)
	        // relabels children 2 and 3 as [2] and [3].
	        refreshFrom(index + 1);
    	}
    }

    // Relabels the children from the given index after their positions have shifted
    public final void refreshFrom(int index) {
        int[] childIndices;
        int length;
        JsonTreeNode[] children;

        length = array.length();

        // An index at or past the end has no children to relabel, so no event fires.
        if (index < length) {
            childIndices = new int[length - index];
            children = new JsonTreeNode[length - index];
            
            for (int i = 0; i < childIndices.length; i++) {
                childIndices[i] = index + i;
                children[i] = getChild(index + i);
                children[i].setLabel("[" + (index + i) + "]");
            }
            
            model3.fireNodesChanged(JSONArrayNode.this, getPath(), childIndices, children);
        }
    }

}
