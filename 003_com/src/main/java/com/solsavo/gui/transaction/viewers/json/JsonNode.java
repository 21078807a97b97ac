/*
 * Node of a lazily built tree over parsed JSON, tied to the JsonTreeTableModel that displays it.
 * Subclasses supply keys, values, child counts and child creation, and getChild caches the created
 * children by position. remove2 and swapChildren first change the backing JSONObject or JSONArray.
 * They then repair the child cache and sibling indexes and fire model events built from getPath.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.xk72.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONException;

@SuppressWarnings({"rawtypes","unchecked"})
public abstract class JsonNode
{
	private @Getter @Setter String label;
	private final @Getter JsonNode parent;
	// Position within the parent, kept current when siblings are removed, shifted or swapped.
	private @Getter int index;
	// Lazy cache of child nodes: null until the first getChild, and each slot stays null until
	// that child is requested.
	private JsonNode[] children;

	private JsonTreeTableModel model;

	public JsonNode(JsonTreeTableModel model, String label, JsonNode parent, int index) {
		this.model = model;
		this.children = null;
		this.label = label;
		this.parent = parent;
		this.index = index;
	}

	public final JsonNode[] getPath() {
		// Built root first by recursion, for example [root, list, item] for an item inside a
		// top-level list.
		List<JsonNode> pathList = new ArrayList();
		appendPathTo(pathList);
		return pathList.toArray( new JsonNode[pathList.size()] );
	}

	private void appendPathTo( List<JsonNode> pathList ) {
		if (parent != null)
			parent.appendPathTo(pathList);
		pathList.add(this);
	}

	public abstract String getKey();

	public abstract Object getValue();

	public abstract String getDisplayText();

	public abstract JsonNode createChild(int i);

	public final JsonNode getChild(int i)
	{
		int c = getChildCount();
		if(i < 0 || i >= c)
			return null;
		// An out-of-range i returns null before the cache is touched. Otherwise the cache is sized
		// from the current child count, or grown with its existing entries kept when the count has
		// risen past its length.
		if(children == null)
			children = new JsonNode[c];
		else if(children.length <= i)
		{
			JsonNode[] tmp = new JsonNode[c];
			System.arraycopy(children, 0, tmp, 0, children.length);
			children = tmp;
		}
		if(children[i] == null)
			return children[i] = createChild(i);
		else
			return children[i];
	}

	public final void clearChild(int i)
	{
		if(children == null || i < 0 || i >= children.length)
			return;
		children[i] = null;
	}

	protected final void makeRoomAt(int i)
	{
		if(children == null || i < 0 || i >= children.length)
			return;
		// Shifts cached children from slot i up by one and increments their indexes, leaving slot
		// i empty for a new child. The child count must already include the new entry, and a cache
		// that never reached i is left alone.
		JsonNode[] tmp = new JsonNode[getChildCount()];
		assert tmp.length > children.length;
		System.arraycopy(children, 0, tmp, 0, i);
		System.arraycopy(children, i, tmp, i + 1, children.length - i);
		for(int j = i; j < children.length; j++)
		{
			if(children[j] != null)
				children[j].index = j + 1;
		}
		children = tmp;
	}

	public abstract int getChildCount();

	public final void fireNodeChanged(Object val)
	{
		// Hands the new value to the parent at this node's own position: an array parent receives
		// it through insert, an object parent through putValue with a null key, and any other
		// parent throws UnsupportedOperationException.
		if(parent instanceof JsonArrayNode)
			((JsonArrayNode) parent).insert(index, val);
		else
		if(parent instanceof JsonObjectNode)
			((JsonObjectNode) parent).putValue(null, index, val);
		else
			throw new UnsupportedOperationException();
	}

	public final void fireNodeInserted(Object val)
	{
		// Same routing as fireNodeChanged, but one position after this node.
		if(parent instanceof JsonArrayNode)
			((JsonArrayNode) parent).insert(index + 1, val);
		else
		if(parent instanceof JsonObjectNode)
			((JsonObjectNode) parent).putValue(null, index + 1, val);
		else
			throw new UnsupportedOperationException();
	}


	public final void remove2() {
		// The backing JSON is changed first, by key for object parents and by position for array
		// parents. Then the cached child is dropped and the model is told.
		int idx = this.index;

		if (parent instanceof JsonObjectNode) {
			((JsonObjectNode)parent).getObject().remove(this.label);
		} else if (parent instanceof JsonArrayNode) {
			try {
				JsonUtils.remove(((JsonArrayNode)parent).getArray(), idx);
			} catch (JSONException ex) {
				throw new RuntimeException(ex);
			}
		} else {
			throw new UnsupportedOperationException();
		}

		parent.removeChild(idx);

		model.fireNodesRemoved(parent, parent.getPath(), new int[]{idx}, new JsonNode[]{this});

		// For array parents, fireIndicesChanged is called from this position because the later
		// elements have each moved down by one.
		if (parent instanceof JsonArrayNode)
			((JsonArrayNode)parent).fireIndicesChanged(index);
	}

	private void removeChild(int i) {
		if(children == null || i < 0 || i >= children.length)
			return;
		// Children after i move down one slot and have their indexes decremented, so removing
		// child 1 of 4 moves cached children 2 and 3 into slots 1 and 2.
		JsonNode[] tmp = new JsonNode[getChildCount()];
		assert tmp.length >= children.length - 1;
		System.arraycopy(children, 0, tmp, 0, i);
		System.arraycopy(children, i + 1, tmp, i, children.length - (i + 1));
		for(int j = i + 1; j < children.length; j++)
		{
			if(children[j] != null)
				children[j].index = j - 1;
		}
		children = tmp;
	}

	public final void moveUp() {
		int parentIndex = this.index;
		parent.swapChildren(parentIndex, parentIndex -1);
	}

	public final void moveDown(){
		int parentIndex = this.index;
		parent.swapChildren(parentIndex, parentIndex +1);
	}

	private void swapChildren(int parentIndex1, int parentIndex2)
	{
		// Cached nodes swap slots and take their new positions, and array children are also
		// relabeled, so [2] becomes [1]. When only one position lies inside the cache, that slot
		// is cleared so getChild rebuilds it later.
		if (children != null)
		 	if (parentIndex2 < children.length)
		 		if (parentIndex1 < children.length) {
		 			JsonNode l = children[parentIndex1];
		 			children[parentIndex1] = children[parentIndex2];
		 			children[parentIndex2] = l;
		 			if (children[parentIndex1] != null) {
		 				(children[parentIndex1]).index = parentIndex1;
		 				if (this instanceof JsonArrayNode)
		 					(children[parentIndex1]).label = "[" + parentIndex1 +"]";
		 			}
		 			if (children[parentIndex2] != null) {
		 				(children[parentIndex2]).index = parentIndex2;
		 				if (this instanceof JsonArrayNode)
		 					(children[parentIndex2]).label = "[" + parentIndex2 +"]";
		 			}
		 		} else
		 			children[parentIndex2] = null;
		 	else
			 	if (parentIndex1 < children.length)
			 		children[parentIndex1] = null;

		// The backing data is swapped afterwards (keys for objects, elements for arrays), so
		// children rebuilt lazily match it.
		if(this instanceof JsonObjectNode)
			( ((JsonObjectNode) this).getObject() ).swapKeys( parentIndex1, parentIndex2 );
		else
		if(this instanceof JsonArrayNode)
		{
			try {
				JsonUtils.swap(((JsonArrayNode) this).getArray(), parentIndex1, parentIndex2);
			} catch (JSONException ex) {
				throw new RuntimeException(ex);
			}
		}
		else
			throw new UnsupportedOperationException();

		// Change events go out for both positions, and the first position is also reported through
		// the flagged notifyNodesChanged.
		JsonNode l = getChild( parentIndex2 );
		JsonNode[] lPath = getPath();
		JsonTreeTableModel.notifyNodesChanged(model, this, lPath, new int[] { parentIndex1 }, new JsonNode[] { l });
		model.fireNodesChanged(this, lPath, new int[] { parentIndex2 }, new JsonNode[] { l });

		model.fireNodesChanged(this, lPath, new int[] { parentIndex1 }
			, new JsonNode[] { getChild( parentIndex1 ) });
	}


	@Override
    public String toString()
	{
		return label;
	}
}
