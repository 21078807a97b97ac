/*
 * Base tree node that keeps a parent link, a display name and a lazily built child array. setName
 * notifies the tree model only when the name actually changes. getPath rebuilds the chain of nodes
 * from the root down to this node, which the model events need.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

public abstract class AbstractViewerNode implements ViewerNode {

	@Getter
	private final AbstractViewerNode parent;
	@Getter
	private String name;
	/**
	 * Null until the first getChildren call runs createChildren; setChildren can replace the array
	 * or reset it to null.
	 */
	private volatile ViewerNode[] children;

	private ProtobufTreeModel factory;

	public AbstractViewerNode(ProtobufTreeModel tree, ViewerNode parent, String name) {
		this.factory = Objects.requireNonNull(tree);
		this.children = null;
		this.parent = (AbstractViewerNode) parent;
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public final void setName(String newName) {
		if(!Objects.equals(this.name, newName)) {
			this.name = newName;
			ProtobufTreeModel.access$000(factory, this, this.getPath());
		}
	}

	protected abstract ViewerNode[] createChildren();

	protected final ViewerNode[] getChildren() {
		if(children == null) {
			children = createChildren();
		}
		return children;
	}

	protected final void setChildren(ViewerNode[] children) {
		this.children = children;
	}

	@Override
	public ViewerNode getChild(int index) {
		ViewerNode[] children = getChildren();
		// An index out of range returns null instead of throwing.
		if(index >= 0 && index < children.length)
			return children[index];
		else
			return null;
	}

	protected final Object[] getPath() {
		List list;
		collectPath(list = new ArrayList<>());
		return list.toArray();
	}

	/**
	 * Recurses to the root before adding this node, so the root comes first; root, list and item
	 * give [root, list, item].
	 */
	private void collectPath(List<Object> list) {
		if(parent != null)
			parent.collectPath(list);
		list.add(this);
	}

}
