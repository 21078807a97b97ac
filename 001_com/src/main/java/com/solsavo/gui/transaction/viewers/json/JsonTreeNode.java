package com.solsavo.gui.transaction.viewers.json;

import java.util.ArrayList;
import java.util.List;

import lombok.Generated;

import org.json.JSONException;

import com.xk72.json.JsonUtils;

public abstract class JsonTreeNode {
	private String label;
	private final JsonTreeNode parent;
	private int index;
	private JsonTreeNode[] children;
	private JSONTreeTableModel model;

	public JsonTreeNode(JSONTreeTableModel model, String label, JsonTreeNode parent, int index) {
		this.model = model;
		this.children = null;
		this.label = label;
		this.parent = parent;
		this.index = index;
	}

	public final JsonTreeNode[] getPath() {
		List<JsonTreeNode> l = new ArrayList<JsonTreeNode>();
		collectNodes(l);
		return l.toArray(new JsonTreeNode[l.size()]);
	}

	private void collectNodes(List<JsonTreeNode> l) {
		if (this.parent != null) {
			this.parent.collectNodes(l);
		}
		l.add(this);
	}

	public abstract String getTypeName();

	public abstract Object getValue();

	public abstract String getDisplayValue();

	public abstract JsonTreeNode createChild(int i);

	public final JsonTreeNode getChild(int i) {
		int cc = getChildCount();
		if (i < 0 || i >= cc) {
			return null;
		}
		JsonTreeNode re;
		if (this.children == null) {
			this.children = new JsonTreeNode[cc];
		} else if (this.children.length <= i) {
			JsonTreeNode[] cn = new JsonTreeNode[cc];
			System.arraycopy(this.children, 0, cn, 0, this.children.length);
			this.children = cn;
		}
		if ((re = this.children[i]) == null) {
			this.children[i] = re = createChild(i);
		}
		return re;
	}

	public final void clearCachedChild(int index) {
		if (this.children == null || index < 0 || index >= this.children.length)
			return;
		this.children[index] = null;
	}

	protected final void removeCachedChild(int index) {
		if (this.children == null || index < 0 || index >= this.children.length)
			return;
		// create a larger array, leaving an empty slot at the given index
		JsonTreeNode[] cn = new JsonTreeNode[getChildCount()];
		assert (cn.length > this.children.length);
		System.arraycopy(this.children, 0, cn, 0, index);
		System.arraycopy(this.children, index, cn, index + 1, children.length - index);
		// change all the index values for the children
		for (int i = index; i < this.children.length; i++) {
			JsonTreeNode child = this.children[i];
			if (child != null) {
				child.index = i + 1;
			}
		}
		this.children = cn;
	}

	@Override
	public String toString() {
		return this.label;
	}

	public abstract int getChildCount();

	@Generated
	public final String getLabel() {
		return label;
	}

	@Generated
	public final void setLabel(String label) {
		this.label = label;
	}

	@Generated
	public final JsonTreeNode getParent() {
		return parent;
	}

	@Generated
	public final int getIndex() {
		return index;
	}

	public final void setInParent(Object delta) {
		if (this.parent instanceof JSONArrayNode) {
			((JSONArrayNode) this.parent).insert(this.index, delta);
		} else if (this.parent instanceof JsonObjectNode) {
			((JsonObjectNode) this.parent).insertProperty(null, this.index, delta);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	public final void insertValueAfter(Object delta) {
		if (this.parent instanceof JSONArrayNode) {
			((JSONArrayNode) this.parent).insert(this.index + 1, delta);
		} else if (this.parent instanceof JsonObjectNode) {
			((JsonObjectNode) this.parent).insertProperty(null, this.index + 1, delta);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	public final void remove() {
		int index = this.index;
		if (parent instanceof JsonObjectNode) {
			((JsonObjectNode) this.parent).getObject().remove(this.label);
		} else if (parent instanceof JSONArrayNode) {
			try {
				JsonUtils.remove(((JSONArrayNode) this.parent).getArray(), this.index);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new UnsupportedOperationException();
		}
		JsonTreeNode p = this.parent;
		if (p.children != null && index >= 0 && index < p.children.length) {
			// create and copy all but the given child
			JsonTreeNode[] cn = new JsonTreeNode[p.getChildCount()];
			assert (cn.length >= p.children.length - 1);
			System.arraycopy(p.children, 0, cn, 0, index);
			System.arraycopy(p.children, index + 1, cn, index, p.children.length - (index + 1));
			// change all the index values for the children
			for (int i = index + 1; i < p.children.length; i++) {
				JsonTreeNode child = p.children[i];
				if (child != null) {
					child.index = i - 1;
				}
			}
			p.children = cn;
		}
		model.fireNodesRemoved(this.parent, this.parent.getPath(), new int[] { index }, new JsonTreeNode[] { this });
		if (this.parent instanceof JSONArrayNode) {
			((JSONArrayNode) this.parent).refreshFrom(this.index);
		}
	}

	public final void moveUp() {
		int i = this.index;
		this.parent.swapChildren(i, i - 1);
	}

	public final void moveDown() {
		int i = this.index;
		this.parent.swapChildren(i, i + 1);
	}

	private void swapChildren(int i1, int i2) {
		// update the internal array of children - we might not have anything in here since its lazily filled
		if (children != null) {
			if (i2 < children.length) {
				if (i1 < children.length) {
					JsonTreeNode tmp = children[i1];
					children[i1] = children[i2];
					children[i2] = tmp;
					if (children[i1] != null) {
						children[i1].index = i1;
						// update the label if we are an array
						if (this instanceof JSONArrayNode) {
							children[i1].label = "[" + i1 + "]";
						}
					}
					if (children[i2] != null) {
						children[i2].index = i2;
						// update the label if we are an array
						if (this instanceof JSONArrayNode) {
							children[i2].label = "[" + i2 + "]";
						}
					}
				} else {
					children[i2] = null;
				}
			} else if (i1 < children.length) {
				children[i1] = null;
			}
		}
		// swap the keys in the underlying object
		if (this instanceof JsonObjectNode) {
			((JsonObjectNode) this).getObject().swapKeys(i1, i2);
		} else if (this instanceof JSONArrayNode) {
			try {
				JsonUtils.swap(((JSONArrayNode) this).getArray(), i1, i2);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new UnsupportedOperationException();
		}
		// fire node updates for items that have changed
		JsonTreeNode nodeI2 = this.getChild(i2);
		JsonTreeNode[] terminal = this.getPath();
		JSONTreeTableModel.notifyNodesMoved(model, this, terminal, new int[] { i1 }, new JsonTreeNode[] { nodeI2 });
		model.fireNodesChanged(this, terminal, new int[] { i2 }, new JsonTreeNode[] { nodeI2 });
		model.fireNodesChanged(this, terminal, new int[] { i1 }, new JsonTreeNode[] { this.getChild(i1) });
	}
}
